/*
 * Shows the player's queue as one row per song and starts that song when its row is tapped. The
 * adapter reads a list held by reference, which the owner can swap through updateSongs. Each
 * ViewHolder fills its row from that list by position and asks MusicPlayer whether the row's song
 * is the current one and whether it is playing. The now-playing marker therefore follows player
 * state only when rows are rebound.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ToastUtils;

import java.util.List;

public class PlayingAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * Not copied: getItemCount and bind read whatever list the owner last passed in.
     */
    private List<Song> songs;

    public PlayingAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    public void updateSongs(List<Song> songs) {
        this.songs = songs;
        // Redraws every row, which also re-evaluates the now-playing marker on each one.
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playing_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All filling happens in the holder, through bind on the shared base class.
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
        @BindView(R.id.ivItemSongPlaying)
        ImageView ivItemSongPlaying;
        @BindView(R.id.tvItemSongDuration)
        TextView tvItemSongDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void resetViews() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);
            final Song song = songs.get(pos);

            tvItemSongTitle.setText(song.title);
            tvItemSongArtist.setText(song.artistName);
            ToastUtils.loadSongArt(context, song.data, ivItemSongAvatar);

            // The current song is matched by its data value rather than by queue position, so if
            // the same data appears twice in the queue, both rows show the marker.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                ivItemSongPlaying.setVisibility(View.VISIBLE);
                // A playing song gets the animated resource loaded through Glide, and a paused one
                // gets the still icon.
                if (MusicPlayer.isPlaying()) {
                    Glide.with(context)
                            .load(R.raw.playing_animation)
                            .into(ivItemSongPlaying);
                } else {
                    ivItemSongPlaying.setImageResource(R.drawable.ic_now_playing);
                }
            } else {
                ivItemSongPlaying.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a recycled row always plays the song it
            // now shows.
            itemView.setOnClickListener(v -> playSong(song, v));
        }

        private void playSong(Song song, View v) {
            MusicPlayer.playSong(song);
        }

    }

}
