/*
 * Hosts the main screen: a tabbed pager of fragments, a splash overlay, a player-controls bar
 * added once the music service connects, and banner, native and interstitial ads. onCreate binds
 * views, builds the pager, registers for EventBus and starts the splash countdown. The splash ends
 * by showing a loaded interstitial or by calling onSplashAdFinished directly, which schedules the
 * pro prompt and asks the presenter to check permissions and load. One interstitial serves the
 * splash, the periodic ad and the exit flow, and volatile flags tell the shared ad listener which
 * case is active. Back presses pass through fragments, the exit prompt, then the exit dialog or
 * finish.
 */
package com.obralix.music.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.obralix.lib.AppExitHelper;
import com.obralix.lib.AppSettingsInitializer;
import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.base.MusicServiceActivity;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;
import com.obralix.music.ui.lockscreen.LockScreenLauncher;
import com.obralix.music.ui.settings.LanguageContextHelper;
import com.obralix.music.utils.AdManager;
import com.obralix.music.utils.AdsBuilder;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.IntentUtils;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends MusicServiceActivity implements MainView {

    private MainPresenter presenter;
    private MainPagerAdapter pagerAdapter;

    @BindView(R.id.ll_banner_bottom)
    RelativeLayout llBannerBottom;

    @BindView(R.id.rl_splash)
    RelativeLayout rlSplash;

    @BindView(R.id.pager_main)
    ViewPager pagerMain;

    @BindView(R.id.pager_tab)
    SmartTabLayout pagerTab;

    @BindView(R.id.main_content)
    View mainScreen;

    @BindView(R.id.progressView)
    FrameLayout mProgressLoading;

    @BindView(R.id.fabCreatePlaylist)
    public FloatingActionMenu fabCreatePlaylist;

    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(R.id.appBarLayout)
    public AppBarLayout appBarLayout;

    private CountDownTimer splashTimer;
    /**
     * The time in ms after which the splash view is hidden; the countdown itself can run longer
     * (see startSplashTimer).
     */
    private static int SPLASH_TIMEOUT = 2000;
    private InterstitialAd interstitialAd;
    /**
     * Counts calls to maybeShowPeriodicAd.
     */
    private int adShowCounter = 0;
    /**
     * Set in onStop and cleared in onResume; finishSplash will not show the interstitial while it
     * is true.
     */
    public boolean stopped = false;
    /**
     * Set just before interstitialAd.show() so the shared listener knows that an opening belongs
     * to the splash or that a closing should lead to the exit dialog.
     */
    private volatile boolean waitingForSplashAd = false;
    private volatile boolean pendingExitDialog = false;
    /**
     * Set when a periodic ad is shown and never cleared in this class, so every later exit skips
     * the interstitial.
     */
    private volatile boolean periodicAdShown = false;

    /**
     * Polls every 100 ms until AppExitHelper reports the exit confirmed (or onDestroy removes it).
     * It then clears the flag, stops polling, drops the runnable and handler, and finishes.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppExitHelper.isExitConfirmed()) {
                AppExitHelper.setExitConfirmed(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private PlayerSongView playerSongView;
    private Context context;
    /**
     * Created on demand by scheduleExit and set back to null by exitRunnable once exit is
     * confirmed.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        context = asContext();
        UtilsLib.preventCrashError(getApplicationContext());

        presenter = new MainPresenter(this);
        presenter.attachView(this);

        rlSplash.setVisibility(View.VISIBLE);

        setupPager();
        applyLanguage();

        // Storage access already granted: let the presenter continue
        if (RuntimePermissions.checkAccessStoragePermission(asContext())) {
            new Handler().postDelayed(() -> requestPermissionsOnLaunch(), 250);
        }
        // Registered here and unregistered in onDestroy; onEvent receives EventType posts on the
        // main thread.
        EventBus.getDefault().register(this);

        // run() executes on the current thread; the ad load is posted to the UI thread
        new Thread(() -> loadAdsOnUiThread()).run();

        // By now loadAds has run synchronously, since runOnUiThread on the UI thread executes at
        // once, so the timer sees the interstitial if one was created.
        startSplashTimer();
    }

    private void requestPermissionsOnLaunch() {
        if (presenter != null) {
            presenter.checkPermissionAndLoad();
        }
    }

    private void loadAdsOnUiThread() {
        runOnUiThread(() -> {
            loadAds();
        });
    }

    private void loadAds() {
        loadInterstitial();
    }

    /**
     * Continues after the splash: schedules the pro-version check and a delayed presenter call.
     */
    private void onSplashAdFinished() {
        // Reached either directly from finishSplash or from the listener's onAdOpened, so the pro
        // check and the presenter call run whether or not a splash ad is shown.
        scheduleProCheck();
        new Handler().postDelayed(() -> requestPermissionsAfterAd(), 250);
    }

    private void requestPermissionsAfterAd() {
        if (presenter != null) {
            presenter.checkPermissionAndLoad();
        }
    }

    private void scheduleProCheck() {
        if (AppConfig.isProVersion) {
            return;
        }

        new Handler().postDelayed(() -> updateProCounter(), 500);
    }

    /**
     * Track app launches and show pro dialog periodically.
     */
    private void updateProCounter() {
        // Once the disable flag is stored by one of the dialog buttons, the launch counter is no
        // longer read or updated.
        if (!SharedPreference.getBoolean(asContext(), "com.obralix.music.mp3.mp3playerGET_PRO_APP_VERSION_DISABLE", false)) {
            int countShowDialog = SharedPreference.getInt(asContext(), "com.obralix.music.mp3.mp3playerGET_PRO_APP_VERSION", 0);
            countShowDialog++;
            // The dialog is due when the incremented count is 3 or a multiple of 5, and never on
            // first launch. Example: a stored 2 becomes 3 and shows it, 9 becomes 10 and shows it,
            // 5 becomes 6 and does not.
            if (countShowDialog > 0 && (countShowDialog == 3 || countShowDialog % 5 == 0)
                && !PreferenceHelper.isFirstLaunch(context)) {
                if (countShowDialog == 3) {
                    SharedPreference.setInt(asContext(), "com.obralix.music.mp3.mp3playerGET_PRO_APP_VERSION", 5);
                }
                showProDialog();
            }
            if (PreferenceHelper.isFirstLaunch(context)) {
                SharedPreference.setInt(asContext(), "com.obralix.music.mp3.mp3playerGET_PRO_APP_VERSION", 1);
            }
            // The first-launch flag is cleared here, so the condition above can hold from the next
            // launch on.
            PreferenceHelper.setFirstLaunch(context, false);
            SharedPreference.setInt(asContext(), "com.obralix.music.mp3.mp3playerGET_PRO_APP_VERSION", countShowDialog);
        }
    }

    public void showProDialog() {
        // The positive and neutral buttons both store the disable flag; the negative button has no
        // handler attached, so the prompt can come back.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
            .title(R.string.msg_get_pro_app_version_title)
            .content(R.string.msg_get_pro_app_version_content)
            .negativeText(getString(R.string.get_pro_version))
            .positiveText(getString(R.string.action_get_now))
            .onPositive((dialog, which) -> onProDialogPositive(dialog, which))
            .neutralText(getString(R.string.do_not_show_again))
            .onNeutral((dialog, which) -> onProDialogNegative(dialog, which));
        try {
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onProDialogPositive(MaterialDialog dialog,
                                     DialogAction which) {
        SharedPreference.setBoolean(asContext(), "com.obralix.music.mp3.mp3playerGET_PRO_APP_VERSION_DISABLE", true);
        IntentUtils.openAppStore(asContext());
    }

    private void onProDialogNegative(MaterialDialog dialog,
                                     DialogAction which) {
        SharedPreference.setBoolean(asContext(), "com.obralix.music.mp3.mp3playerGET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * Setup ViewPager with adapter.
     */
    public void setupPager() {
        fabCreatePlaylist.setClosedOnTouchOutside(true);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), context);
        pagerMain.setAdapter(pagerAdapter);
        // Up to 6 pages on each side of the current one are kept alive instead of being destroyed
        // while swiping.
        pagerMain.setOffscreenPageLimit(6);
        // A MAIN_TAB_CHANGE runs this again: the listeners of the last run go, the tab strip's and
        // the one below are added anew.
        pagerMain.clearOnPageChangeListeners();
        pagerTab.setViewPager(pagerMain);
        applyTheme(mainScreen);

        pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) { }

            // Every scroll-state change, including settling to idle, stores the state and tells
            // the current page it became visible.
            @Override
            public void onPageScrollStateChanged(int scrollState) {
                state = scrollState;
                onPageVisible();
            }
        });
    }

    private void applyLanguage() {
        try {
            AppSettingsInitializer.init(LanguageContextHelper.getLanguage(this));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void onResumeActive() {
        // Each shared ad object is built only while null, so the first resume creates it and later
        // resumes reuse it; DialogExitFragment depends on AdsManager.exitAds being created here.
        showBannerAd(llBannerBottom);
        if (AdsManager.exitAds == null) {
            AdsManager.exitAds = new AdsBuilder(MainActivity.this)
                .createAds(null, getString(R.string.ads_exit_back_1_id), getString(R.string.ads_exit_back_2_id));
        }

        if (AdsManager.backAds == null) {
            AdsManager.backAds = new AdsBuilder(MainActivity.this)
                .createAds(null, getString(R.string.ads_n_back_1_id), getString(R.string.ads_n_back_2_id));
        }

        if (AdsManager.choiceAds == null) {
            AdsManager.choiceAds = new AdsBuilder(MainActivity.this)
                .createAdsFromIds(null, null, null, new String[] {
                    getString(R.string.ads_choice_1_id), getString(R.string.ads_choice_2_id),
                });
        }
    }

    private void loadInterstitial() {
        // Without ads enabled or a network connection, interstitialAd stays null: the splash then
        // ends on its first tick and an exit goes straight to the dialog.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(asContext())) {
            interstitialAd = AdManager.createInterstitialAd(asContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Clearing the ad on failure makes a splash that is still counting end on its
                    // next tick.
                    interstitialAd = null;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Only a close that follows handleExitRequest's show() opens the exit dialog.
                    if (pendingExitDialog) {
                        pendingExitDialog = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // The splash flow continues when the ad opens, not when it closes, so the next
                    // steps run while the ad is on screen.
                    if (waitingForSplashAd) {
                        waitingForSplashAd = false;
                        mProgressLoading.setVisibility(View.GONE);
                        onSplashAdFinished();
                    }
                }
            });
        }
    }

    /**
     * Start splash countdown. It ends as soon as there is no interstitial or it is loaded,
     * otherwise when the timer runs out; the splash view is hidden after SPLASH_TIMEOUT.
     */
    private void startSplashTimer() {
        rlSplash.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);

        // Without the pro version, wait up to 5 s longer for the interstitial to load.
        long totalDuration = SPLASH_TIMEOUT + (AppConfig.isProVersion ? 0 : 5000);
        splashTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The countdown stops early on the first tick where interstitialAd is null or isLoaded()
                // returns true.
                if (interstitialAd != null && !interstitialAd.isLoaded()) {
                    // Elapsed time is totalDuration minus the time left.
                    if (totalDuration - millisUntilFinished >= SPLASH_TIMEOUT) {
                        rlSplash.setVisibility(View.GONE);
                    }
                } else {
                    // cancel stops later ticks and onFinish, so finishSplash is not called a
                    // second time.
                    splashTimer.cancel();
                    finishSplash();
                }
            }

            @Override
            public void onFinish() {
                finishSplash();
            }
        };
        splashTimer.start();
    }

    /**
     * Ends the splash. Shows the interstitial if it is ready - the ad listener then calls
     * onSplashAdFinished. Otherwise calls onSplashAdFinished directly.
     */
    private void finishSplash() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !stopped) {
            // Show splash ad, then onSplashAdFinished() will be called by the ad listener
            waitingForSplashAd = true;
            interstitialAd.show();
        } else {
            // No splash ad available, proceed directly
            onSplashAdFinished();
            mProgressLoading.setVisibility(View.GONE);
        }
        // Both overlays are hidden on either path, so they are gone while the interstitial shows.
        rlSplash.setVisibility(View.GONE);
        mProgressLoading.setVisibility(View.GONE);
    }

    private void onPageVisible() {
        if (AppConfig.adsEnabled) {
            if (pagerAdapter != null) {
                ((BaseFragment) pagerAdapter.getItem(pagerMain.getCurrentItem())).onBecameVisible();
            }
        }
    }

    private void showExitDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A dialog already present under the same tag is removed in the same transaction, so a
        // repeated request replaces it instead of adding a second one.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogExitFragment dialogFragment = DialogExitFragment.newInstance();
        dialogFragment.show(ft, "dialogExitApp");
    }

    /**
     * Shows the interstitial on every fifth call if it is loaded.
     */
    public void maybeShowPeriodicAd() {
        if (AppConfig.adsEnabled) {
            // The counter starts at 0 and is checked before it grows, so the ad is offered on
            // calls 1, 6, 11 and so on, and only if it has loaded.
            if (adShowCounter % 5 == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    periodicAdShown = true;
                }
            }
            adShowCounter++;
        }
    }

    /**
     * Handle exit: show the interstitial before the exit dialog if possible.
     */
    public void handleExitRequest() {
        // If a periodic ad was already shown, skip the ad and show the dialog directly
        if (interstitialAd != null && interstitialAd.isLoaded() && !periodicAdShown) {
            // The dialog is not shown here; the listener's onAdClosed opens it once the ad closes.
            pendingExitDialog = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (playerSongView != null) {
            playerSongView.onConfigurationChanged(configuration);
        }
    }

    /**
     * Show error when runtime permission is denied.
     */
    @Override
    public void showPermissionError() {
        ToastUtils.showToast(context, R.string.require_permission);
        // The snackbar stays until dismissed; Retry asks the presenter again after 250 ms.
        Snackbar snackbar = Snackbar.make(mainScreen, getString(R.string.st_permission_permenant_denied), Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(R.string.retry), view -> onSnackbarRetry(view));

        ((TextView) snackbar.getView()
            .findViewById(R.id.snackbar_action))
            .setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void onSnackbarRetry(View view) {
        new Handler().postDelayed(() -> requestPermissionsAfterClick(), 250);
    }

    private void requestPermissionsAfterClick() {
        if (presenter != null) {
            presenter.checkPermissionAndLoad();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Created only while null. It is not set back to null in this class, so only the first
        // connection adds the view; a reconnect after onServiceDisconnected listens again.
        if (playerSongView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerSongView = new PlayerSongView(context);
            frPlayerControls.addView(playerSongView);
            addLifecycleListener(playerSongView);
            addPlaybackListener(playerSongView);
        } else {
            addPlaybackListener(playerSongView);
            playerSongView.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();

        if (playerSongView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            // While no service is bound the controls are hidden and detached from listener
            // callbacks.
            playerSongView.setVisibility(View.GONE);
            removeListener(playerSongView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        UtilsLib.showOrHideKeyboard(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UtilsLib.showOrHideKeyboard(this, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read by finishSplash so a splash ending in the background does not show the
        // interstitial.
        stopped = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 12 counts toward the periodic interstitial, whatever its result
        // code.
        if (requestCode == 12) {
            maybeShowPeriodicAd();
        }

        if (requestCode == 1234 && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }

        if (requestCode == 1002) {
            // The overlay permission is checked again instead of using resultCode. Without it, the
            // settings tab's lock-screen switch is unchecked. With it, the switch is checked, the
            // lock-screen preference is stored and the launcher is started.
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                UtilsLib.showToast(asContext(), getString(R.string.require_overlay_permission));
                if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null) {
                    pagerAdapter.getSettingsFragment().uncheckLockScreen();
                }
            } else {
                if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null) {
                    pagerAdapter.getSettingsFragment().checkLockScreen();
                }
                PreferenceHelper.setLockScreenEnabled(context, true);
                LockScreenLauncher.start(getApplicationContext());
            }
        }
    }

    @OnClick(R.id.progressView)
    void fakeClickProgress() {

    }

    /**
     * Handle back press: let fragments handle it first, then the exit helper,
     * then show the exit flow or finish.
     */
    @Override
    public void onBackPressed() {
        // Nothing more happens here when hasBackHandler returns true.
        if (!BaseFragment.hasBackHandler(getSupportFragmentManager())) {
            // A true result starts the polling in exitRunnable, which finishes the activity once
            // AppExitHelper reports the exit confirmed.
            if (!AppExitHelper.showExitPrompt(this, 1, IntentUtils.appPackage, getString(R.string.app_name))) {
                // The key is written by the checkbox in DialogExitFragment.
                boolean isDontShowExit = SharedPreference.getBoolean(asContext(), ".EXIT_APP_PREF", false);
                if (!isDontShowExit) {
                    handleExitRequest();
                } else {
                    finish();
                }
            } else {
                scheduleExit();
            }
        }
    }

    private void scheduleExit() {
        if (handler == null) {
            handler = new Handler();
        }
        // Each back press that reaches here posts exitRunnable again; once exit is confirmed,
        // removeCallbacks drops every pending copy.
        handler.postDelayed(exitRunnable, 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType type) {

        if (type == EventType.MAIN_TAB_CHANGE) {
            // Rebuilding the pager installs a new adapter in place of the old one.
            setupPager();
        }

        if (type == EventType.REQUEST_PERMISSION) {
            DocumentUriUtils.requestDocumentAccess(this);
        }

        if (type == EventType.CHANGE_THEME) {
            applyTheme(mainScreen);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further events from reaching an activity that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        // A prompt dismissed without confirming leaves exitRunnable polling
        if (handler != null) {
            handler.removeCallbacks(exitRunnable);
        }
        super.onDestroy();
    }
}
