/*
 * Builds and shows a floating menu of actions for one media item next to the view that was tapped.
 * show inflates the menu layout, places it above or below the anchor through positionPopup, themes
 * each row and wires it to dismiss the popup and pass the item with a MenuAction to
 * MediaItemActions. The favorites, folder exclusion, rename and delete rows are shown or hidden by
 * the item's type and state. The context must be an Activity, because positioning reads that
 * Activity's window manager.
 */
package com.obralix.music.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.settings.LanguageContextHelper;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.R;

/**
 * Shows the popup menu of actions for a media item
 */

public class SongMenuPopup {

    private final Context context;
    private final MediaItemActions actions;
    /**
     * The single open popup, replaced on each show; click handlers dismiss whichever popup this
     * field holds when they run.
     */
    private PopupWindow popup;

    public SongMenuPopup(Context context) {
        this.context = context;
        actions = new MediaItemActions(context);
    }

    private void positionPopup(View view, View popupview) {
        // Focusable and touchable outside, so a tap elsewhere can close it.
        popup = new PopupWindow(popupview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x000000));
        ImageView arrowup = (ImageView) popupview.findViewById(R.id.arrow_up);
        ImageView arrowdown = (ImageView) popupview.findViewById(R.id.arrow_down);

        // The anchor's screen position and size are turned into a rect for the placement check
        // below.
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        Rect location = new Rect();
        location.left = loc[0];
        location.top = loc[1];
        location.right = location.left + view.getWidth();
        location.bottom = location.top + view.getHeight();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int padding = (int) context.getResources().getDimension(R.dimen.menu_popup_padding);

        // The popup height is estimated as nine row heights. Worked case: rows of 48 px give 432,
        // and an anchor at top 300 that is 60 tall gives 300 < 492, so the popup opens below the
        // anchor with the up arrow.
        int popupHeight = 9 * (int) context.getResources().getDimension(R.dimen.menu_popup_height);
        if (location.top < popupHeight + view.getHeight()) {
            arrowdown.setVisibility(View.GONE);
            arrowup.setVisibility(View.VISIBLE);
            // With TOP gravity the y offset counts down from the screen top, so the popup's top
            // edge sits at the anchor's bottom, raised by the padding. The x offset moves it in
            // from the right edge by half the anchor width.
            popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, view.getWidth() / 2, location.bottom - padding);
        } else {
            arrowdown.setVisibility(View.VISIBLE);
            arrowup.setVisibility(View.GONE);
            // With BOTTOM gravity the y offset counts up from the screen bottom, so screen height
            // minus anchor top puts the popup's bottom edge at the anchor's top, lowered by the
            // padding.
            popup.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, view.getWidth() / 2, displaymetrics.heightPixels - location.top - padding);
        }

    }

    public void show(View view, final Object item) {

        // Closes any popup still open so that only one is on screen.
        if (popup != null)
            popup.dismiss();
        View popupview = LayoutInflater.from(context).inflate(R.layout.popup_list, null);

        // The popup is already showing once this returns, so the rows are themed and wired while
        // it is visible.
        positionPopup(view, popupview);

        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();

        View container = popupview.findViewById(R.id.container);
        container.setBackgroundResource(colors.backgroundRes);

        LinearLayout play = (LinearLayout) popupview.findViewById(R.id.play_container);
        play.setBackgroundResource(colors.backgroundRes);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                actions.performAction(item, MenuAction.PLAY);
            }
        });

        LinearLayout shuffle = (LinearLayout) popupview.findViewById(R.id.shuffle_container);
        shuffle.setBackgroundResource(colors.backgroundRes);
        shuffle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                actions.performAction(item, MenuAction.SHUFFLE_ALL);
            }
        });

        LinearLayout playNext = (LinearLayout) popupview.findViewById(R.id.play_next);
        playNext.setBackgroundResource(colors.backgroundRes);
        playNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                actions.performAction(item, MenuAction.PLAY_NEXT);

            }
        });

        LinearLayout addToQueue = (LinearLayout) popupview.findViewById(R.id.add_to_queue);
        addToQueue.setBackgroundResource(colors.backgroundRes);
        addToQueue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                actions.performAction(item, MenuAction.ADD_TO_QUEUE);
            }
        });

        LinearLayout share = (LinearLayout) popupview.findViewById(R.id.share);
        share.setBackgroundResource(colors.backgroundRes);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                actions.performAction(item, MenuAction.SHARE);
            }
        });

        LinearLayout addToPlaylist = (LinearLayout) popupview.findViewById(R.id.add_to_playlist);
        addToPlaylist.setBackgroundResource(colors.backgroundRes);
        addToPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                actions.performAction(item, MenuAction.ADD_TO_PLAY_LIST);
            }
        });

        LinearLayout addToFavorites = (LinearLayout) popupview.findViewById(R.id.add_to_favorites);
        View separate = popupview.findViewById(R.id.separate_favorite);
        addToFavorites.setBackgroundResource(colors.backgroundRes);
        // Only a Playlist flagged as favorite counts here; the same flag also hides the rename row
        // below.
        boolean isFavorite = item instanceof Playlist && ((Playlist) item).getFavorite();
        if (!isFavorite) {
            addToFavorites.setVisibility(View.VISIBLE);
            separate.setVisibility(View.VISIBLE);
            addToFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    actions.performAction(item, MenuAction.ADD_TO_FAVORITES);
                }
            });
        } else {
            addToFavorites.setVisibility(View.GONE);
            separate.setVisibility(View.GONE);
        }

        LinearLayout excludeBtn = (LinearLayout) popupview.findViewById(R.id.exclude_folder);
        View separateExclude = popupview.findViewById(R.id.separate_exclude);
        TextView textView = (TextView) popupview.findViewById(R.id.exclude_text);
        ImageButton imgExclude = (ImageButton) popupview.findViewById(R.id.img_exclude);
        excludeBtn.setBackgroundResource(colors.backgroundRes);
        if (item instanceof Folder) {
            excludeBtn.setVisibility(View.VISIBLE);
            separateExclude.setVisibility(View.VISIBLE);
            // The exclusion state is read from the database when the menu opens. An excluded
            // folder is offered show, any other folder is offered exclude.
            final boolean isExclude = DataManager.getInstance().getGreenDAOHelper().isExcludeFolder(((Folder) item).getId());
            if (isExclude) {
                imgExclude.setImageResource(R.drawable.ic_visibility_24dp);
                textView.setText(R.string.show_folder);
                excludeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        final Folder folder = (Folder) item;
                        // The folder's path is passed to MediaScanHelper, the database flag is
                        // cleared, and a change is posted before the toast; the hide branch below
                        // does the same with the flag set.
                        MediaScanHelper.showFolder(context, folder.getPath());
                        DataManager.getInstance().getGreenDAOHelper().excludeFolder(folder, false);
                        MediaItemActions.postChanged(folder, false);
                        Context localizedContext = LanguageContextHelper.getLocalizedContext(context);
                        ToastUtils.showToast(context, "'" + folder.getName() + "' " + localizedContext.getString(R.string.show_folder_success));
                    }
                });
            } else {
                imgExclude.setImageResource(R.drawable.ic_unsee_24dp);
                textView.setText(R.string.exclude_folder);
                excludeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        final Folder folder = (Folder) item;
                        MediaScanHelper.hideFolder(context, folder.getPath());
                        DataManager.getInstance().getGreenDAOHelper().excludeFolder(folder, true);
                        MediaItemActions.postChanged(folder, false);
                        Context localizedContext = LanguageContextHelper.getLocalizedContext(context);
                        ToastUtils.showToast(context, "'" + folder.getName() + "' " + localizedContext.getString(R.string.exclude_folder_success));
                    }
                });
            }
        } else {
            separateExclude.setVisibility(View.GONE);
            excludeBtn.setVisibility(View.GONE);
        }

        LinearLayout rename = (LinearLayout) popupview.findViewById(R.id.rename);
        rename.setBackgroundResource(colors.backgroundRes);
        // && binds tighter than ||, so rename appears when the item is not a favorite and is
        // either not a playlist or a playlist with an id of zero or more.
        View separateRename = popupview.findViewById(R.id.separate_rename);

        // Hide the rename option for the favorites playlist and playlists with a negative id
        if (!isFavorite && (item instanceof Playlist && ((Playlist) item).getId() >= 0 || !(item instanceof Playlist))) {
            rename.setVisibility(View.VISIBLE);
            separateRename.setVisibility(View.VISIBLE);
            rename.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popup.dismiss();

                    if (item instanceof Folder) {
                        Folder folder = (Folder) item;
                        // Compared without regard to case against the SendAnywhere folder at the
                        // root of external storage; that folder gets a message instead of a
                        // rename.
                        if (folder.getPath().equalsIgnoreCase(Environment.getExternalStorageDirectory().toString() + "/SendAnywhere")) {
                            ToastUtils.showToast(context, R.string.rename_failed_folder);
                            return;
                        }
                    }
                    actions.performAction(item, MenuAction.RENAME);
                }
            });
        } else {
            rename.setVisibility(View.GONE);
            separateRename.setVisibility(View.GONE);
        }

        // Unlike rename, a favorite playlist keeps its delete row as long as its id is not
        // negative.
        LinearLayout delete = (LinearLayout) popupview.findViewById(R.id.delete);
        delete.setBackgroundResource(colors.backgroundRes);

        // Hide the delete option for playlists with a negative id
        if (!(item instanceof Playlist) || ((Playlist) item).getId() >= 0) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }

        // The listener is set even when the row is hidden; a GONE view receives no clicks.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                actions.performAction(item, MenuAction.DELETE);
            }
        });
    }
}
