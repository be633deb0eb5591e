package com.dorsara.assistlib.container;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Hosts one {@link RootFragment} as its whole content. The router opens it with the screen's
 * class name and route parameters; subclasses may supply their own root or a content view.
 */
public class ContainerActivity extends AppCompatActivity {
    public static final String EXTRA_CLASS_NAME = "com.dorsara.assistlib.className";
    public static final String EXTRA_BUNDLE = "com.dorsara.assistlib.bundle";
    private static final String ROOT_TAG = "root";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = createContentView();
        if (content != null) {
            setContentView(content);
            return;
        }
        if (savedInstanceState == null) {
            RootFragment root = createRootFragment();
            if (root != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, root, ROOT_TAG).commitNow();
            }
        }
    }

    /**
     * The activity's own content; null hosts the root fragment instead.
     */
    public View createContentView() {
        return null;
    }

    /**
     * The screen named in the intent, with the route parameters as its arguments.
     */
    public RootFragment createRootFragment() {
        String className = getIntent().getStringExtra(EXTRA_CLASS_NAME);
        if (className == null) {
            return null;
        }
        try {
            RootFragment fragment = (RootFragment) Class.forName(className).newInstance();
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_BUNDLE));
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No screen " + className, e);
        }
    }

    /**
     * Shows the screen over the current one; back pops it again.
     */
    public void push(RootFragment fragment, Bundle params, FragmentAnimBean anim) {
        fragment.setArguments(params);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (anim != null) {
            transaction.setCustomAnimations(anim.enter, anim.exit, anim.popEnter, anim.popExit);
        }
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    private RootFragment hostedRoot() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ROOT_TAG);
        return fragment instanceof RootFragment ? (RootFragment) fragment : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RootFragment root = hostedRoot();
        if (root != null) {
            root.onNewIntent(intent.getBundleExtra(EXTRA_BUNDLE));
        }
    }

    @Override
    public void onBackPressed() {
        RootFragment root = hostedRoot();
        if (root == null || !root.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
