package com.lorsabex.hcmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorsabex.hcmobile.appplugin.ApplicationObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: starts the app's observers, keeps the live activities (newest first) and the
 * handlers and thread pool the plugins post their work to.
 */
public class HcmobileApp extends Application {
    /** X5 state: 0 not ready yet, 1 ready, 2 failed (DocumentObserver sets it). */
    public static int mTbsCode = 0;

    private static HcmobileApp sApplication;
    private static Handler sHandle;
    private static Handler sExtHandle;
    private static ExecutorService sThreadPool;
    /**
     * Newest first: created activities go in at the front, and destroyed ones are taken out.
     */
    private static final List<Activity> sActivityList = new ArrayList<>();
    /**
     * The resumed activity. It is null from its pause until the next resume.
     */
    private static Activity sActivity;
    /**
     * Kept sorted by priority; tasks marked everyLaunch stay for later launches.
     */
    private static final List<LaunchTask> sLaunchTasks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // A new process starts with none of these (Robolectric makes one application a test).
        sActivityList.clear();
        sActivity = null;
        sLaunchTasks.clear();
        sHandle = new Handler(Looper.getMainLooper());
        // A single background thread, so work posted to getExtHandle runs in order, one piece at a
        // time.
        HandlerThread thread = new HandlerThread("hcmobile-ext");
        thread.start();
        sExtHandle = new Handler(thread.getLooper());
        // Makes threads as work comes and reuses idle ones.
        sThreadPool = Executors.newCachedThreadPool();
        // Registered before the observers start, so for each activity the tracker is told before
        // JSBridgeHost.
        registerActivityLifecycleCallbacks(new ActivityTracker());

        // The observers start in the order observers() lists them; JSBridgeHost comes last.
        for (ApplicationObserver observer : observers()) {
            observer.onCreate();
        }
    }

    /**
     * The app's observers, in the order they start.
     */
    private static List<ApplicationObserver> observers() {
        List<ApplicationObserver> list = new ArrayList<>();
        list.add(new com.lorsabex.hcmobile.plugins.map.CHMapObserver());
        list.add(new com.lorsabex.hcmobile.plugins.documentPreview.DocumentObserver());
        list.add(new com.lorsabex.hcmobile.plugins.splash.SplashObserver());
        list.add(com.lorsabex.hcmobile.plugins.umeng.UmengObserver.getInstance());
        list.add(new com.lorsabex.develop.JSBridgeHost());
        return list;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Handler getHandle() {
        return sHandle;
    }

    public static Handler getExtHandle() {
        return sExtHandle;
    }

    public static ExecutorService getThreadPool() {
        return sThreadPool;
    }

    /**
     * The activity in the foreground, or the newest live one when none is resumed.
     */
    public static Activity getActivity() {
        if (sActivity != null) {
            return sActivity;
        }
        return sActivityList.isEmpty() ? null : sActivityList.get(0);
    }

    /**
     * The live activities, newest first.
     */
    public static List<Activity> getActivityList() {
        // A copy, so callers may go through it while activities come and go.
        return new ArrayList<>(sActivityList);
    }

    /**
     * Opens the named activity over the first screen of each launch; lower priorities open first.
     * A task that is not everyLaunch opens only at the first launch of the process.
     */
    public static void scheduleLaunchTask(String activityClassName, int priority, boolean everyLaunch) {
        sLaunchTasks.add(new LaunchTask(activityClassName, priority, everyLaunch));
        // The sort is stable: tasks of equal priority keep the order they were scheduled in.
        Collections.sort(sLaunchTasks, new Comparator<LaunchTask>() {
            @Override
            public int compare(LaunchTask a, LaunchTask b) {
                return a.priority - b.priority;
            }
        });
    }

    /**
     * Starts every scheduled activity from the launcher in priority order. It goes through a copy
     * because it removes the one-time tasks from the list as it goes.
     */
    static void runLaunchTasks(Activity launcher) {
        for (LaunchTask task : new ArrayList<>(sLaunchTasks)) {
            if (!task.everyLaunch) {
                sLaunchTasks.remove(task);
            }
            // The launcher's own package is used to resolve the class name.
            Intent intent = new Intent();
            intent.setClassName(launcher, task.activityClassName);
            launcher.startActivity(intent);
        }
    }

    private static class LaunchTask {
        final String activityClassName;
        final int priority;
        final boolean everyLaunch;

        LaunchTask(String activityClassName, int priority, boolean everyLaunch) {
            this.activityClassName = activityClassName;
            this.priority = priority;
            this.everyLaunch = everyLaunch;
        }
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sActivityList.add(0, activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (sActivity == activity) {
                sActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            sActivityList.remove(activity);
            if (sActivity == activity) {
                sActivity = null;
            }
        }
    }
}
