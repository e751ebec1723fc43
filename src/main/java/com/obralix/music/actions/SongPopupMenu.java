/*
 * Shows a per-song context menu as a popup anchored to a view and runs the chosen action. show
 * dismisses any earlier popup and inflates the menu layout. It then positions the popup above or
 * below the anchor through showPopupAt, applies the current theme background and wires each row.
 * Every row dismisses the popup before acting, except the send row when offline. The anchor's tag,
 * a Long, decides which playlist and delete entries appear, and the song's location decides
 * whether tag editing is offered. Actions go to the music player, the pending player, the transfer
 * manager, other activities, or the dialogs from showSongInfo, showTagEditor and confirmDelete.
 */
package com.obralix.music.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.editor.RingtoneEditActivity;
import com.obralix.music.ui.editor.SoundFileChecker;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.obralix.music.ui.tageditor.DialogEditTagSong;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.obralix.music.R;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;

public class SongPopupMenu {

    /**
     * Must be an Activity for show, since showPopupAt casts it to read the display size.
     */
    private final Context context;
    /**
     * Only the play/pause row uses this helper.
     */
    private final PendingSongPlayer actions;
    /**
     * Holds the popup last shown. show dismisses it before building a new one, and every entry
     * dismisses it on click.
     */
    private PopupWindow popupWindow;
    /**
     * One manager per menu, shared by every send started from this menu's popups.
     */
    private SendAnywhereManager sendAnywhere;
    private String label = "";
    /**
     * Used only to show the tag editor dialog.
     */
    private FragmentManager fragmentManager;

    public SongPopupMenu(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.actions = new PendingSongPlayer(context);

        sendAnywhere = new SendAnywhereManager(context);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Computes the anchor's screen rectangle and picks a side using an estimated popup height,
     * because the popup is not measured before it is shown.
     */
    private void showPopupAt(View anchor, View viewLayout) {
        popupWindow = new PopupWindow(
                viewLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Outside touches plus focus let a tap outside or the back key close the popup; the
        // transparent background keeps only the inflated layout visible.
        popupWindow.setOutsideTouchable(true);

        ToastUtils.setTouchModal(popupWindow, false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView ivArrowUp = viewLayout.findViewById(R.id.iv_arrow_up);
        ImageView ivArrowDown = viewLayout.findViewById(R.id.iv_arrow_down);

        // getLocationOnScreen fills x at index 0 and y at index 1, in screen pixels.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + anchor.getWidth();
        anchorRect.bottom = anchorRect.top + anchor.getHeight();
        // The full display height is needed only for the above-the-anchor case, where the offset
        // is measured from the bottom edge.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context)
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        // The popup height is estimated as six times the row dimension; with a 48 px row this is
        // 288 px.
        int popupHeight = 6 * (int) context.getResources().getDimension(R.dimen.popupMenuHeight);
        int arrowMargin = (int) context.getResources().getDimension(R.dimen.popupMenuOffset);

        // Example: anchor top 200, height 40, estimate 288. Since 200 < 328 there is no room
        // above, so the popup goes below with the up arrow.
        if (anchorRect.top < anchor.getHeight() + popupHeight) {
            // show popup below the anchor
            ivArrowDown.setVisibility(View.GONE);
            ivArrowUp.setVisibility(View.VISIBLE);
            // With TOP|RIGHT gravity, x is measured from the right edge and y from the top, so the
            // popup starts arrowMargin above the anchor's bottom edge.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT,
                    anchor.getWidth() / 2,
                    anchorRect.bottom - arrowMargin);
        } else {
            // show popup above the anchor
            ivArrowDown.setVisibility(View.VISIBLE);
            ivArrowUp.setVisibility(View.GONE);
            // With BOTTOM|RIGHT gravity, y is the distance from the screen bottom. For example,
            // height 1920, top 1500 and margin 8 give 412, which puts the popup's bottom edge 8 px
            // below the anchor's top.
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT,
                    anchor.getWidth() / 2,
                    displayMetrics.heightPixels - anchorRect.top - arrowMargin);
        }
    }

    /**
     * The layout is shown first and wired afterwards; the listeners attach to the same view
     * objects, so each row works once it is set. position indexes into songs for the play row.
     */
    public void show(View anchor, final Song song, final int position, final ArrayList<Song> songs) {

        // Only one popup is kept; a new show closes the previous one.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Inflated with no parent, so the root's layout params from the XML are not applied.
        View viewLayout = LayoutInflater.from(context).inflate(R.layout.popup_song_menu, null);

        showPopupAt(anchor, viewLayout);

        ThemeColors currentTheme = ThemeManager.getInstance().getCurrentTheme();
        viewLayout.findViewById(R.id.container).setBackgroundResource(currentTheme.backgroundRes);

        LinearLayout contentPlay = viewLayout.findViewById(R.id.content_play);
        contentPlay.setBackgroundResource(currentTheme.backgroundRes);
        contentPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Hands the whole list and the tapped position to the player.
                MusicPlayer.openQueue(songs,position,true);
            }
        });

        LinearLayout contentAddToQueue = viewLayout.findViewById(R.id.content_add_to_queue);
        contentAddToQueue.setBackgroundResource(currentTheme.backgroundRes);
        contentAddToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Compares cursorId with the current song; a song that is already current is
                // refused with a toast instead of being queued.
                if (MusicPlayer.getCurrentSong().cursorId != song.cursorId) {
                    MusicPlayer.addToQueue(song);
                }else{
                    ToastUtils.showToast(context,R.string.song_playing_cannot_queue);
                }

            }
        });

        LinearLayout contentSetRingtone = viewLayout.findViewById(R.id.content_set_ringtone);
        contentSetRingtone.setBackgroundResource(currentTheme.backgroundRes);
        contentSetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                MusicPlayer.setAsRingtone(song);
            }
        });
        LinearLayout contentEditRingtone = viewLayout.findViewById(R.id.content_edit_ringtone);
        contentEditRingtone.setBackgroundResource(currentTheme.backgroundRes);
        contentEditRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Only formats accepted by the checker open the editor. The song path becomes the
                // intent data, and the target class is set explicitly within this package.
                if (SoundFileChecker.isSupported(song.data)) {
                    Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.data));
                    intent.setClassName(context.getPackageName(), RingtoneEditActivity.class.getName());
                    // From MainActivity the editor starts with request code 1234, so that activity
                    // can receive its result; other contexts start it without one.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startActivityForResult(intent, 1234);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    ToastUtils.showToast(context, R.string.ringtone_format_not_supported);
                }
            }
        });

        LinearLayout contentPlayPause = viewLayout.findViewById(R.id.content_play_pause);
        contentPlayPause.setBackgroundResource(currentTheme.backgroundRes);
        contentPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Routed through the pending player helper instead of calling MusicPlayer
                // directly.
                actions.playWithPermission(song);
            }
        });

        LinearLayout contentShare = viewLayout.findViewById(R.id.content_share);
        contentShare.setBackgroundResource(currentTheme.backgroundRes);
        contentShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ToastUtils.shareSong(context, song);
            }
        });

        LinearLayout contentShareBySendAnywhere = viewLayout.findViewById(R.id.content_share_by_send_anywhere);
        contentShareBySendAnywhere.setBackgroundResource(currentTheme.backgroundRes);
        contentShareBySendAnywhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Offline, the popup stays open and only a toast appears; online, the song file is
                // handed to the shared transfer manager.
                if (UtilsLib.isNetworkConnect(context))
                {
                    popupWindow.dismiss();
                    File file = new File(song.getData());
                    sendAnywhere.sendFile(file);
                }else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.no_connect_internet));
                }

            }
        });

        LinearLayout contentAddToPlaylist = viewLayout.findViewById(R.id.content_add_to_playlist);
        contentAddToPlaylist.setBackgroundResource(currentTheme.backgroundRes);
        // The anchor tag must hold a Long, which the cast unboxes. Tag above 0: the row removes
        // the song from that playlist and delete shows. Tag 0: the row adds to a playlist and
        // delete shows. Tag below 0: the row adds to a playlist and delete is hidden.
        long playlistId = (long) anchor.getTag();

        if (playlistId > 0) {

            TextView tvAddToPlaylist = viewLayout.findViewById(R.id.tv_add_to_playlist);
            ImageButton btnAddPlaylist = viewLayout.findViewById(R.id.btn_add_paylist_names);
            tvAddToPlaylist.setText(R.string.remove_from_playlist);
            btnAddPlaylist.setImageResource(R.drawable.ic_remove_from_playlist);

            contentAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The tag is read again at click time rather than reusing playlistId.
                    MusicPlayer.removeFromPlaylist(song, (long) anchor.getTag());
                }
            });

        } else {
            contentAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(context, SongToPlaylistActivity.class);
                    // The target activity gets the song id under the SONG_ID extra.
                    intent.putExtra("SONG_ID", song.getId());
                    context.startActivity(intent);

                }
            });
        }


         LinearLayout contentAddPodcasts = viewLayout.findViewById(R.id.content_add_to_podcasts);
        contentAddPodcasts.setBackgroundResource(currentTheme.backgroundRes);
        contentAddPodcasts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                MusicPlayer.addToPodcasts(song);
            }
        });


        LinearLayout contentPlayNext = viewLayout.findViewById(R.id.content_play_next);
        contentPlayNext.setBackgroundResource(currentTheme.backgroundRes);
        contentPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Play next is allowed when nothing is playing or a different song is playing; the
                // song currently playing is refused.
                if (!MusicPlayer.isPlaying() || MusicPlayer.getCurrentSong().cursorId != song.cursorId) {
                    MusicPlayer.playNext(song);
                } else {
                    ToastUtils.showToast(context, R.string.song_playing_cannot_play_next);
                }

            }
        });

        LinearLayout contentToDelete = viewLayout.findViewById(R.id.content_delete);
        View separatorDelete = viewLayout.findViewById(R.id.menu_separator_delete);

        contentToDelete.setBackgroundResource(currentTheme.backgroundRes);
        // Same tag rule: negative values hide delete and its separator, while zero and positive
        // values show them.
        if (((long) anchor.getTag()) < 0) {
            contentToDelete.setVisibility(View.GONE);
            separatorDelete.setVisibility(View.GONE);
        } else {
            contentToDelete.setVisibility(View.VISIBLE);
            separatorDelete.setVisibility(View.VISIBLE);
            contentToDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    confirmDelete(song);
                }
            });
        }

        LinearLayout contentEditTagInfo = viewLayout.findViewById(R.id.content_edit_tags_info);
        View separatorEditTagInfo = viewLayout.findViewById(R.id.menu_separator_edit_info);


        // Songs on the SD card get no tag-editor row or separator; the row's background and
        // listener are set only when it is shown.
        if (DocumentUriUtils.isOnSdCard(context, song.getData())) {
            contentEditTagInfo.setVisibility(View.GONE);
            separatorEditTagInfo.setVisibility(View.GONE);
        } else {
            contentEditTagInfo.setVisibility(View.VISIBLE);
            separatorEditTagInfo.setVisibility(View.VISIBLE);
            contentEditTagInfo.setBackgroundResource(currentTheme.backgroundRes);
            contentEditTagInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    showTagEditor(song);
                }
            });
        }


        LinearLayout contentSongInfo = viewLayout.findViewById(R.id.content_song_info);
        contentSongInfo.setBackgroundResource(currentTheme.backgroundRes);
        contentSongInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showSongInfo(context, song);
            }
        });
    }

    /**
     * Static, so it can be called without a menu instance. File size comes from File.length, which
     * gives 0 for a missing file; date and duration use formats read from the context.
     */
    public static void showSongInfo(Context context, Song song) {
        View viewLayout = LayoutInflater.from(context).inflate(R.layout.dialog_song_info, null);

        TextView songTitle = viewLayout.findViewById(R.id.tv_song_name);
        TextView albumTitle = viewLayout.findViewById(R.id.tv_album_name);
        TextView artistTitle = viewLayout.findViewById(R.id.tv_artist_name);
        TextView filePath = viewLayout.findViewById(R.id.tv_file_path);
        TextView fileSize = viewLayout.findViewById(R.id.tv_file_size);
        TextView fileDateModified = viewLayout.findViewById(R.id.tv_date_modified);
        TextView fileDuration = viewLayout.findViewById(R.id.tv_duration);

        songTitle.setText(song.title);
        albumTitle.setText(song.albumName);
        artistTitle.setText(song.artistName);
        filePath.setText(song.data);
        fileSize.setText(DocumentUriUtils.formatFileSize(new File(song.data).length()));
        fileDateModified.setText(DocumentUriUtils.getLastModifiedDate(song.data, DocumentUriUtils.getDateFormat(context)));
        fileDuration.setText(DocumentUriUtils.getDuration(song.data, DocumentUriUtils.getTimeFormat(context)));

        new MaterialDialog.Builder(context)
                .title(R.string.song_info)
                .customView(viewLayout, true)
                .positiveText(R.string.action_ok)
                .show();
    }

    public void showTagEditor(Song song) {
        // The fragment is shown under the tag EditSongTag through the manager given to the
        // constructor.
        DialogEditTagSong.newInstance(song).show(fragmentManager, "EditSongTag");
    }

    /**
     * Asks before deleting. If document permission is needed, the delete is passed to
     * setPendingAction first and then the permission request is made. Neither happens when the
     * context is not a BaseActivity.
     */
    public void confirmDelete(final Song song) {
        // The negative button has no callback, so it only closes the dialog.
        new MaterialDialog.Builder(context)
                .content(R.string.delete_song_confirm)
                .negativeText(R.string.cancel)
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // When no document access is needed, the song is deleted straight away.
                        if (DocumentUriUtils.needsDocumentAccess(context, song)) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).setPendingAction(new SongActionRunner(SongActionRunner.ActionType.DELETE, song));
                                DocumentUriUtils.requestDocumentAccess(context);
                            }
                        } else {
                            MusicPlayer.deleteSong(context, song);
                        }

                    }
                })
                .build()
                .show();
    }
}
