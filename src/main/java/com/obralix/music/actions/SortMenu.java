/*
 * Builds a popup from R.menu.menu_sort, hides the field items a list kind does not offer, and
 * pre-checks the stored field and direction. On a click it changes only one of the two values,
 * keeps the other as stored, saves both and posts the sort event.
 */
package com.obralix.music.actions;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Sort popup of a list. kind "SONG" sorts songs by name, album, artist, duration or date, "ALBUM"
 * sorts albums by name or artist, "PLAYLIST" sorts playlists by name; each ascending or
 * descending. The choice is stored in the settings and the list's sort event is posted.
 */
public class SortMenu {
    // menu items in SongSort order
    private static final int[] FIELD_ITEMS = {R.id.sort_by_name, R.id.sort_by_album, R.id.sort_by_artist,
            R.id.sort_by_duration, R.id.sort_by_date};

    private final Context context;

    public SortMenu(Context context) {
        this.context = context;
    }

    public void show(View anchor, String kind) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.inflate(R.menu.menu_sort);
        Menu menu = popup.getMenu();
        for (SongSort sort : SongSort.values()) {
            // Indexes FIELD_ITEMS by ordinal, so a SongSort constant without a matching entry in
            // that array would throw ArrayIndexOutOfBoundsException here.
            menu.findItem(FIELD_ITEMS[sort.ordinal()]).setVisible(isOffered(kind, sort));
        }
        // in a single-choice group setChecked marks the item whatever the argument
        menu.findItem(FIELD_ITEMS[getSort(kind).ordinal()]).setChecked(true);
        menu.findItem(isAscending(kind) ? R.id.sort_ascending : R.id.sort_descending).setChecked(true);
        popup.setOnMenuItemClickListener(item -> onItemSelected(kind, item.getItemId()));
        popup.show();
    }

    /**
     * Any kind other than "ALBUM" or "PLAYLIST", null included, is treated as songs and offers
     * every field.
     */
    private static boolean isOffered(String kind, SongSort sort) {
        if ("ALBUM".equals(kind)) return sort == SongSort.NAME || sort == SongSort.ARTIST;
        if ("PLAYLIST".equals(kind)) return sort == SongSort.NAME;
        return true;
    }

    private SongSort getSort(String kind) {
        if ("ALBUM".equals(kind)) return PreferenceHelper.getAlbumSortType(context);
        // Playlists always show NAME as checked; the stored playlist sort type is not read here.
        if ("PLAYLIST".equals(kind)) return SongSort.NAME;
        return PreferenceHelper.getSongSortType(context);
    }

    private boolean isAscending(String kind) {
        if ("ALBUM".equals(kind)) return PreferenceHelper.getAlbumSortOrder(context);
        if ("PLAYLIST".equals(kind)) return PreferenceHelper.getPlaylistSortOrder(context);
        return PreferenceHelper.getSongSortOrder(context);
    }

    /**
     * A click changes either the field or the direction and keeps the other as stored. Example:
     * stored ARTIST ascending, a click on descending saves ARTIST descending. Returning true marks
     * the click as handled.
     */
    private boolean onItemSelected(String kind, int itemId) {
        SongSort sort = getSort(kind);
        boolean ascending = isAscending(kind);
        if (itemId == R.id.sort_ascending || itemId == R.id.sort_descending) {
            ascending = itemId == R.id.sort_ascending;
        } else {
            // An id that matches no field item leaves the stored field unchanged.
            for (SongSort s : SongSort.values()) {
                if (FIELD_ITEMS[s.ordinal()] == itemId) sort = s;
            }
        }
        EventType event;
        if ("ALBUM".equals(kind)) {
            PreferenceHelper.setAlbumSortType(context, sort);
            PreferenceHelper.setAlbumSortOrder(context, ascending);
            event = EventType.ALBUM_SORT;
        } else if ("PLAYLIST".equals(kind)) {
            // Playlists store the fixed value "name" whatever field was clicked, since only NAME
            // is offered for them.
            PreferenceHelper.setPlaylistSortType(context, "name");
            PreferenceHelper.setPlaylistSortOrder(context, ascending);
            event = EventType.PLAYLIST_SORT;
        } else {
            PreferenceHelper.setSongSortType(context, sort);
            PreferenceHelper.setSongSortOrder(context, ascending);
            event = EventType.SONG_SORT;
        }
        // The event carries only its type; receivers read the new choice back from the settings.
        EventBus.getDefault().post(new MessageEvent(event));
        return true;
    }
}
