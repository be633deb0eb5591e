package com.dorsara.assistlib.container.safely;

/**
 * Resume hook of the safe fragments; no work is held back for the resume yet.
 */
public class ResumeHandler {
    public void onResume() {
    }
}
