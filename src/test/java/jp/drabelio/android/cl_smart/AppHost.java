package jp.drabelio.android.cl_smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the host for the app under Robolectric: the task the launcher icon starts, the activities
 * each screen starts (followed one by one; the one below pauses while another is on top, and comes
 * back as soon as that one finishes), time passing on the main thread, and a look at what a screen shows
 * (its texts, and a PNG of it).
 */
public final class AppHost {
    public final List<Activity> screens = new ArrayList<>();
    /** The intent of the last activity followed. */
    public Intent lastIntent;
    /** The activities of the task, oldest first. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** The host that settle() plays for: the newest. */
    private static AppHost current;

    public AppHost() {
        current = this;
    }

    /** Lets background work and the main thread run for up to the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // The main thread's clock moves with real time, so delayed work and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (current != null) current.closeFinished();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        if (current != null) current.closeFinished();
    }

    /** Destroys the finished activities; when the top one finished, the one below comes back. */
    private void closeFinished() {
        boolean topClosed = false;
        for (int i = task.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = task.get(i);
            if (!c.get().isFinishing()) continue;
            if (i == task.size() - 1) {
                c.pause().stop();
                topClosed = true;
            }
            c.destroy();
            task.remove(i);
        }
        if (topClosed && !task.isEmpty()) {
            task.get(task.size() - 1).restart().resume().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the launcher icon: a new task whose base is LauncherActivity. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseIntent = new Intent().setComponent(new ComponentName(app, LauncherActivity.class));
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(Collections.singletonList(task));
        return start(new Intent(app, LauncherActivity.class));
    }

    /** Starts the activity an intent names, the way the system does, and shows it. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
            if (below != null && !below.get().isFinishing()) below.windowFocusChanged(false).pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controller.windowFocusChanged(true);
            if (below != null && !below.get().isFinishing()) below.stop();
            task.add(controller);
            screens.add(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to the given time for an activity start, and starts it; null if none came. */
    public Activity follow(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                for (Activity a : screens) {
                    next = shadowOf(a).getNextStartedActivity();
                    if (next != null) break;
                }
            }
            if (next != null && next.getComponent() != null) {
                lastIntent = next;
                return start(next);
            }
        }
        return null;
    }

    /** Touches the middle of a view that is shown and enabled, as a finger does, and lets it act. */
    public static void tap(View view) {
        if (!view.isShown() || !view.isEnabled()) throw new AssertionError(view + " is not shown and enabled");
        android.graphics.Rect seen = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.height() < view.getHeight()) {
            // Scrolled into sight first, as a user does.
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            settle(100);
        }
        stroke(view, 0.5f, 0.5f);
        // A list acts on a touch once the pressed state has shown for a moment.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // A screen the touch finished gives way to the one below at once.
        if (current != null) current.closeFinished();
    }

    /** Touches the row of a list at the position, scrolled onto the screen first when it is not. */
    public static void tapRow(android.widget.AbsListView list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            settle(100);
        }
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Swipes a finger from right to left across the view, as to turn a pager's page. */
    public static void swipeLeft(View view) {
        stroke(view, 0.9f, 0.1f);
    }

    /** A finger put down and lifted across the view's middle, from and to the given parts of its width. */
    private static void stroke(View view, float from, float to) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float x0 = at[0] + view.getWidth() * from, x1 = at[0] + view.getWidth() * to;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; x0 != x1 && i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** The texts a screen shows, in layout order, visible views only. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            if (page != null) out.add(page.data.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Saves what the screen shows as target/screens/NAME.png. */
    public static File snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
