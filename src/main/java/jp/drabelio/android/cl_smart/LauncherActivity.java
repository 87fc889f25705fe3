/*
 * Entry screen that starts SplashActivity only when the first task's base component is this
 * activity, and finishes itself in every case.
 */
package jp.drabelio.android.cl_smart;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

import app.ui2.TitleBarActivity;

public class LauncherActivity extends TitleBarActivity {

    public boolean isTaskRunning(ActivityManager manager,ComponentName selfName) {
        // From Lollipop on, the app's own tasks come from getAppTasks, and older versions use
        // getRunningTasks; only the first task in each list is compared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> tasks = manager.getAppTasks();
            if (tasks.get(0).getTaskInfo().baseIntent.getComponent().equals(selfName)) {
                return true;
            }
        } else {
            @SuppressWarnings("deprecation") List<ActivityManager.RunningTaskInfo> tasks =
                    manager.getRunningTasks(10);
            if (tasks.get(0).baseActivity.equals(selfName)) {
                return true;
            }
        }
        return false;
    }
    public final void launchSplashIfNeeded() {
        final ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        final ComponentName selfName = new ComponentName(this,getClass());
        boolean taskRunning = isTaskRunning(manager,selfName);
        if (taskRunning) {
            final Intent intent = new Intent(this,SplashActivity.class);
            startActivity(intent);
        }
        // finish runs whether or not the splash was started, so this activity never stays on the
        // back stack.
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        launchSplashIfNeeded();
    }
}
