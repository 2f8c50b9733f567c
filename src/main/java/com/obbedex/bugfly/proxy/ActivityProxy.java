package com.obbedex.bugfly.proxy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obbedex.bugfly.core.Dockable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Follows the app's activities through the Application's lifecycle callbacks, which run on the
 * main thread; reports read the figures from any thread. Times are in ms, 0 until they happen.
 */
public class ActivityProxy extends Dockable implements Application.ActivityLifecycleCallbacks {
    private final StringBuffer mStateLog = new StringBuffer();
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    /** Creation times of activities not resumed yet, for the loading time. */
    private final Map<Activity, Long> mCreatedTimes = new WeakHashMap<>();
    private volatile int mStartedCount;
    private volatile String mActivityName;
    private volatile long mResumedTime;
    private volatile long mPausedTime;
    private volatile long mLastRunningPeriod;
    private volatile long mLoadingTime;
    private volatile int mClientScene = -1;
    private volatile int mServerScene = -1;

    /** One line per lifecycle step: time, activity class, step. */
    public String getActivityStateLog() {
        return mStateLog.toString();
    }

    /** True while one of the app's activities is started. */
    public boolean isForeground() {
        return mStartedCount > 0;
    }

    public long getResumedTime() {
        return mResumedTime;
    }

    public long getPausedTime() {
        return mPausedTime;
    }

    /** From the last resume to the pause after it. */
    public long getLastRunningPeriod() {
        return mLastRunningPeriod;
    }

    /** The class name of the last resumed activity. */
    public String getActivityName() {
        return mActivityName;
    }

    /** From the last resumed activity's creation to its first resume. */
    public long getLoadingTime() {
        return mLoadingTime;
    }

    /** -1 until the app sets a scene. */
    public int getClientScene() {
        return mClientScene;
    }

    public void setClientScene(int scene) {
        mClientScene = scene;
    }

    /** -1 until the server's scene is set. */
    public int getServerScene() {
        return mServerScene;
    }

    public void setServerScene(int scene) {
        mServerScene = scene;
    }

    private void log(Activity activity, String step) {
        mStateLog.append(mTimeFormat.format(new Date())).append(' ')
                .append(activity.getClass().getName()).append(' ').append(step).append('\n');
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCreatedTimes.put(activity, System.currentTimeMillis());
        log(activity, "onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        log(activity, "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumedTime = System.currentTimeMillis();
        mActivityName = activity.getClass().getName();
        Long created = mCreatedTimes.remove(activity);
        if (created != null) {
            mLoadingTime = mResumedTime - created;
        }
        log(activity, "onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPausedTime = System.currentTimeMillis();
        mLastRunningPeriod = mPausedTime - mResumedTime;
        log(activity, "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
        log(activity, "onStop");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log(activity, "onSaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mCreatedTimes.remove(activity);
        log(activity, "onDestroy");
    }
}
