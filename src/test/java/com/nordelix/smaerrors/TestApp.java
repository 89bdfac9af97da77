package com.nordelix.smaerrors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** What the tests share: a fresh database stand-in, the main looper, and the screens' texts. */
public final class TestApp {

    /** Drops the database stand-in's tree and listeners, and the app's selection state. */
    public static void reset() throws Exception {
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.clearProperty("smaerrors.database");
        System.setProperty("smaerrors.storage", "stubs/storage");
        ChatAdapterHelper.currentSelectedViews.clear();
        ChatAdapterHelper.isLongClicked = false;
        ChatActivity.hidedMessages.clear();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for view to show stubs/storage/images/photo_panel.png (64x40; the placeholder is square). */
    public static void awaitStoredImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 300 && (view.getDrawable() == null || view.getDrawable().getIntrinsicWidth() == view.getDrawable().getIntrinsicHeight()); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(64 * 10 / 40, view.getDrawable().getIntrinsicWidth() * 10 / view.getDrawable().getIntrinsicHeight());
    }

    /**
     * Binds holder to position through the list's own recycler, as a scroll does with a recycled
     * holder, with no layout after it.
     */
    public static void rebind(RecyclerView list, RecyclerView.ViewHolder holder, int position) throws Exception {
        Field recycler = RecyclerView.class.getDeclaredField("mRecycler");
        recycler.setAccessible(true);
        list.suppressLayout(true);
        ((RecyclerView.Recycler) recycler.get(list)).bindViewToPosition(holder.itemView, position);
    }

    /** Starts the activity that the last one asked for, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle(100);
        return activity;
    }

    /** The visible TextViews whose text is non-empty, below root in layout order. */
    public static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                found.add((TextView) root);
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return found;
    }

    public static List<String> strings(View root) {
        List<String> strings = new ArrayList<>();
        for (TextView view : texts(root)) {
            strings.add(view.getText().toString());
        }
        return strings;
    }
}
