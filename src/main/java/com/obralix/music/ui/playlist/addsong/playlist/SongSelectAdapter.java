/*
 * Shows a list of songs with a tick per row and keeps the set of ticked songs for the screen that
 * owns it. Rows read the owner's list by position. Tapping either the row or its checkbox toggles
 * that song in selectedSongs and redraws every row, and bind shows the tick image only for songs
 * in the selection. getSelectedSongs returns the live selection list itself.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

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
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SongSelectAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Song> songs;
    /**
     * Membership goes through List.contains and remove, so it follows Song.equals. It keeps the
     * order of selection, and because a toggle removes a song that is already present, it never
     * holds the same song twice.
     */
    private List<Song> selectedSongs = new ArrayList<>();

    public SongSelectAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    public List<Song> getSelectedSongs() {
        // A live list, so a caller that changes it also changes which rows show a tick on the next
        // redraw.
        return selectedSongs;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_song_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.ivItemSongAvatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tvItemSongTitle)
        TextView tvItemSongTitle;
        @BindView(R.id.tvItemSongArtist)
        TextView tvItemSongArtist;
        @BindView(R.id.cbItemSongSelected)
        CheckBox cbItemSongSelected;
        @BindView(R.id.ivSongSelected)
        ImageView ivSongSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void resetViews() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            final Song song = songs.get(position);
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            ToastUtils.loadSongArt(context, song.getData(), ivItemSongAvatar);
            // The tick image is worked out again from the selection on every bind, so a recycled
            // row never keeps another song's tick.
            if (selectedSongs.contains(song))
                ivSongSelected.setVisibility(View.VISIBLE);
            else
                ivSongSelected.setVisibility(View.GONE);

            // Both listeners are replaced on each bind, so they toggle the song this row now
            // shows.
            cbItemSongSelected.setOnClickListener((view -> {
                toggleFromCheckBox(song, view);
            }));
            itemView.setOnClickListener(v -> toggleFromItem(song, v));
        }

        private void toggleFromCheckBox(Song song, View view) {
            // A selected song is removed and any other is appended: tapping A, then B, then A
            // again leaves [B].
            if (selectedSongs.contains(song)) {
                selectedSongs.remove(song);
            } else {
                selectedSongs.add(song);
            }
            // Redraws all rows rather than just this one, so every tick image is worked out again.
            SongSelectAdapter.this.notifyDataSetChanged();
        }

        private void toggleFromItem(Song song, View view) {
            // The same toggle as the checkbox path, reached by tapping the row itself.
            if (selectedSongs.contains(song)) {
                selectedSongs.remove(song);
            } else {
                selectedSongs.add(song);
            }
            SongSelectAdapter.this.notifyDataSetChanged();
        }
    }
}
