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

import androidx.core.graphics.ColorUtils;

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
    /**
     * Every activity started, in order; finished ones stay here, unlike task.
     */
    public final List<Activity> screens = new ArrayList<>();
    /** The intent of the last activity followed. */
    public Intent lastIntent;
    /** The activities of the task, oldest first. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** The host that settle() plays for: the newest. */
    private static AppHost current;

    public AppHost() {
        // The newest host is the one settle and tap close finished activities for.
        current = this;
    }

    /** Lets background work and the main thread run for up to the given time. */
    public static void settle(long millis) {
        // Bounded by wall-clock time so background threads get real time; the do-while runs at
        // least one 20 ms round, even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            // The main thread's clock moves with real time, so delayed work and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Closing finished screens on each round lets the one below resume while the wait goes
            // on.
            if (current != null) current.closeFinished();
            try {
                // Gives background threads time to post their results back to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop still runs until the end time.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // Runs what is already due without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
        if (current != null) current.closeFinished();
    }

    /** Destroys the finished activities; when the top one finished, the one below comes back. */
    private void closeFinished() {
        boolean topClosed = false;
        // Walks from the top down, so removing by index doesn't shift the entries still to visit.
        for (int i = task.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = task.get(i);
            if (!c.get().isFinishing()) continue;
            // Only the top activity is resumed, so only it needs pausing and stopping; start
            // already paused and stopped those below.
            if (i == task.size() - 1) {
                c.pause().stop();
                topClosed = true;
            }
            c.destroy();
            task.remove(i);
        }
        if (topClosed && !task.isEmpty()) {
            // The one now on top comes back from stopped: restart, resume, then focus.
            task.get(task.size() - 1).restart().resume().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the launcher icon: a new task whose base is LauncherActivity. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The activity manager reports one app task whose base is LauncherActivity, for code that
        // checks its task.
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
            // Only explicit intents can be started; an intent with no component fails here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
            // The one below loses focus and pauses before the new one is created, and stops only
            // once the new one is shown.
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
            // Settling first lets the work that starts an activity run.
            settle(50);
            // Starts made through the application are taken before those made by each screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                for (Activity a : screens) {
                    next = shadowOf(a).getNextStartedActivity();
                    if (next != null) break;
                }
            }
            // An intent without a component is taken off the queue and skipped, and the wait goes
            // on.
            if (next != null && next.getComponent() != null) {
                lastIntent = next;
                return start(next);
            }
        }
        return null;
    }

    /** The user leaves the app for a moment and comes back to the same screen, which pauses, stops and resumes. */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> top = task.get(task.size() - 1);
        // The whole round trip in the system's order: focus lost, pause, stop, restart, resume,
        // focus back.
        top.windowFocusChanged(false).pause().stop().restart().resume().windowFocusChanged(true);
        settle(1500);
    }

    /** A finger put down on the middle of a view, then taken over by a parent that scrolls: the view gets a cancel. */
    public static void pressThenScroll(View view, Runnable whilePressed) {
        long down = SystemClock.uptimeMillis();
        // Sent to the view itself, so the coordinates are its own, not the window's.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        whilePressed.run();
        // The same down time ties the cancel to the gesture started above.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_CANCEL, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** Touches the middle of a view that is shown and enabled, as a finger does, and lets it act. */
    public static void tap(View view) {
        // Fails instead of letting a hidden or disabled view ignore the touch.
        if (!view.isShown() || !view.isEnabled()) throw new AssertionError(view + " is not shown and enabled");
        android.graphics.Rect seen = new android.graphics.Rect();
        // A visible part shorter than the view means it is partly out of sight.
        if (!view.getGlobalVisibleRect(seen) || seen.height() < view.getHeight()) {
            // Scrolled into sight first, as a user does.
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            settle(100);
        }
        // With from equal to to, the stroke is a down and an up at the middle with no moves.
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
        // Children are counted from the first visible row: position 12 with row 10 first is child
        // 2.
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Swipes a finger from right to left across the view, as to turn a pager's page. */
    public static void swipeLeft(View view) {
        // From 90% to 10% of the width.
        stroke(view, 0.9f, 0.1f);
    }

    /** A finger put down and lifted across the view's middle, from and to the given parts of its width. */
    private static void stroke(View view, float from, float to) {
        int[] at = new int[2];
        // Window coordinates, because the events go to the root view.
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float x0 = at[0] + view.getWidth() * from, x1 = at[0] + view.getWidth() * to;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Ten moves 10 ms apart: across a 100 px view from 0.9 to 0.1, x goes 82, 74, … down to
        // 10.
        for (int i = 1; x0 != x1 && i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        // Lifted 110 ms after the down, 10 ms after the last move.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** The texts a screen shows, in layout order, visible views only. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, and hints are not collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // A WebView's last loaded page, with tags and runs of whitespace collapsed to single
            // spaces: "<p>Hi</p> <b>there</b>" gives "Hi there".
            if (page != null) out.add(page.data.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Saves what the screen shows as target/screens/NAME.png. */
    public static File snapshot(Activity activity, String name) throws Exception {
        return save(render(activity), name);
    }

    private static File save(Bitmap bitmap, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap render(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at the full display size every time, so the picture doesn't rest
        // on the window's last layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves what the screen shows as target/screens/NAME.png, and fails when a word or icon on it doesn't read. */
    public static void snapshotReadable(Activity activity, String name) throws Exception {
        Bitmap shown = render(activity);
        // Saved before the check, so the picture is there when the check fails.
        save(shown, name);
        List<String> unreadable = unreadable(activity, shown);
        if (!unreadable.isEmpty()) throw new AssertionError(name + ": " + unreadable);
    }

    /**
     * The words and icons of a screen that don't read: a text below 4.5:1 against the ground under
     * most of it (3:1 when bold and 14 sp or more), an icon below 3:1 against what is around it, a
     * text cut off at a side or at the bottom.
     */
    private static List<String> unreadable(Activity activity, Bitmap shown) {
        View root = activity.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        List<String> out = new ArrayList<>();
        // Icon failures are recorded here; texts are gathered to be measured against the ground
        // below.
        check(root, shown, texts, out);
        // The ground of the texts: the screen drawn once more with every text clear.
        List<android.content.res.ColorStateList[]> colors = new ArrayList<>();
        for (TextView tv : texts) {
            colors.add(new android.content.res.ColorStateList[] {tv.getTextColors(), tv.getHintTextColors()});
            // Colour 0 is fully transparent, so the text and hint draw nothing and leave their
            // ground.
            tv.setTextColor(0);
            tv.setHintTextColor(0);
        }
        Bitmap grounds = render(activity);
        for (int t = 0; t < texts.size(); t++) {
            TextView tv = texts.get(t);
            // Restored before checkText, which reads the current colour; otherwise every text
            // would measure as clear.
            tv.setTextColor(colors.get(t)[0]);
            if (colors.get(t)[1] != null) tv.setHintTextColor(colors.get(t)[1]);
            checkText(tv, grounds, out);
        }
        return out;
    }

    private static void check(View view, Bitmap bitmap, List<TextView> texts, List<String> out) {
        if (!view.isShown()) return;
        android.graphics.Rect seen = new android.graphics.Rect();
        // Clipped to the bitmap so that pixel reads stay in range.
        boolean visible = view.getGlobalVisibleRect(seen) && seen.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (visible && view instanceof TextView) {
            // An empty text is judged by its hint.
            CharSequence text = ((TextView) view).getText().length() == 0 ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add((TextView) view);
        } else if (visible && view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && ((android.widget.ImageView) view).getDrawable().getIntrinsicWidth() > 0) {
            // The icon is what covers a tenth of it or more and stands out most from what is around.
            int ground = dominant(bitmap, seen, 3);
            double ratio = 1;
            for (java.util.Map.Entry<Integer, Integer> e : counts(bitmap, seen, 0).entrySet()) {
                // A colour needs at least a tenth of the area: a 24 by 24 icon (576 px) needs 58
                // px.
                if (e.getValue() * 10 >= seen.width() * seen.height()) ratio = Math.max(ratio, ColorUtils.calculateContrast(e.getKey(), ground));
            }
            if (ratio < 3) out.add(String.format("icon %s %.1f:1", view.getResources().getResourceEntryName(view.getId()), ratio));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(((ViewGroup) view).getChildAt(i), bitmap, texts, out);
        }
    }

    private static void checkText(TextView tv, Bitmap grounds, List<String> out) {
        boolean hint = tv.getText().length() == 0;
        CharSequence text = hint ? tv.getHint() : tv.getText();
        float alpha = 1;
        // Alpha multiplies up the parents: a view at 0.5 inside a parent at 0.5 draws at 0.25.
        for (View v = tv; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) alpha *= v.getAlpha();
        android.graphics.Rect seen = new android.graphics.Rect();
        tv.getGlobalVisibleRect(seen);
        int[] at = new int[2];
        tv.getLocationInWindow(at);
        android.text.Layout layout = tv.getLayout();
        int color = hint ? tv.getCurrentHintTextColor() : tv.getCurrentTextColor();
        color = ColorUtils.setAlphaComponent(color, Math.round(android.graphics.Color.alpha(color) * alpha));
        List<Double> ratios = new ArrayList<>();
        boolean cut = false;
        for (int i = 0; layout != null && i < layout.getLineCount(); i++) {
            // The text box in window coordinates: total padding includes compound drawables, and
            // scrolling is taken off.
            int left = at[0] + tv.getTotalPaddingLeft() - tv.getScrollX(), top = at[1] + tv.getTotalPaddingTop() - tv.getScrollY();
            // Inset 2 px top and bottom so that neighbouring lines' pixels don't count.
            android.graphics.Rect line = new android.graphics.Rect(left + (int) layout.getLineLeft(i), top + layout.getLineTop(i) + 2,
                    left + (int) Math.ceil(layout.getLineRight(i)), top + layout.getLineBottom(i) - 2);
            // Cut off when a line runs more than 1 px past a visible side, or past the padding at
            // the top or bottom; the 2 px inset is added back for this test.
            cut |= line.left < seen.left - 1 || line.right > seen.right + 1
                    || line.top - 2 < at[1] + tv.getPaddingTop() - 1 || line.bottom + 2 > at[1] + tv.getHeight() - tv.getPaddingBottom() + 1;
            // Only the visible part of a line is sampled; a line wholly out of sight adds nothing.
            if (!line.intersect(seen)) continue;
            for (int y = line.top; y < line.bottom; y++) {
                for (int x = line.left; x < line.right; x++) {
                    // ColorUtils needs an opaque background, so the ground's alpha is forced to
                    // 255; the text colour keeps its alpha.
                    int ground = grounds.getPixel(x, y) | 0xFF000000;
                    ratios.add(ColorUtils.calculateContrast(color, ground));
                }
            }
        }
        if (cut) out.add("\"" + text + "\" cut off");
        // With no pixels sampled there is no contrast verdict, only the cut-off check.
        if (ratios.isEmpty()) return;
        Collections.sort(ratios);
        // Pixels to sp: 42 px at a scaled density of 3.0 is 14 sp.
        float sp = tv.getTextSize() / tv.getResources().getDisplayMetrics().scaledDensity;
        // && binds tighter than ||, so fake bold alone counts as bold at any typeface.
        boolean bold = tv.getTypeface() != null && tv.getTypeface().isBold() || tv.getPaint().isFakeBoldText();
        // Nine tenths of the text's ground, so that a frame's line through its edge doesn't count.
        double ratio = ratios.get(ratios.size() / 10);
        if (ratio < (bold && sp >= 14 ? 3 : 4.5)) out.add(String.format("\"%s\" %.1f:1", text, ratio));
    }

    /** The commonest colour inside the rectangle, or in a band of the given width around it. */
    private static int dominant(Bitmap bitmap, android.graphics.Rect r, int band) {
        return Collections.max(counts(bitmap, r, band).entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
    }

    private static java.util.Map<Integer, Integer> counts(Bitmap bitmap, android.graphics.Rect r, int band) {
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int y = Math.max(0, r.top - band); y < Math.min(bitmap.getHeight(), r.bottom + band); y++) {
            for (int x = Math.max(0, r.left - band); x < Math.min(bitmap.getWidth(), r.right + band); x++) {
                // Alpha is forced to 255, so colours that differ only in alpha count as one, and
                // each is opaque for the contrast check.
                if (band == 0 || !r.contains(x, y)) counts.merge(bitmap.getPixel(x, y) | 0xFF000000, 1, Integer::sum);
            }
        }
        return counts;
    }
}
