/*
 * Sets up process-wide services once when the app starts, and tracks whether an activity is in the
 * foreground. onCreate turns off debug logging and selects the default preference mode before
 * anything reads preferences. It then publishes the application context in a static field and
 * initializes the data layer and the theme. It starts the lock screen only when the preference
 * enables it, starts the observer service and gives Send Anywhere a download folder on external
 * storage. The class registers itself for activity lifecycle callbacks, and only the resume and
 * pause callbacks do anything: they set the static isInForeground flag.
 */
package com.obralix.music;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.estmob.sdk.transfer.SendAnywhere;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.observer.ObserverService;
import com.obralix.music.ui.lockscreen.LockScreenLauncher;
import com.obralix.music.ui.settings.LanguageContextHelper;
import com.obralix.music.ui.theme.ThemeManager;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.io.File;

public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate and null before then, so any code that reads it must run after the
     * application has been created.
     */
    public static Context appContext;
    /**
     * Starts true, then is set true on each activity resume and false on each pause. During a
     * switch between two activities it is briefly false, between the first activity's pause and
     * the second one's resume.
     */
    public static boolean isInForeground = true;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.DEBUG = false;
        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);
        appContext = this;
        DataManager.getInstance().init(getApplicationContext());
        ThemeManager.getInstance().init(this);
        if (PreferenceHelper.isLockScreenEnabled(this)) {
            LockScreenLauncher.start(this);
        }
        ObserverService.start(this);
        initSendAnywhere();
        registerActivityLifecycleCallbacks(this);
    }

    private void initSendAnywhere() {
        SendAnywhere.init(this, "YOUR_SEND_ANYWHERE_KEY");
        SendAnywhere.getInstance(this).setDownloadDir(new File(Environment.getExternalStorageDirectory(), "SendAnywhere"));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies the chosen app language after a configuration change, because such a change
        // can reset the locale of the resources.
        LanguageContextHelper.applyLanguage(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SendAnywhere.cleanup();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(context);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isInForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isInForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
