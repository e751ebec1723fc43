/*
 * Runs the full-screen player screen: a ViewPager of playing pages with an indicator, a
 * PlayingPlayerView control bar added in code, a more-options popup, and dialogs for the sleep
 * timer, wallpaper and playlists. onCreate binds views and attaches an AddToPlaylistPresenter,
 * which feeds playlists and backgrounds back through setPlaylists and setBackground, then builds
 * the pager and restores the saved page. Song actions use MusicPlayer's static calls on the
 * current song. PlayingPlayerView receives lifecycle and playback callbacks only between service
 * connect and disconnect. An intent carrying a data Uri is played on connect or on a new intent,
 * then cleared.
 */
package com.obralix.music.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.actions.PendingSongPlayer;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.MusicServiceActivity;
import com.obralix.music.ui.wallpaper.WallpaperFragment;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.ToastUtils;
import com.utility.DebugLog;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends MusicServiceActivity implements AddToPlaylistView {

    @BindView(R.id.viewPagerIndicator)
    ViewPagerIndicator viewPagerIndicator;

    @BindView(R.id.pager_player)
    ViewPager pagerPlayer;

    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;

    @BindView(R.id.ib_player_more)
    ImageButton ibPlayerMore;

    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;

    @BindView(R.id.iv_player_background)
    AppCompatImageView ivPlayerBackground;

    /**
     * Always this activity; showMorePopup casts it to Activity to read the display size.
     */
    private Context context;

    private PlayingPagerAdapter pagerAdapter;
    private PlayingPlayerView playingPlayerView;
    private PendingSongPlayer songActionHelper;
    private PopupWindow morePopup;

    /**
     * Starts empty and setPlaylists replaces null with an empty list, so addToPlaylist can call
     * size() without a null check.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private MaterialDialog playlistDialog;
    /**
     * Attached in onCreate and detached in onDestroy; its view callbacks land in setPlaylists and
     * setBackground.
     */
    private AddToPlaylistPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing);
        context = this;
        ButterKnife.bind(this);
        // The presenter must exist and be attached before initPlayer, because initPlayer calls
        // presenter.updatePlaylistView().
        presenter = new AddToPlaylistPresenter(context);
        presenter.attachView(this);

        songActionHelper = new PendingSongPlayer(context);

        // Page index 1 is used both on a fresh start and when the saved bundle lacks the
        // "position" key.
        if (savedInstanceState != null) {
            initPlayer(savedInstanceState.getInt("position", 1));
        } else {
            initPlayer(1);
        }
    }

    public void initKeyboardListener() {
        // The keyboard listener only toggles the banner, so it is not registered when ads are off.
        if (!AppConfig.adsEnabled) {
            return;
        }

        KeyboardUtils.addKeyboardToggleListener(this, isOpen -> onKeyboardToggled(isOpen));
    }

    /**
     * The banner is hidden while the keyboard is open and shown again 250 ms after it closes, in
     * both cases only if AdsManager.bannerAds is non-null.
     */
    private void onKeyboardToggled(boolean isVisible) {
        if (isVisible) {
            if (AdsManager.bannerAds != null) {
                llBannerBottom.setVisibility(View.GONE);
            }
        } else {
            new Handler().postDelayed(() -> showBanner(), 250);
        }
    }

    private void showBanner() {
        if (AdsManager.bannerAds != null) {
            llBannerBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and passed to initPlayer after the activity is recreated.
        outState.putInt("position", pagerPlayer.getCurrentItem());
    }

    private void initPlayer(int pos) {
        // Hides the pager at once (duration 0); showPage fades it back in after the target page is
        // selected, so the jump to that page is not seen.
        ViewCompat.animate(pagerPlayer).alpha(0f).setDuration(0).start();

        pagerAdapter = new PlayingPagerAdapter(getSupportFragmentManager());
        pagerPlayer.setAdapter(pagerAdapter);
        viewPagerIndicator.setupWithViewPager(pagerPlayer);

        //Setup mPlayingPlayerView
        DebugLog.logd("init mPlayingPlayerView");
        // Created here but registered for service callbacks only in onServiceConnected.
        playingPlayerView = new PlayingPlayerView(context);
        frPlayerControls.addView(playingPlayerView);

        // Needs the presenter attached first, which onCreate does before calling initPlayer.
        presenter.updatePlaylistView();

        // Page selection runs 50 ms later, after the adapter and indicator are set up.
        new Handler().postDelayed(() -> showPage(pos), 50);

        initKeyboardListener();
    }

    private void showPage(int pos) {
        pagerPlayer.setCurrentItem(pos);
        ViewCompat.animate(pagerPlayer).alpha(1f).setDuration(500).start();
    }

    @Override
    protected void onResumeActive() {
        showBannerAd(llBannerBottom);
    }

    /**
     * Opens the system audio-effects panel for the player's audio session with request code 11;
     * onActivityResult does not act on that code. Any exception, such as no activity handling the
     * intent, shows the device-not-supported toast.
     */
    public void openAudioEffects() {
        try {
            Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
            startActivityForResult(effects, 11);
        } catch (Exception e) {
            ToastUtils.showToast(context, R.string.device_not_support);
        }
    }

    public void showCreatePlaylistDialog() {
        // Returns early so a second tap cannot stack a second dialog.
        if (playlistDialog != null && playlistDialog.isShowing()) return;
        // autoDismiss(false) keeps the dialog open when the positive button rejects a name; it
        // closes only through onCreatePlaylistCancel or a successful onCreatePlaylistConfirm.
        // cancelable(false) blocks back and outside taps.
        playlistDialog = new MaterialDialog.Builder(context)
                .title(R.string.create_playlist)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.playlist_name), "", (dialog, input) -> onPlaylistNameSubmitted(dialog, input))
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> onCreatePlaylistCancel(dialog, which))
                .positiveText(R.string.add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> onCreatePlaylistConfirm(dialog, which))
                .build();
        playlistDialog.show();
    }

    private void onCreatePlaylistCancel(MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * The name is trimmed first, so "  Road  " is checked and stored as "Road" and a blank entry
     * counts as empty. An empty or existing name shows a toast and leaves the dialog open.
     * Otherwise the playlist is created, the current song is added to it by name, and the dialog
     * closes.
     */
    private void onCreatePlaylistConfirm(MaterialDialog dialog, DialogAction which) {
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.showToast(context, R.string.enter_valid_playlist_name);
        } else if (presenter.playlistExists(name)) {
            ToastUtils.showToast(context, R.string.playlist_exists);
        } else {
            presenter.createPlaylist(name);
            presenter.addSongToPlaylist(MusicPlayer.getCurrentSong(), name);
            dialog.dismiss();
        }
    }

    /**
     * Builds a popup menu with one item per playlist, or a disabled red centred "empty" item if
     * there are none, followed by a highlighted "Add" item. Every item has id 0, so a selection is
     * told apart by position or title, not id.
     */
    public void addToPlaylist(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();
        if (playlists.size() > 0) {
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                // Order 0 for favorite playlists and i + 1 for the rest, so favorites sort to the
                // top.
                menu.add(0, 0, playlist.getFavorite() ? 0 : i + 1, playlist.getShowedPlaylistName());
            }
        } else {
            MenuItem mi = menu.add(0, 0, 0, "");
            SpannableString spanString = new SpannableString(context.getString(R.string.empty));
            spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spanString.length(), 0);
            spanString.setSpan(new RelativeSizeSpan(1f), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, spanString.length(), 0);
            mi.setTitle(spanString);
            mi.setEnabled(false);
        }

        // Its order is the current item count, which puts it after the playlist items (or after
        // the "empty" item); onAddToPlaylistItemSelected relies on it being last.
        MenuItem mi = menu.add(0, 0, menu.size(), "+");
        SpannableString spanString = new SpannableString("  " + context.getString(R.string.add) + "  ");
        spanString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this, R.color.app_color)), 0, spanString.length(), 0);
        spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spanString.length(), 0);
        spanString.setSpan(new RelativeSizeSpan(1.2f), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
        mi.setTitle(spanString);
        popup.show();
        // Each selection goes to onAddToPlaylistItemSelected, which gets the popup and its menu to
        // find the "Add" item.
        popup.setOnMenuItemClickListener(item -> onAddToPlaylistItemSelected(popup, menu, item));
    }

    private boolean onAddToPlaylistItemSelected(PopupMenu popup, Menu menu, MenuItem item) {
        // Takes the last item in the menu as "Add", since all items share id 0. Any other item's
        // visible title is passed to the presenter as the playlist name.
        MenuItem addMenu = popup.getMenu().getItem(menu.size() - 1);
        if (addMenu.equals(item)) {
            showCreatePlaylistDialog();
        } else {
            String playlistName = item.getTitle().toString();
            presenter.addSongToPlaylist(MusicPlayer.getCurrentSong(), playlistName);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @OnClick(R.id.ib_player_back)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.ib_player_more)
    void onShowMoreOptions() {
        // Closes any popup still showing, so only one more-options popup is on screen.
        if (morePopup != null) {
            morePopup.dismiss();
        }
        View viewPopup = LayoutInflater.from(context).inflate(R.layout.popup_more_options, null);
        showMorePopup(ibPlayerMore, viewPopup);
        viewPopup.findViewById(R.id.iv_popup_add_playlist).setOnClickListener(view -> onAddToPlaylistClick(view));
        viewPopup.findViewById(R.id.iv_popup_play_next).setOnClickListener(this::onPlayNext);
        viewPopup.findViewById(R.id.iv_popup_favorite).setOnClickListener(this::onFavoriteClick);
        viewPopup.findViewById(R.id.iv_popup_equalizer).setOnClickListener(this::onOpenEqualizer);
        viewPopup.findViewById(R.id.iv_popup_share).setOnClickListener(this::onShareSong);
        viewPopup.findViewById(R.id.iv_popup_set_ringtone).setOnClickListener(this::onSetAsRingtone);
        viewPopup.findViewById(R.id.iv_popup_song_info).setOnClickListener(this::onShowSongInfo);

        // "Play next" and its label are made visible only when the current song is not in
        // favorites. Any exception, whether from the lookup or from getting the current song, is
        // only printed, and the popup keeps its inflated visibility.
        try {
            if (!DataManager.getInstance().getGreenDAOHelper().isExistSongInFavorites(MusicPlayer.getCurrentSong().getId())) {
                viewPopup.findViewById(R.id.iv_popup_play_next).setVisibility(View.VISIBLE);
                viewPopup.findViewById(R.id.tv_popup_play_next).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focusable popup with outside touch enabled and a transparent background, so taps outside
     * close it.
     */
    private void showMorePopup(View anchorV, View contentV) {
        morePopup = new PopupWindow(contentV, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopup.setOutsideTouchable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int[] location = new int[2];
        anchorV.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + anchorV.getWidth();
        anchorRect.bottom = anchorRect.top + anchorV.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //..find whether anchored view located in bottom or top;
        int threshold = (int) context.getResources().getDimension(R.dimen.popupMenuHeight) * 4;
        // The threshold is four popup item heights. An anchor whose top is above threshold plus
        // its own height counts as near the top of the screen.
        int arrowMargin = (int) context.getResources().getDimension(R.dimen.popupMenuOffset);
        // Near the top, the popup hangs below the anchor: y is measured from the top, at the
        // anchor's bottom minus the margin. Otherwise it opens upward: y is measured from the
        // bottom. For example, with a 1920 px screen, an anchor top of 1700 and a margin of 10, y
        // = 1920 - 1700 - 10 = 210. In both cases x is half the anchor width in from the right
        // edge.
        if (anchorRect.top < threshold + anchorV.getHeight()) { //..we think that the anchor is in the top area
            morePopup.showAtLocation(anchorV, Gravity.TOP | Gravity.RIGHT, anchorV.getWidth() / 2, anchorRect.bottom -
                    arrowMargin); //..show the popup
        } else { //..anchored view is in the bottom
            morePopup.showAtLocation(anchorV, Gravity.BOTTOM | Gravity.RIGHT, anchorV.getWidth() / 2, displayMetrics.heightPixels -
                    anchorRect.top - arrowMargin); //..show the popup
        }
    }

    /**
     * Each popup action dismisses morePopup first, which is set because the popup is shown before
     * these listeners can fire.
     */
    private void onAddToPlaylistClick(View view) {
        morePopup.dismiss();
        // The menu is anchored to the more button, because the popup's own view is gone once
        // dismissed.
        addToPlaylist(ibPlayerMore);
    }

    private void onPlayNext(View view) {
        morePopup.dismiss();
        MusicPlayer.playNext(MusicPlayer.getCurrentSong());
    }

    private void onFavoriteClick(View view) {
        morePopup.dismiss();
        MusicPlayer.addSongToFavorites(MusicPlayer.getCurrentSong());
        ToastUtils.showToast(context, R.string.txt_favorite_song_added);
    }

    private void onOpenEqualizer(View view) {
        morePopup.dismiss();
        openAudioEffects();
    }

    private void onShareSong(View view) {
        morePopup.dismiss();
        ToastUtils.shareSong(context, MusicPlayer.getCurrentSong());
    }

    private void onSetAsRingtone(View view) {
        morePopup.dismiss();
        MusicPlayer.setAsRingtone(MusicPlayer.getCurrentSong());
    }

    private void onShowSongInfo(View view) {
        morePopup.dismiss();
        SongPopupMenu.showSongInfo(context, MusicPlayer.getCurrentSong());
    }

    @OnClick(R.id.ib_player_timer)
    void onSetTimer() {
        SleepTimerDialog timePickerDialog = new SleepTimerDialog();

        // The dialog reads and writes the sleep end time only through this listener, which stores
        // it in preferences.
        timePickerDialog.setListener(new SleepTimerDialog.SleepTimerListener() {

            @Override
            public long getEndTime() {
                return PreferenceHelper.getSleepTimerEndTime(PlayerActivity.this);
            }

            @Override
            public void setEndTime(long endTime) {
                PreferenceHelper.setSleepTimerEndTime(PlayerActivity.this, endTime);
            }
        });
        timePickerDialog.show(getSupportFragmentManager(), "Timer Dialog");
    }

    @OnClick(R.id.ib_player_background)
    void onSetBackground() {
        FragmentNavigator.addFragment(WallpaperFragment.newInstance(), true, "CHOOSE_WALLPAPER", getSupportFragmentManager(), R.id
                .fr_content_player);
    }

    @Override
    public void setBackground(int resId) {
        ToastUtils.loadImage(this, "", resId, ivPlayerBackground);
    }

    @Override
    public void setPlaylists(List<Playlist> listPlaylist) {
        this.playlists = listPlaylist;
        if (this.playlists == null) {
            this.playlists = new ArrayList<>();
        }
    }

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        // Both listeners are registered before the superclass handles the connection. The intent
        // is handled last, so a Uri is played only once the service is connected.
        addLifecycleListener(playingPlayerView);
        addPlaybackListener(playingPlayerView);
        super.onServiceConnected();
        handleIntent(getIntent());
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        super.onServiceDisconnected();
        // Unregistered after the superclass handles the disconnect, mirroring the registration in
        // onServiceConnected.
        removeListener(playingPlayerView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        Uri uri = intent.getData();
        boolean needReset = false;
        // Only a non-empty Uri is played. Afterwards the activity's intent is replaced with an
        // empty one, so a later onServiceConnected does not play the same Uri again.
        if (uri != null && uri.toString().length() > 0) {
            MusicPlayer.playFromUri(uri);
            needReset = true;
        }
        if (needReset) {
            setIntent(new Intent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only permission results are forwarded to PendingSongPlayer; other request codes,
        // including the equalizer's 11, are ignored here.
        if (requestCode == ToastUtils.REQUEST_PERMISSION && songActionHelper != null) {
            songActionHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter before teardown so it stops calling back into this activity.
        presenter.detachView();
        super.onDestroy();
    }

    private static void onPlaylistNameSubmitted(MaterialDialog dialog, CharSequence input) {
    }
}
