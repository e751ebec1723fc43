/*
 * Shows a list of songs in a RecyclerView, one row per song, and reports taps back through a
 * SongClickListener. The adapter keeps the caller's list by reference, so the owner changes it in
 * place and then calls notifyDataSetChanged. onBindViewHolder hands each row to the holder's bind,
 * which fills in title, artist, duration and art and picks a play-state icon by comparing the row
 * with MusicPlayer's current song. Whether a listener was given decides the row layout, whether
 * the overflow button takes space and whether taps do anything.
 */
package com.obralix.music.ui.songs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context              context;
    private List<Song>           songs;
    /**
     * May be null; null selects the small row layout, collapses the overflow button and turns
     * every tap into a no-op.
     */
    private SongClickListener    listener;
    /**
     * Attached as the overflow button's view tag just before the song menu opens; stays 0 until
     * setTag is called.
     */
    private long                 tag = 0;
    
    public SongAdapter(Context context, List<Song> songs, SongClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }
    
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindHolder(holder, position);
    }
    
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; the layout depends only on the listener: item_song_small without
        // one and item_song with one.
        View      view   = LayoutInflater.from(context).inflate(listener == null ? R.layout.item_song_small : R.layout.item_song, parent, false);
        return new ViewHolder(view);
    }
    
    public void setTag(long tag) {
        this.tag = tag;
    }
    
    public void bindHolder(BaseViewHolder baseHolder, int position) {
        baseHolder.bind(position);
    }
    
    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count follows any in-place change the owner
        // makes.
        return this.songs.size();
    }
    
    
    /*
        -----------------------------------------------------------------------------------------
        ViewHolder class
         */
    public class ViewHolder extends BaseViewHolder {
        
        @BindView(R.id.ivItemSongVisualization)
        ImageView ivItemSongVisualization;
        
        @BindView(R.id.ivItemNormal)
        ImageView ivItemNormal;
        
        @BindView(R.id.ivItemSongAvatar)
        ImageView ivItemSongAvatar;
        
        @BindView(R.id.tvItemSongTitle)
        TextView tvItemSongTitle;
        
        @BindView(R.id.tvItemSongArtist)
        TextView tvItemSongArtist;
        
        @BindView(R.id.ibItemSongMore)
        ImageButton ibItemSongMore;
        
        @BindView(R.id.tvItemSongDuration)
        TextView tvItemSongDuration;
        
        @BindView(R.id.rlSong)
        RelativeLayout rlSong;
        
        /**
         * Minimum gap between accepted row taps. lastClickTime belongs to each holder, so taps on
         * two different rows do not hold each other back.
         */
        private final long clickIntervalMs = 400L;
        private long lastClickTime = 0L;
        
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            if (listener == null) {
                // Zero width collapses the overflow button without removing it, because the
                // binding requires the view to exist in the layout.
                ibItemSongMore.getLayoutParams().width = 0;
            }
        }
        
        @Override
        protected void resetViews() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
            ivItemNormal.setImageResource(R.drawable.ic_item_music);
        }
        
        @Override
        public void bind(int position) {
            super.bind(position);
            final Song song     = songs.get(position);
            String     songPath = song.getData();
            
            //Icon album
            ToastUtils.loadSongArt(context, songPath, ivItemSongAvatar);
            
            //Get title and artist of song
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            tvItemSongDuration.setText(MusicUtils.formatDuration(song.getDuration()));
            
            // Set on every bind because holders are recycled between positions.
            ivItemNormal.setImageResource(R.drawable.ic_item_music);
            //Check position song
            if (MusicPlayer.isPlaying() && MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.raw.visualizer_animation)
                        .into(ivItemSongVisualization);
                
            } else if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                DebugLog.loge("Pause : " + song.getTitle());
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setImageResource(R.drawable.ic_visualizer);
            } else {
                ivItemSongVisualization.setVisibility(View.GONE);
                ivItemNormal.setVisibility(View.VISIBLE);
            }
            
            // Listeners are replaced on each bind so that the captured song and position match the
            // row's current item.
            ibItemSongMore.setOnClickListener(v -> onMoreClicked(song, position, v));
            itemView.setOnClickListener(view -> onItemClicked(song, position, view));
            
        }
        
        private void onMoreClicked(Song song, int position, View view) {
            if (listener != null) {
                // The adapter's tag travels on the clicked view, so the menu side can read it from
                // there.
                view.setTag(tag);
                listener.showSongMenu(view, song, position);
            }
        }
        
        private void onItemClicked(Song song, int position, View view) {
            // Prevent click rapidly
            long now = System.currentTimeMillis();
            // Worked case: taps at 1000 ms and 1300 ms are 300 ms apart, under 400, so the second
            // is dropped and lastClickTime stays 1000. A tap at 1450 ms is then 450 ms after the
            // last accepted tap and goes through.
            if (now - lastClickTime < clickIntervalMs) {
                return;
            }
            // The time is recorded even when there is no listener, so the throttle applies either
            // way.
            lastClickTime = now;
            if (listener != null) {
                listener.onSongClicked(song, position);
            }
        }
    }
}
