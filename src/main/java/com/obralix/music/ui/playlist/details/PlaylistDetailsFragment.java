/*
 * Shows the songs of one playlist, chosen by the id given to newInstance, and offers play-all,
 * save-as-copy, sorting, song menus and adding songs. onCreate reads the id, onCreateView binds
 * views and attaches a new presenter, and onViewCreated runs refreshAdapter, which asks the
 * presenter to load the playlist. The presenter answers through showPlaylist, which refills the
 * shared songs list in place and switches the empty view. The ids -1, -2 and -3 are history,
 * recently added and favorites; their songs come from their own sources, and they hide the add
 * button. When the list is empty and ads are enabled, a native ad may fill the empty view.
 */
package com.obralix.music.ui.playlist.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.actions.SortMenu;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.loader.FavoriteSongsLoader;
import com.obralix.music.pservices.loader.RecentSongsLoader;
import com.obralix.music.ui.base.SongListFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.obralix.music.ui.songs.SongAdapter;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.ToastUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDetailsFragment extends SongListFragment implements PlaylistDetailsView {
  @BindView(R.id.tv_pl_detail_title) TextView tvPlDetailTitle;
  @BindView(R.id.rv_pl_detail) RecyclerView rvPlDetail;
  @BindView(R.id.swipe_refresh_pl_detail) SwipeRefreshLayout swipeRefreshPlDetail;
  @BindView(R.id.iv_pl_detail_no_song) ImageView ivPlDetailNoSong;
  @BindView(R.id.iv_pl_more) ImageView ivPlMore;
  @BindView(R.id.tv_pl_detail_no_song) TextView tvPlDetailNoSong;
  @BindView(R.id.iv_pl_detail_add) ImageView ivPlDetailAdd;
  @BindView(R.id.ll_ads_container_empty_pl_detail) LinearLayout llAdsContainerEmptyPlDetail;

  private Unbinder butterKnifeUnbinder;
  private PlaylistDetailsPresenter presenter;
  private GreenDAOHelper dataHelper;
  private Context context;
  private long playlistId;
  /**
   * Set by showPlaylist and used as the default text in the save-as dialog; it is null until the
   * first playlist arrives.
   */
  private String playlistTitle;
  /**
   * One list object shared with the adapter, the player queue and the song menu. showPlaylist
   * clears and refills it rather than replacing it, so the adapter keeps seeing the current songs.
   */
  private ArrayList<Song> songs = new ArrayList<>();
  /**
   * The popup from showPopupAt, kept so the row handlers can dismiss it and so a new popup can
   * replace an open one.
   */
  private PopupWindow popupMenu;

  private MaterialDialog renameDialog;
  private SortMenu sortMenu;
  private SongPopupMenu songContextMenu;

  /**
   * The id is stored under the key that onCreate reads, so the fragment must be made here;
   * onCreate fails when there are no arguments.
   */
  public static PlaylistDetailsFragment newInstance(long playlistId) {
    Bundle args = new Bundle();
    args.putLong("playlistId", playlistId);
    PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
    playlistId = getArguments().getLong("playlistId");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
    butterKnifeUnbinder = ButterKnife.bind(this, layout);
    // The presenter is dropped with each view (onDestroyView), so each view gets a new one.
    presenter = new PlaylistDetailsPresenter(context);
    presenter.attachView(this);

    sortMenu = new SortMenu(context);

    dataHelper = DataManager.getInstance().getGreenDAOHelper();

    ivPlDetailNoSong.setImageResource(R.drawable.ic_recent_history);
    tvPlDetailNoSong.setText(R.string.no_songs_in_playlist);
    return layout;
  }

  @OnClick(R.id.iv_pl_detail_sort)
  void sortListSong(View view) {
    sortMenu.show(view, "SONG");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshAdapter();
  }

  /**
   * Each call builds a new adapter over the same songs list, tags it with the playlist id and
   * starts a load whose result arrives in showPlaylist.
   */
  public void refreshAdapter() {
    adapter = new SongAdapter(context, songs, this);
    adapter.setTag(playlistId);
    rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
    rvPlDetail.setAdapter(adapter);

    presenter.loadPlaylist(playlistId);

    // A pull to refresh reloads the playlist; showPlaylist stops the spinner.
    swipeRefreshPlDetail.setOnRefreshListener(this::refreshPlaylist);

    // History, recently added and favorite lists cannot take added songs
    if (playlistId == -1L || playlistId == -2L || playlistId == -3L) {
      ivPlDetailAdd.setVisibility(View.GONE);
    }
  }

  private void refreshPlaylist() {
    presenter.loadPlaylist(playlistId);
  }

  /**
   * Only one dialog shows at a time: a call while it is open does nothing. The input is prefilled
   * with the copy_of string, a space and the current title. autoDismiss is off, so a rejected name
   * leaves the dialog open for another try.
   */
  private void showRenameDialog() {
    if (renameDialog != null && renameDialog.isShowing()) {
      return;
    }
    String title = context.getString(R.string.copy_of);
    String text = playlistTitle;
    // input
    renameDialog = new MaterialDialog.Builder(context)
        .title(R.string.create_playlist)
        .cancelable(false)
        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        .input(context.getString(R.string.playlist_name), title + " " + text, (dialog, input) -> onRenameInputChanged(dialog, input))
        .negativeText(R.string.cancel)
        .onNegative((dialog, action) -> onRenameCancelled(dialog, action))
        .positiveText(R.string.add)
        .autoDismiss(false)
        .onPositive((dialog, action) -> onRenameConfirmed(dialog, action))
        .build();

    renameDialog.show();
  }

  private void onRenameCancelled(MaterialDialog dialog, DialogAction action) {
    UtilsLib.hideKeyboard(context, dialog.getInputEditText());
    dialog.dismiss();
  }

  /**
   * The trimmed name must be non-empty and unused. Either failure shows a toast and keeps the
   * dialog open; only a valid name creates the playlist and dismisses the dialog.
   */
  private void onRenameConfirmed(MaterialDialog dialog, DialogAction action) {
    String newPlaylistName = dialog.getInputEditText().getText().toString().trim();
    if (newPlaylistName.isEmpty()) {
      ToastUtils.showToast(context, R.string.enter_valid_playlist_name);
      return;
    }
    if (presenter.isPlaylistNameExists(newPlaylistName)) {
      ToastUtils.showToast(context, R.string.playlist_exists);
      return;
    }
    presenter.createPlaylist(newPlaylistName);

    dialog.dismiss();
  }

  private static void onRenameInputChanged(MaterialDialog dialog, CharSequence input) {
  }

  /**
   * An open popup is dismissed before a new one is inflated and shown at the more button, and both
   * rows get the current theme's background.
   */
  @SuppressLint("RestrictedApi")
  private void showPopupMenu() {
    if (popupMenu != null) {
      popupMenu.dismiss();
    }
    View popupView = LayoutInflater.from(context).inflate(R.layout.popup_playlist_detail, null);
    showPopupAt(ivPlMore, popupView);
    final ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();

    //play all
    popupView.findViewById(R.id.ll_pl_pu_play_next).setBackgroundResource(themeColors.backgroundRes);
    popupView.findViewById(R.id.ll_pl_pu_play_next).setOnClickListener(view -> onPlayAllClicked(view));


    popupView.findViewById(R.id.ll_pl_pu_queue).setBackgroundResource(themeColors.backgroundRes);
    popupView.findViewById(R.id.ll_pl_pu_queue).setOnClickListener(view -> onRenameClicked(view));

  }

  /**
   * popupMenu is set here because this runs only from the popup's row. Playback covers the whole
   * shown list from the first song.
   */
  private void onPlayAllClicked(View view) {
    popupMenu.dismiss();
    MusicPlayer.openQueue(songs, 0, true);
  }


  private void onRenameClicked(View view) {
    popupMenu.dismiss();
    showRenameDialog();
  }

  /**
   * Needs context to be an Activity to read the display height. The popup opens below the anchor
   * when the space above it is less than four popup rows plus the anchor's height, and above it
   * otherwise. Its x is half the anchor's width in from the right edge.
   */
  private void showPopupAt(View anchor, View view) {
    popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupMenu.setOutsideTouchable(true);
    popupMenu.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    //calculate offset
    int location[] = new int[2];
    anchor.getLocationOnScreen(location);

    Rect anchorRect = new Rect();
    anchorRect.left = location[0];
    anchorRect.top = location[1];
    anchorRect.right = anchorRect.left + anchor.getWidth();
    anchorRect.bottom = anchorRect.top + anchor.getHeight();

    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // The cast applies to the dimension before the multiply, so a 48.5px row height gives 48 * 4 =
    // 192.
    int offsetVertical = (int) context.getResources().getDimension(R.dimen.popupMenuHeight) * 4;
    int offsetHorizontal = (int) context.getResources().getDimension(R.dimen.popupMenuOffset);
    // Example with 192 and a 48px anchor: an anchor whose top is at 200 takes the first branch and
    // hangs the popup from its bottom. An anchor at 1000 on a 1920px screen takes the second
    // branch, where y is 920 minus the offset, measured from the screen bottom, so the popup ends
    // just above the anchor.
    if (anchorRect.top < offsetVertical + anchor.getHeight()) {
      popupMenu.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, anchor.getWidth() / 2, anchorRect.bottom - offsetHorizontal);
    } else {
      popupMenu.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, anchor.getWidth() / 2, displayMetrics.heightPixels - anchorRect.top - offsetHorizontal);
    }
  }

  /**
   * Showing the empty view also runs onBecameVisible, so an ad can be placed into the container
   * that just became visible.
   */
  private void setEmptyViewVisible(boolean visible) {
    if (visible) {
      tvPlDetailNoSong.setVisibility(View.VISIBLE);
      ivPlDetailNoSong.setVisibility(View.VISIBLE);
      llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
      onBecameVisible();
    } else {
      tvPlDetailNoSong.setVisibility(View.GONE);
      ivPlDetailNoSong.setVisibility(View.GONE);
      llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
    }
  }

  @Override
  public void onBecameVisible() {
    super.onBecameVisible();
    try {
      // If the view count of Playlist Details > 0: no need show ads
      if (AppConfig.adsEnabled && songs.isEmpty() && getUserVisibleHint()) {
        if(AdsManager.nativeAd != null && AdsManager.nativeAd.getAdView() != null && AdsManager.nativeAd.getAdView().getVisibility() == View.VISIBLE) {
          // Show native ad in the empty view container
          ivPlDetailNoSong.setVisibility(View.GONE);
          AdsManager.nativeAd.addToContainer(llAdsContainerEmptyPlDetail);
        }
        else {
          ivPlDetailNoSong.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void showPlaylist(Playlist playlist) {
    if (swipeRefreshPlDetail.isRefreshing()) {
      swipeRefreshPlDetail.setRefreshing(false);
    }

    if (playlist != null) {
      playlistTitle = playlist.getShowedPlaylistName();
      tvPlDetailTitle.setText(playlist.getShowedPlaylistName());

      songs.clear();
      List<Song> newList;
      if (playlist.getId() == -1L) {
        newList = DataManager.getInstance().getGreenDAOHelper().getSongListInHistory(PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context));
      } else if (playlist.getId() == -2L) {
        newList = RecentSongsLoader.getSongs(context);
        sortSongs(newList, PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context));
      } else if (playlist.getId() == -3L) {
        newList = FavoriteSongsLoader.getSongs(context);
        sortSongs(newList, PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context));
      } else {
        newList = dataHelper.getSongListOfPlaylist(playlist.getId(), PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context));
      }
      newList = newList == null ? new ArrayList<>() : newList;
      songs.addAll(newList);
      adapter.notifyDataSetChanged();
    }
    if (songs.isEmpty()) {
      setEmptyViewVisible(true);
    } else {
      setEmptyViewVisible(false);
    }
  }

  /**
   * Sorts in place. Collections.sort is stable, so songs that compare equal keep their loaded
   * order.
   */
  private void sortSongs(List<Song> songs, SongSort sort, boolean isAscending) {
    Collections.sort(songs, (s1, s2) -> compareSongs(sort, isAscending, s1, s2));
  }

  /**
   * res holds the field difference, negated for ascending order, and its sign is flipped again on
   * return. Example for NAME ascending with titles a and b: compareTo is negative, negation makes
   * it positive, and the result is -1, so a comes first. Mapping to -1, 0 or 1 keeps a large long
   * difference from being cut to a wrong int. A sort type not handled here gives 0 for every pair.
   */
  private static int compareSongs(SongSort sort, boolean isAscending, Song song1, Song song2) {
    long res = 0;
    if (sort == SongSort.NAME) {
      res = song1.title.compareTo(song2.title);
    } else if (sort == SongSort.ALBUM) {
      res = song1.albumName.compareTo(song2.albumName);
    } else if (sort == SongSort.ARTIST) {
      res = song1.artistName.compareTo(song2.artistName);
    } else if (sort == SongSort.DURATION) {
      res = song1.duration - song2.duration;
    } else if (sort == SongSort.DATE_MODIFIED) {
      res = song1.dateModified - song2.dateModified;
    }
    if (isAscending) {
      res = -res;
    }
    return res > 0 ? -1 : res < 0 ? 1 : 0;
  }

  @Override
  public void onPlaylistDeleted() {
    ToastUtils.showToast(context, R.string.playlist_saved);

    onBack();
  }

  /***************** Song ---------------------*/
  @Override
  public void onSongClicked(Song song, int position) {
    // The queue is the whole shown list, with play starting at the clicked position, which must be
    // a valid index into songs.
    MusicPlayer.openQueue(songs, position, true);
  }

  @Override
  public void showSongMenu(View anchor, Song song, int position) {
    // The song menu is created once and reused, and each show gets the current songs list.
    if (songContextMenu == null) {
      songContextMenu = new SongPopupMenu(context, getChildFragmentManager());
    }
    songContextMenu.show(anchor, song, position, songs);
  }

  /**
   * Both back paths show the main activity's create-playlist button again, so the host activity
   * must be a MainActivity.
   */
  @OnClick(R.id.iv_pl_detail_back)
  void onBack() {
    getBaseActivity().onBackPressed();
    ((MainActivity) getBaseActivity()).fabCreatePlaylist.setVisibility(View.VISIBLE);
  }


  @Override
  protected boolean handleBackPressed() {
    ((MainActivity) getBaseActivity()).fabCreatePlaylist.setVisibility(View.VISIBLE);
    return super.handleBackPressed();
  }

  @OnClick(R.id.iv_pl_detail_add)
  void onAddSongToPlaylist() {
    // The add button is hidden for the three virtual lists, so the id passed on here belongs to a
    // stored playlist.
    Intent addSongToPlaylistIntent = new Intent(context, PlaylistAddSongActivity.class);
    addSongToPlaylistIntent.putExtra("PLAYLIST_ID", playlistId);
    context.startActivity(addSongToPlaylistIntent);
  }

  @OnClick(R.id.iv_pl_more)
  void onShowAlbumContextMenu() {
    showPopupMenu();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    butterKnifeUnbinder.unbind();
    presenter.detachView();
    // The save-as dialog's window must not outlive the activity.
    if (renameDialog != null) renameDialog.dismiss();
  }

  @OnClick(R.id.fake_view_click)
  void fakeClick() {
  }
}
