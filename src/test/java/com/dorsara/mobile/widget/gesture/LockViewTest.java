package com.dorsara.mobile.widget.gesture;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockViewTest {
    private LockView lockView;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        lockView = new LockView(RuntimeEnvironment.getApplication(), null);
        lockView.setLockMinNode(4);
        lockView.setLockGestureCallback(new LockGestureCallback() {
            @Override
            public void onGestureFinished(String numbers) {
                results.add(numbers);
            }

            @Override
            public void onGestureError(GestureError error) {
                results.add(error.name());
            }

            @Override
            public void onNodeConnected(int number) {
            }
        });
        layOut(lockView);
    }

    /** Lays the view out 300 px square, so that its nodes sit in 100 px cells. */
    public static void layOut(LockView lock) {
        int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        lock.measure(size, size);
        lock.layout(0, 0, 300, 300);
    }

    /** Draws through the centres of the given nodes (1 to 9, row by row, 100 px cells). */
    public static void draw(LockView lock, int... nodes) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            float x = (nodes[i] - 1) % 3 * 100 + 50;
            float y = (nodes[i] - 1) / 3 * 100 + 50;
            lock.onTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        lock.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void draw(int... nodes) {
        draw(lockView, nodes);
    }

    @Test
    public void aPatternIsReadInDrawingOrderAndCheckedAgainstTheSavedOne() {
        draw(1, 2, 3, 6, 9);
        lockView.setLockedCodeNumbers("12369");
        draw(1, 2, 3, 6, 9);
        draw(7, 8, 9, 6, 3);
        assertEquals(List.of("12369", "12369", "NOT_CONSISTENCE"), results);
    }

    @Test
    public void tooFewNodesAreAnErrorAndAutoLinkAddsTheNodeBetween() {
        draw(1, 2, 3);
        lockView.setAutoLink(true);
        draw(1, 3, 9, 7);
        assertEquals(List.of("TOO_LITTLE", "1236987"), results);
    }
}
