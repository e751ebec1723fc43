/*
 * Lets the user tick songs from a list and add them to a playlist through AddSongPresenter.
 * onCreate binds the views, attaches itself to the presenter, builds the list and then passes the
 * intent extras to the presenter. Results come back through the AddSongView methods: showSongs
 * fills the list, setTitle names the toolbar and onSongsAdded confirms and leaves. The shown songs
 * live in one list shared with SongSelectAdapter, which tracks the ticked ones, and the done menu
 * item sends that selection to the presenter. When the list is empty, an image, a text and an
 * optional ad container take its place.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PlaylistAddSongActivity extends BaseActivity implements AddSongView {

    @BindView(R.id.container)
    View container;
    @BindView(R.id.toolbar_song_to_pl)
    Toolbar toolbarSongToPl;
    @BindView(R.id.app_bar_song_to_pl)
    AppBarLayout appBarSongToPl;
    @BindView(R.id.rv_song_to_pl_data)
    RecyclerView rvSongToPlData;
    @BindView(R.id.fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;
    @BindView(R.id.iv_song_to_pl_no_pl)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.tv_song_to_pl_no_pl)
    TextView tvSongToPlNoPl;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.ll_ads_container_empty_song)
    LinearLayout llAdsContainerEmptySong;

    private Context context;
    /**
     * Starts empty, so the list shows no rows until showSongs is called.
     */
    private List<Song> songs = new ArrayList<>();
    private SongSelectAdapter adapter;

    private AddSongPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        ButterKnife.bind(this);
        context = this;
        // The empty-state image and text set here are replaced in setupViews.
        ivSongToPlNoPl.setImageResource(R.drawable.ic_no_playlist);
        tvSongToPlNoPl.setText(R.string.no_playlist_yet);

        presenter = new AddSongPresenter(context);
        presenter.attachView(this);
        // setupViews creates the adapter that showSongs uses, so it runs before the presenter
        // receives the intent extras.
        setupViews();
        presenter.handleArguments(getIntent().getExtras());
    }

    private void setupViews() {
        setSupportActionBar(toolbarSongToPl);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyTheme(container);
        // make the toolbar title scroll as a marquee
        try {
            // Reaches the toolbar's private title view by reflection. If the field is missing or
            // blocked, both exceptions are swallowed and the title keeps its default look.
            Field f = toolbarSongToPl.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView textView = (TextView) f.get(toolbarSongToPl);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A marquee only scrolls on a single-line view that is focused and selected, hence the
            // focus and selection calls.
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
            textView.setSingleLine(true);
            textView.setSelected(true);
            // -1 repeats the marquee without end.
            textView.setMarqueeRepeatLimit(-1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
        // This screen only adds songs, so the create-playlist button is hidden and the empty state
        // is reworded for songs.
        fabCreatePlaylist.setVisibility(View.GONE);
        ivSongToPlNoPl.setImageResource(R.drawable.ic_recent_history);
        tvSongToPlNoPl.setText(getString(R.string.no_songs_to_add));
        tvSongToPlNoPl.setTextColor(getResources().getColor(R.color.whiteColor));

        adapter = new SongSelectAdapter(context, songs);
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(context));
        rvSongToPlData.setAdapter(adapter);
    }

    private void updateEmptyView() {
        // Runs after every showSongs. An empty list shows the placeholder and then tries the ad,
        // which may hide the image again.
        if (songs.isEmpty()) {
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
    public void showSongs(List<Song> songs) {
        // A null argument is treated as an empty list, so the empty state still appears.
        if (songs == null)
            songs = new ArrayList<>();
        // Cleared and refilled rather than reassigned, because the adapter holds this same list
        // object.
        this.songs.clear();
        this.songs.addAll(songs);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void setTitle(String title) {
        // Does nothing while there is no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onSongsAdded() {
        // A success toast, then the screen closes through the normal back path.
        ToastUtils.showToast(context, R.string.add_song_to_playlist_successfully);
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_song_to_playlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_done) {
            // Sends the adapter's live selection list, not a copy, and sends it even when nothing
            // is ticked.
            presenter.addSongs(adapter.getSelectedSongs());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        presenter.detachView();
    }

    @Override
    protected void onResumeActive() {
        // Fills the bottom banner container each time this hook runs.
        showBannerAd(llBannerBottom);
    }

    public void showEmptyScreenAd() {
        try {
            // Acts only while ads are enabled and the list is still empty, so a call made after
            // songs arrive does nothing.
            if (AppConfig.adsEnabled && songs.isEmpty()) {
                // The shared ad is moved into the empty-state container only when it has a visible
                // view, and then the placeholder image is hidden in its place. Otherwise the image
                // stays shown.
                if (AdsManager.emptyScreenAd != null && AdsManager.emptyScreenAd.getAdView() != null && AdsManager.emptyScreenAd.getAdView().getVisibility() == View.VISIBLE) {
                    ivSongToPlNoPl.setVisibility(View.GONE);
                    AdsManager.emptyScreenAd.addToContainer(llAdsContainerEmptySong);
                } else {
                    ivSongToPlNoPl.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure while placing the ad is printed and ignored, leaving the empty-state
            // views as updateEmptyView set them.
            e.printStackTrace();
        }
    }
}
