package com.dorsara.assistlib.container.safely;

/**
 * Resume hook of the safe dialog fragments; no transaction is held back for the resume yet.
 */
public class CommitterHandler {
    public void onResume(TransactionCommitter committer) {
    }
}
