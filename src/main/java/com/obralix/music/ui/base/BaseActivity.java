/*
 * Base activity for the app's screens. It localizes the base context, plays a slide transition,
 * hides the soft keyboard when a press lands outside the focused EditText, and owns the loading
 * and message dialogs that fragments also use. Connectivity emissions and onResume both lead to
 * onResumeActive, which runs only while the resumed flag is true. Each lifecycle callback is
 * forwarded as a LifecycleEvent to the BasePlayerView listeners added through
 * addLifecycleListener. onActivityResult finishes the document-tree permission flow: on success it
 * keeps the tree URI and runs the pending SongActionRunner, and on refusal it shows a toast naming
 * the permission that action needed.
 */
package com.obralix.music.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.obralix.music.R;
import com.obralix.music.actions.SongActionRunner;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.ui.base.views.BasePlayerView;
import com.obralix.music.ui.base.lifecycle.LifecycleDispatcher;
import com.obralix.music.ui.base.lifecycle.LifecycleEvent;
import com.obralix.music.ui.settings.LanguageContextHelper;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.AdsBuilder;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements BaseView {

    protected int state;
    private int flag;
    /**
     * True from onResume until onPause; resumeIfActive reads it so that a connectivity emission
     * arriving while paused does not call onResumeActive.
     */
    public boolean resumed;
    /**
     * Built once in onCreate through ToastUtils; this class only dismisses it, and onDestroy drops
     * the reference.
     */
    private com.afollestad.materialdialogs.MaterialDialog progressDialog;
    /**
     * Holds the dialog from showLoading or showMessage. At most one is tracked: showLoading
     * dismisses the old one before replacing it, and showMessage reuses a visible one.
     */
    private com.afollestad.materialdialogs.MaterialDialog messageDialog;
    /**
     * Created lazily by the first addLifecycleListener; until then dispatchLifecycle does nothing.
     */
    private LifecycleDispatcher lifecycleDispatcher;

    /**
     * Optional ad-area views; each stays null when the layout has no matching id.
     * onConfigurationChanged checks only llAdsRoot and, when it is present, also changes llAdsMsg
     * and flAdsArea.
     */
    @Nullable
    @BindView(R.id.ll_outer_ads_view)
    LinearLayout llAdsRoot;

    @Nullable
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;

    @Nullable
    @BindView(R.id.include_ads)
    FrameLayout flAdsArea;

    /**
     * The action waiting on document-tree access, set through setPendingAction. onActivityResult
     * either runs it after access is granted or uses its action and first argument to choose a
     * refusal toast.
     */
    private SongActionRunner pendingAction;

    /**
     * Theme last applied by applyTheme; it is compared with equals so backgrounds and the status
     * bar are redrawn only when the theme changes.
     */
    protected ThemeColors currentTheme;


    public BaseActivity() {
        super();
        state = 0;
        flag = 0;
        resumed = false;

    }

    /**
     * On a press (ACTION_DOWN) outside the visible rect of the focused EditText, focus is cleared
     * and the keyboard hidden. Example: if the field's rect spans y 200 to 300, a press at raw y
     * 900 closes the keyboard and a press at y 250 changes nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never takes the tap from the view
        // that was touched.
        return super.dispatchTouchEvent( event );
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        applyTransition();
        initProgressDialog();

        // The check runs on the io scheduler and delivers on the main thread, so
        // onConnectivityChanged and the Handler it creates use the main looper.
        ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connected -> {
                    // The emitted flag is not used; any emission only leads to onConnectivityChanged.
                    onConnectivityChanged(connected);
                });
    }

    /**
     * Posts instead of calling directly, so onResumeActive runs on a later main-loop message after
     * the emission returns.
     */
    private void onConnectivityChanged(Boolean connected) {
        new Handler().post(() -> this.resumeIfActive());
    }

    private void resumeIfActive() {
        if (resumed) {
            onResumeActive();
        }
    }

    /**
     * Hook for subclasses. It is called on every onResume and again after each connectivity
     * emission while resumed, so it can run several times per resume and should be repeatable.
     */
    protected void onResumeActive() {
    }

    /**
     * Acts only on API 21+ and only for DocumentUriUtils.REQUEST_CODE_TREE; every result, matching
     * or not, still reaches super at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == DocumentUriUtils.REQUEST_CODE_TREE) {
                if (resultCode == Activity.RESULT_OK) {


                    // On RESULT_OK the returned intent is expected to carry the chosen tree URI as
                    // its data.
                    Uri treeUri = intent.getData();
                    DebugLog.loge("Handle treeUri : " + treeUri.toString());
                    if (DocumentUriUtils.isTreeUri(treeUri.toString())) {
                        // Persist access permissions.
                        asContext().grantUriPermission(asContext().getPackageName(), treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // takePersistableUriPermission keeps read and write access to the tree
                        // across restarts; the grant uses the same two flags as the line above.
                        asContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // The URI string is saved under this preference key, where other code can
                        // read the chosen tree.
                        SharedPreference.setString(asContext(), "com.obralix.music.mp3.mp3playerTREE_URI", treeUri.toString());


                        // Now that access exists, the deferred action runs again with this
                        // activity.
                        if (pendingAction != null) {
                            pendingAction.execute( this );
                        }
                    }
                } else {
                    // Any result other than RESULT_OK counts as a refusal. The toast depends on
                    // the action and, for DELETE and RENAME, on the class of args[0]; for example,
                    // a RENAME of an Album shows permission_required_for_rename_album, and an
                    // args[0] of any other class shows nothing.
                    if (pendingAction != null) {
                        switch (pendingAction.action) {

                            case DELETE:
                                if (pendingAction.args[0] instanceof Song) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_delete_file);
                                } else if (pendingAction.args[0] instanceof Song) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_delete_file);
                                } else if (pendingAction.args[0] instanceof Album) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_delete_album);
                                } else if (pendingAction.args[0] instanceof Artist) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_delete_artist);
                                } else if (pendingAction.args[0] instanceof Playlist) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_delete_playlist);
                                } else if (pendingAction.args[0] instanceof Folder) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_delete_folder);
                                }
                                break;
                            case RENAME:
                                if (pendingAction.args[0] instanceof Song) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_rename_file);
                                } else if (pendingAction.args[0] instanceof Album) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_rename_album);
                                } else if (pendingAction.args[0] instanceof Artist) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_rename_artist);
                                } else if (pendingAction.args[0] instanceof Playlist) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_rename_playlist);
                                } else if (pendingAction.args[0] instanceof Folder) {
                                    ToastUtils.showToast(this, R.string.permission_required_for_rename_folder);
                                }
                                break;
                            // EDITAG always shows the same toast, whatever its arguments.
                            case EDITAG:
                                ToastUtils.showToast(this, R.string.permission_required_for_edit_tag);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        super.onActivityResult( requestCode, resultCode, intent );
    }

    /**
     * Replaces any earlier action, so only the latest one is run or reported.
     */
    public void setPendingAction(SongActionRunner songActionRunner) {
        this.pendingAction = songActionRunner;
    }

    private void initProgressDialog() {
        progressDialog = ToastUtils.createProgressDialog(this);
    }

    /**
     * Listeners receive every later lifecycle event from onStart through onDestroy.
     */
    public void addLifecycleListener(BasePlayerView observer) {
        if (lifecycleDispatcher == null) {
            lifecycleDispatcher = new LifecycleDispatcher();
        }
        lifecycleDispatcher.addListener(observer);
    }

    public boolean isMessageShowing() {
        return messageDialog != null && messageDialog.isShowing();
    }

    /**
     * Dismisses the current message first so the field never loses track of a visible dialog. The
     * dialog has an indeterminate spinner, and any exception from building or showing it is logged
     * and ignored.
     */
    public void showLoading() {
        dismissMessage();
        try {
            messageDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                    .content(R.string.loading_progress)
                    .progress(true, 0)
                    .widgetColor(android.support.v4.content.ContextCompat.getColor(this,R.color.yellow))
                    .show();
        } catch (Exception exception) {
            DebugLog.loge(exception);
        }
    }

    /**
     * When a message dialog is already visible only its text changes, so repeated calls update one
     * dialog instead of stacking new ones. Otherwise a new spinner dialog is shown with its text
     * limited to two lines.
     */
    public void showMessage(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setContent(message);
        } else {
            try {
                messageDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                        .content(message)
                        .progress(true, 0)
                        .widgetColor(android.support.v4.content.ContextCompat.getColor(this,R.color.yellow))
                        .show();
                messageDialog.getContentView().setMaxLines(2);
            } catch (Exception exception) {
                DebugLog.loge(exception);
            }
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    public void dismissMessage() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchLifecycle(LifecycleEvent.ON_START);
    }

    /**
     * resumed is set before onResumeActive so that connectivity emissions from now on also reach
     * the hook; listeners get ON_RESUME last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        onResumeActive();
        dispatchLifecycle(LifecycleEvent.ON_RESUME);
    }

    /**
     * After this, connectivity emissions no longer reach onResumeActive until the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        dispatchLifecycle(LifecycleEvent.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycle(LifecycleEvent.ON_STOP);
    }

    /**
     * Dialogs are dismissed and released before listeners get ON_DESTROY and before
     * super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        dismissMessage();
        dismissProgress();
        progressDialog = null;
        messageDialog = null;

        dispatchLifecycle(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    private void doFinish() {
        finish();
    }

    /**
     * Calls finish after 250 ms, posted to the looper of the calling thread.
     */
    public void finishDelayed() {
        new Handler().postDelayed(() -> this.doFinish(), 250);
    }

    private void dispatchLifecycle(LifecycleEvent event) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.dispatch(event);
        }
    }

    /**
     * Hook called by BaseFragment.onAttach whenever a fragment attaches to this activity.
     */
    public void onAttachedFragment() {
    }

    /**
     * In landscape the message and the ad sit side by side with zero width and weights 1 and 2, so
     * the message gets one third of the shared width and the ad two thirds. In portrait they
     * stack, each at full width with no weight.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageContextHelper.getLocalizedContext(this);

        if (llAdsRoot != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);

                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1.f;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2.f;
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);

                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
            }
        }
    }

    /**
     * Wraps the base context so resources resolve in the language that LanguageContextHelper
     * selects.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageContextHelper.getLocalizedContext(base));
    }


    /**
     * Plays a slide-in-left and slide-out-left transition, only on API 21 and above.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        overridePendingTransition(R.anim.animate_slide_in_left, R.anim.animate_slide_out_left);
    }

    /**
     * Does nothing when the theme equals currentTheme or when rootView is null; currentTheme is
     * updated only when a view is themed, so a later call with a view still applies the theme.
     * Views are looked up in the whole window, the gradient runs from startColor to endColor, and
     * the status bar takes endColor.
     */
    protected void applyTheme(View rootView) {
        ThemeColors themeColor = ThemeManager.getInstance().getCurrentTheme();
        if (currentTheme == null || !currentTheme.equals( themeColor )) {
            if (rootView != null) {
                currentTheme = themeColor;
                rootView.setBackground(ToastUtils.createBackground(this, themeColor.startColor, themeColor.endColor));
                if (findViewById(R.id.rl_playing_player_header) != null)
                    findViewById(R.id.rl_playing_player_header).setBackground(ToastUtils.createBackground(this, themeColor.startColor, themeColor.endColor));
                if (findViewById(R.id.topShadow) != null)
                    findViewById(R.id.topShadow).setBackgroundColor(Color.TRANSPARENT);

                final Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor( android.support.v4.content.ContextCompat.getColor(this,themeColor.endColor));
                }
            }
        }
    }

    /**
     * The first call creates the static AdsManager.instance through AdsBuilder.show and stores
     * what it returns. Later calls from any activity reuse that instance with the same three ad
     * unit ids.
     */
    protected void showBannerAd(ViewGroup viewGroup) {
        // Show Banner Ad Banner
        if (AdsManager.instance == null) {
            AdsManager.instance = new AdsBuilder(this).show(viewGroup, getString(R.string.ads_admob_banner_id), getString(R.string.ads_facebook_native_adaptive_id), getString(R.string.ads_facebook_banner_id));
        } else {
            AdsManager.instance.show(viewGroup, getString(R.string.ads_admob_banner_id), getString(R.string.ads_facebook_native_adaptive_id), getString(R.string.ads_facebook_banner_id));
        }
    }

    /**
     * The intent is read before finish so the same screen can be started again. The quit action
     * goes to MusicService between finishing and restarting, and both transitions are turned off
     * so the restart shows no animation.
     */
    public void restartApp() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        Intent quitIntent = new Intent(BaseActivity.this, MusicService.class);
        quitIntent.setAction("com.obralix.music.mp3.mp3player.quitservice");
        startService(quitIntent);

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    public Context asContext() {
        return this;
    }
}
