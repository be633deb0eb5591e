/*
 * Support fragment that routes activity launches through SafeActivityStarter and hands its boolean
 * result back to the caller. It notifies its ResumeHandler after each onResume, and its
 * isCommitterResumed simply returns isResumed().
 */
package com.dorsara.assistlib.container.safely;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class SafelySupportFragment extends Fragment implements TransactionCommitter {

    private final ResumeHandler resumeHandler = new ResumeHandler();

    public boolean startActivitySafely(Intent intent) {
        return SafeActivityStarter.startActivitySafely(this, intent);
    }

    public boolean startActivityForResultSafely(Intent intent, int requestCode) {
        return SafeActivityStarter.startActivityForResultSafely(this, intent, requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeHandler.onResume();
    }

    @Override
    public boolean isCommitterResumed() {
        return isResumed();
    }
}
