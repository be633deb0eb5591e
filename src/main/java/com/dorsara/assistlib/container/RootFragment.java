package com.dorsara.assistlib.container;

import android.app.Activity;
import android.os.Bundle;

import com.dorsara.assistlib.container.safely.SafelySupportFragment;

/**
 * A screen: one fragment hosted by a {@link ContainerActivity}, reading its route parameters from
 * its arguments.
 */
public class RootFragment extends SafelySupportFragment implements NewIntentCallback {

    /**
     * The container that hosts this screen, or null while detached or under another activity.
     */
    public ContainerActivity getHostActivity() {
        Activity activity = getActivity();
        return activity instanceof ContainerActivity ? (ContainerActivity) activity : null;
    }

    /**
     * The route parameters; an empty bundle when the screen was opened without any.
     */
    public Bundle getBundle() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments : new Bundle();
    }

    /**
     * Back press on the container: true when the screen consumed it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The container was opened again with these route parameters.
     */
    @Override
    public void onNewIntent(Bundle bundle) {
    }

    /**
     * Subclasses drop their cached views here when their view goes.
     */
    public void clearCache() {
    }
}
