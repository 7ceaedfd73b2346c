/*
 * Helpers the Robolectric tests share. start follows the launcher path from SplashActivity to
 * MainActivity, and idle runs whatever the main looper has queued. tapRow sends a real down and up
 * touch pair to a RecyclerView row, and texts collects the visible text under a view. tapRow and
 * texts act on the views of an activity that start returned.
 */
package com.jalvovia.metromanhk;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and drives its screens.
 */
public class TestApp {

    public static void idle() {
        // Runs every task queued on the main looper up to the current clock, such as posted
        // fragment changes and click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts SplashActivity and follows it to the main screen.
     */
    public static MainActivity start() {
        // setup() takes the activity through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Robolectric records the activity that SplashActivity starts but does not launch it. The
        // test checks that the intent targets MainActivity and then builds that activity from the
        // same intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /**
     * Taps the row at the adapter position, as a finger would, a second after any earlier tap so
     * that two taps never make a double tap.
     */
    public static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(position);
        // Exact 1080 × 1800 specs make the layout manager lay out rows around the scrolled
        // position. Without that layout, findViewByPosition returns null for the row and the next
        // lines throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch goes to the centre of the row, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a plain tap and not
        // a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The texts of the shown TextViews under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is invisible or gone adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty TextViews are skipped, so list indices in the tests count only views that show
        // text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }
}
