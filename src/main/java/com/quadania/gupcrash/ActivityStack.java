/*
 * Keeps a process-wide record of whether the app is in the foreground and of created activities,
 * newest first and capped at 100. Lifecycle callbacks that register installs on the Application
 * keep both up to date. Until register runs, the list is null, finishAll does nothing and
 * isForeground stays false.
 */
package com.quadania.gupcrash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public class ActivityStack {

    /**
     * Each register call creates this list anew and also adds another tracker.
     */
    private LinkedList<Activity> activities = null;
    private boolean foreground = false;

    private static final ActivityStack instance = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        if (null != activities) {
            for (final Activity activity : activities) {
                activity.finish();
            }
            // Because the list is cleared at once, later onActivityDestroyed calls for these
            // activities find nothing to remove.
            activities.clear();
        }
    }

    public void register(Application context) {
        activities = new LinkedList<>();
        context.registerActivityLifecycleCallbacks(new ActivityTracker(this));
    }

    boolean isForeground() {
        return this.foreground;
    }

    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private final ActivityStack stack;
        private int startedCount = 0;
        private boolean changingConfig = false;

        ActivityTracker(ActivityStack stack) {
            this.stack = stack;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            stack.activities.addFirst(activity);
            // Beyond 100 entries, the oldest entry at the tail is dropped.
            if(stack.activities.size() > 100) {
                stack.activities.removeLast();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // A start that takes the count from 0 to 1 sets foreground only when the last stop was
            // not a configuration change. After a rotation the flag was never cleared, so nothing
            // needs setting.
            if(startedCount == 1 && !changingConfig) {
                stack.foreground = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // This is recorded before the decrement, so when a rotating activity's stop brings the
            // count to 0, the app stays in the foreground while the new instance starts.
            changingConfig = activity.isChangingConfigurations();
            startedCount--;
            if(startedCount == 0 && !changingConfig) {
                stack.foreground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            stack.activities.remove(activity);
        }
    }

}
