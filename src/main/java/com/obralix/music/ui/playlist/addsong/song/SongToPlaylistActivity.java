/*
 * Lets the user tick one or more playlists in a list and hands them to AddSongToPlaylistPresenter,
 * which works from the extras of the launching intent. The activity owns the playlists list it
 * shares with SongToPlaylistAdapter. showPlaylists refills that list in place and notifies the
 * adapter, and the done menu action passes the adapter's selected ids to the presenter. A floating
 * button opens a dialog that checks a new playlist name before asking the presenter to create it.
 * When ads are enabled, the bottom banner is hidden while the soft keyboard is up, and an
 * empty-screen ad may fill the empty state when there are no playlists.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.ToastUtils;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistActivity extends BaseActivity implements SongToPlaylistView {
    @BindView(R.id.toolbar_song_to_pl)
    Toolbar toolbarSongToPl;
    @BindView(R.id.app_bar_song_to_pl)
    AppBarLayout appBarSongToPl;
    @BindView(R.id.rv_song_to_pl_data)
    RecyclerView rvSongToPlData;
    @BindView(R.id.fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;

    @BindView(R.id.container)
    View container;
    @BindView(R.id.ll_ads_container_empty_song)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.iv_song_to_pl_no_pl)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.tv_song_to_pl_no_pl)
    TextView tvSongToPlNoPl;
    /**
     * Always this activity; kept for dialogs, toasts and the adapter.
     */
    private Context context;
    private AddSongToPlaylistPresenter presenter;
    private SongToPlaylistAdapter adapter;
    /**
     * Extras of the launching intent, read both by setupViews and by the presenter.
     */
    private Bundle arguments;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and never
     * replaced.
     */
    private List<Playlist> playlists = new ArrayList<>();
    /**
     * Kept so that tapping the button again does not open a second dialog while one is showing.
     */
    private MaterialDialog playlistDialog;
    /**
     * The keyboard visibility last applied to the banner; false matches the keyboard being hidden
     * at start.
     */
    private boolean bannerShown = false;

    // --------------------------------------------------------------
    // Activity lifecycle
    // --------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: arguments must be read before setupViews, which reads PLAYLIST_ID from
        // them, and setupViews must create the adapter before the presenter can call showPlaylists.
        // The intent must carry extras, or the getLong in setupViews throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        ButterKnife.bind(this);

        context = this;
        presenter = new AddSongToPlaylistPresenter(context);
        presenter.attachView(this);
        ivSongToPlNoPl.setImageResource(R.drawable.ic_no_playlist);
        tvSongToPlNoPl.setText(R.string.no_playlist_yet);

        arguments = getIntent().getExtras();

        setupViews();
        presenter.loadSongsFromBundle(arguments);

        setupKeyboardListener();
    }

    public void setupKeyboardListener() {
        // With ads disabled no keyboard listener is registered, so the banner visibility is never
        // toggled here.
        if (!AppConfig.adsEnabled) {
            return;
        }

        KeyboardUtils.addKeyboardToggleListener(
                this,
                isVisible -> onKeyboardToggled(isVisible)
        );
    }

    private void onKeyboardToggled(boolean isVisible) {
        // Repeated callbacks reporting the same visibility are ignored, so the delayed show is not
        // queued more than once per close.
        if (isVisible == bannerShown) {
            return;
        }
        if (isVisible) {
            // The banner is hidden only when an ad object exists in AdsManager.
            if (AdsManager.bannerAds != null) {
                llBannerBottom.setVisibility(View.GONE);
            }
        } else {
            // The banner reappears 250 ms after the keyboard closes, posted on a Handler for the
            // current thread's looper.
            new Handler()
                    .postDelayed(
                            () -> showBanner(),
                            250
                    );
        }

        // Recorded after acting, so the next callback is compared against this state.
        bannerShown = isVisible;
    }

    private void showBanner() {
        if (AdsManager.bannerAds != null) {
            llBannerBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResumeActive() {
        showBannerAd(llBannerBottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    // --------------------------------------------------------------
    // Class body
    // --------------------------------------------------------------

    private void setupViews() {
        // The toolbar must be installed before getSupportActionBar is called on the next line;
        // otherwise there is no action bar to configure.
        setSupportActionBar(toolbarSongToPl);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyTheme(container);

        try {
            // The support Toolbar's private title view is read by reflection so long titles scroll
            // as a single-line marquee at 16sp.
            Field field = toolbarSongToPl.getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            TextView tvTitle = (TextView) field.get(toolbarSongToPl);
            tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvTitle.setFocusable(true);
            tvTitle.setFocusableInTouchMode(true);
            // A marquee animates only on a focused or selected view, so this view is given both.
            tvTitle.requestFocus();
            tvTitle.setSingleLine(true);
            tvTitle.setSelected(true);
            // A repeat limit of -1 makes the marquee repeat indefinitely.
            tvTitle.setMarqueeRepeatLimit(-1);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException|IllegalAccessException e) {
            // If the field is not detected, keep the toolbar title as default.
        }

        // The default of -1 means no playlist is excluded when PLAYLIST_ID is absent; otherwise
        // that playlist's row is disabled in the adapter.
        adapter = new SongToPlaylistAdapter(
                context,
                playlists,
                arguments.getLong("PLAYLIST_ID", -1)
        );
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(context));
        rvSongToPlData.setAdapter(adapter);
    }

    /**
     * The empty-state container, text and image are shown only when there are no playlists;
     * showEmptyScreenAd may then hide the image again if an ad view is available.
     */
    private void updateEmptyView() {
        if (playlists.isEmpty()) {
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            tvSongToPlNoPl.setVisibility(View.VISIBLE);
            ivSongToPlNoPl.setVisibility(View.VISIBLE);

            showEmptyScreenAd();
        } else {
            llAdsContainerEmptySong.setVisibility(View.GONE);
            tvSongToPlNoPl.setVisibility(View.GONE);
            ivSongToPlNoPl.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(String title) {
        // The action bar exists only after setupViews has installed the toolbar.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void showPlaylists(List<Playlist> addedPlaylists) {
        // A null list from the presenter is treated as empty, which shows the empty state.
        if (null == addedPlaylists) {
            addedPlaylists = new ArrayList<>();
        }

        // Update items
        playlists.clear();
        // Filled in place because the adapter holds this same list reference.
        playlists.addAll(addedPlaylists);
        adapter.notifyDataSetChanged();

        updateEmptyView();
    }

    @Override
    public void onSongsAdded() {
        ToastUtils.showToast(context, R.string.add_song_to_playlist_successfully);
        // Leaves the screen once the songs have been saved.
        onBackPressed();
    }

    @OnClick(R.id.fab_create_playlist)
    void onCreatePlaylist() {
        // Guards against stacking dialogs when the button is tapped again.
        if (playlistDialog != null && playlistDialog.isShowing()) {
            return;
        }

        // autoDismiss(false) keeps the dialog open when the positive action rejects a name, so
        // onDialogPositive and onDialogNegative dismiss it themselves.
        playlistDialog = new MaterialDialog.Builder(context)
                .title(R.string.create_playlist)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.playlist_name), "", (dialog, input) -> onDialogInput(dialog, input))
                .negativeText(R.string.cancel)
                .onNegative((dialog, action) -> onDialogNegative(dialog, action))
                .positiveText(R.string.add)
                .autoDismiss(false)
                .onPositive((dialog, action) -> onDialogPositive(dialog, action))
                .build();

        // Stops the full-screen extract editor from opening in landscape, so the dialog stays
        // visible while typing.
        playlistDialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        playlistDialog.show();
    }

    private static void onDialogInput(MaterialDialog dialog, CharSequence input) {

    }

    private void onDialogNegative(MaterialDialog dialog, DialogAction which) {
        // The keyboard is hidden explicitly before the dialog is dismissed.
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private void onDialogPositive(MaterialDialog dialog, DialogAction which) {
        // The name is trimmed, so "  Rock  " is checked and created as "Rock", and a name made
        // only of spaces counts as empty.
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.showToast(context, R.string.enter_valid_playlist_name);
            return;
        } else if (presenter.isPlaylistNameTaken(name)) {
            ToastUtils.showToast(context, R.string.playlist_exists);
            return;
        }

        presenter.createPlaylist(name);
        dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_song_to_playlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_done) {
            // The adapter's own selection list is passed, not a copy.
            presenter.addSongsToPlaylists(adapter.getSelectedIds());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void showEmptyScreenAd() {
        try {
            // The ad is placed only while ads are on and the list is still empty.
            if (AppConfig.adsEnabled && playlists.isEmpty()){
                // The ad is used only if its view exists and is VISIBLE; otherwise the placeholder
                // image is shown instead.
                if (AdsManager.emptyScreenAd != null && AdsManager.emptyScreenAd.getAdView() != null && AdsManager.emptyScreenAd.getAdView().getVisibility() == View.VISIBLE){
                    ivSongToPlNoPl.setVisibility(View.GONE);
                    AdsManager.emptyScreenAd.addToContainer(llAdsContainerEmptySong);
                }
                else {
                    ivSongToPlNoPl.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e){
            // Any exception from the ad code is printed and swallowed, so the rest of the empty
            // state still renders.
            e.printStackTrace();
        }
    }
}
