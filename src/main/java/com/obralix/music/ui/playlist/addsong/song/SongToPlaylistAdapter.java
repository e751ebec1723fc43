/*
 * Shows the caller's playlist list as rows with a checkbox, and keeps the ids of ticked playlists
 * in selectedIds, which the activity reads when the user confirms. The list is the caller's own
 * instance, so changes the caller makes appear after a notify. One playlist id can be excluded:
 * its checkbox is disabled, and tapping its row only shows a toast. Every tap toggles an id and
 * calls notifyDataSetChanged, so each visible row rebinds and redraws its check state from
 * selectedIds rather than from the checkbox itself.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.R;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Not copied; the activity refills this same list.
     */
    private List<Playlist> playlists;

    /**
     * Ids of ticked playlists in the order they were ticked; each row's check state is derived
     * from this list on every bind.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * -1 means no playlist is excluded; the constructor overwrites this default.
     */
    private long excludedPlaylistId = -1;

    public SongToPlaylistAdapter(Context context, List<Playlist> playlists, long excludedPlaylistId) {
        this.context = context;
        this.playlists = playlists;
        this.excludedPlaylistId = excludedPlaylistId;
    }

    /**
     * viewType is ignored because every row uses the same layout; inflating with attachToRoot
     * false leaves attaching the view to RecyclerView.
     */
    public BaseViewHolder createPlaylistHolder(ViewGroup group, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_song_to_playlist, group, false);

        return new ViewHolder(itemView);
    }

    public void bindPlaylistHolder(BaseViewHolder holder, int position) {
        // bind reads the playlist at this position from the shared list.
        holder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaylistHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        bindPlaylistHolder((BaseViewHolder) holder, position);
    }

    /**
     * Bind viewholder implementing findViewById
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_to_pl_avatar)
        ImageView ivItemSongToPlAvatar;
        @BindView(R.id.tv_item_song_to_pl_name)
        TextView tvItemSongToPlName;
        @BindView(R.id.cb_item_playlist_selected)
        CheckBox cbItemPlaylistSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void resetViews() {
            tvItemSongToPlName.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // The position must be valid in the current list, so any change to the list must be
            // followed by a notify before the next bind.
            final Playlist playlist = playlists.get(position);
            ivItemSongToPlAvatar.setImageResource(R.drawable.ic_playlist_default);
            tvItemSongToPlName.setText(playlist.getShowedPlaylistName());

            // The checked state is set on every bind because views are recycled across rows.
            if (selectedIds.contains(playlist.getId())) {
                cbItemPlaylistSelected.setChecked(true);
            } else {
                cbItemPlaylistSelected.setChecked(false);
            }

            // The checkbox is disabled only when an exclusion is set and it matches this row.
            if (excludedPlaylistId != -1
                    && excludedPlaylistId == playlist.getId()) {

                cbItemPlaylistSelected.setEnabled(false);
            } else {
                cbItemPlaylistSelected.setEnabled(true);
            }

            // Listeners are set again on each bind so they capture the playlist this recycled row
            // now shows.
            cbItemPlaylistSelected.setOnClickListener(v -> onCheckboxClick(playlist, v));

            // Tapping anywhere on the row toggles the selection the same way as the checkbox.
            itemView.setOnClickListener(v -> onRowClick(playlist, v));
        }

        private void onCheckboxClick(Playlist playlist, View v) {
            if (excludedPlaylistId != -1
                    && excludedPlaylistId == playlist.getId()) {
                ToastUtils.showToast(context, R.string.same_playlist_not_allowed);
                return;
            }

            // Toggle: a ticked id is removed and an unticked one is added; for example, [3]
            // becomes [3, 5] after tapping playlist 5, then [5] after tapping playlist 3.
            if (selectedIds.contains(playlist.getId())) {
                selectedIds.remove(playlist.getId());
            } else {
                selectedIds.add(playlist.getId());
            }

            // The full refresh redraws every visible row, not just the one tapped.
            notifyDataSetChanged();
        }

        private void onRowClick(Playlist playlist, View v) {
            if (excludedPlaylistId != -1
                    && excludedPlaylistId == playlist.getId()) {
                ToastUtils.showToast(context, R.string.same_playlist_not_allowed);
                return;
            }

            if (selectedIds.contains(playlist.getId())) {
                selectedIds.remove(playlist.getId());
            } else {
                selectedIds.add(playlist.getId());
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public List<Long> getSelectedIds() {
        // Returns the live list, so later taps change what a caller already holds.
        return selectedIds;
    }
}
