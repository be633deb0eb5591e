/*
 * Dialog fragment that, on every resume, first passes itself to its CommitterHandler and then
 * notifies its ResumeHandler. It answers isCommitterResumed from its own isResumed().
 */
package com.dorsara.assistlib.container.safely;

import android.support.v4.app.DialogFragment;

/**
 * Dialog 安全的使用 FragmentTransaction
 */
public class SafelySupportDialogFragment extends DialogFragment implements TransactionCommitter {

    private final CommitterHandler committerHandler = new CommitterHandler();
    private final ResumeHandler resumeHandler = new ResumeHandler();

    @Override
    public void onResume() {
        super.onResume();
        committerHandler.onResume(this);
        resumeHandler.onResume();
    }

    @Override
    public boolean isCommitterResumed() {
        return isResumed();
    }
}
