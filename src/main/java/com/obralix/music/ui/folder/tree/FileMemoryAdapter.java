/*
 * Adapts a list of FileInfo entries to a RecyclerView with two row kinds. Entries carrying a Song
 * get a song row; all others get a plain file row. Each holder reads its entry from the shared
 * files list in bind(position). File rows report clicks to a FileItemListener and song rows to a
 * SongClickListener. Song rows also show MusicPlayer's playing or paused state as it stands at
 * bind time.
 */
package com.obralix.music.ui.folder.tree;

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
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.songs.SongClickListener;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.utility.DebugLog;

import java.io.File;
import java.util.List;

public class FileMemoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * Held by reference. setFiles swaps the reference and redraws every row.
     */
    private List<FileInfo> files;
    private FileItemListener fileListener;
    private SongClickListener songListener;

    public FileMemoryAdapter(Context context, List<FileInfo> list, FileItemListener fileListener, SongClickListener songListener) {
        this.context = context;
        this.files = list;
        this.songListener = songListener;
        this.fileListener = fileListener;
    }

    public void setFiles(List<FileInfo> fileInfoList) {
        this.files = fileInfoList;
        notifyDataSetChanged();
    }

    /**
     * Type 1 is a library song. Type 0 covers everything else, including directories and files
     * with no song attached.
     */
    @Override
    public int getItemViewType(int position) {
        if (files.get(position).song != null) {
            return 1;
        }

        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song_folder, parent, false));
        } else {
            View vItem = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
            return new ViewHolder(vItem);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder reads its own data from files, so only the position is passed.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_title)
        TextView title;
        @BindView(R.id.tv_item_size_count)
        TextView timeCreate;
        @BindView(R.id.tv_item_size_count_number)
        TextView itemSizeCount;
        @BindView(R.id.thumbnail)
        ImageView thumbnail;
        @BindView(R.id.more_option)
        ImageView moreOption;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void resetViews() {
            title.setText("");

            // Null checks are needed because these optional views may be absent from the layout.
            if (timeCreate != null) {
                timeCreate.setText("");
            }

            if (itemSizeCount != null) {
                itemSizeCount.setText("");
            }
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            FileInfo fileInfo = files.get(position);
            String path = fileInfo.getPath();

            title.setText(fileInfo.getName());

            // A row shows the folder icon if the entry is flagged as a directory or the file
            // system reports one. Otherwise the audio icon is used only for paths recognised as
            // audio.
            if (fileInfo.isDirectory || new File(fileInfo.getPath()).isDirectory()) {
                Glide.with(context).load(R.drawable.ic_folder).into(thumbnail);
            } else {
                if (DocumentUriUtils.isAudioFile(path)) {
                    Glide.with(context).load(R.drawable.ic_audio_file).into(thumbnail);
                }
            }

            if (timeCreate != null) {
                // This view shows the file's last-modified date, formatted with the context's date
                // format.
                timeCreate.setText(DocumentUriUtils.getLastModifiedDate(path, DocumentUriUtils.getDateFormat(context)));
            }

            // Listeners are replaced on every bind and capture this bind's entry and position, so
            // a recycled row reports the entry it currently shows.
            moreOption.setOnClickListener(view -> onMoreClick(fileInfo, position, view));
            itemView.setOnClickListener(view -> onItemClick(fileInfo, position, view));
        }

        private void onMoreClick(FileInfo file, int position, View view) {
            if (fileListener != null) {
                fileListener.onFileMoreClick(view, file, position);
            }
        }

        private void onItemClick(FileInfo file, int position, View view) {
            if (fileListener != null) {
                fileListener.onFileClick(view, file, position);
            }
        }
    }

    public class SongViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_normal)
        ImageView ivItemNormal;
        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.rl_song)
        RelativeLayout rlSong;

        public SongViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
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

            // Never null here, because type 1 is chosen only when the entry has a song.
            final Song song = files.get(position).song;
            String artUrl = song.getData();

            ToastUtils.loadSongArt(context, artUrl, ivItemSongAvatar);
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            tvItemSongDuration.setText(MusicUtils.formatDuration(song.getDuration()));
            ivItemNormal.setImageResource(R.drawable.ic_item_music);

            // There are three states, matched by cursorId. The playing current song gets the
            // animated visualizer. The current song while paused gets the static visualizer icon.
            // Any other song gets the normal music icon.
            if (MusicPlayer.isPlaying() && MusicPlayer.getCurrentSong().cursorId == song.cursorId) {// playing
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.raw.visualizer_animation).into(ivItemSongVisualization);
            } else if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {// paused
                DebugLog.loge("Pause : " + song.getTitle());
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setImageResource(R.drawable.ic_visualizer);
            } else {// not current
                ivItemSongVisualization.setVisibility(View.GONE);
                ivItemNormal.setVisibility(View.VISIBLE);
            }

            ibItemSongMore.setOnClickListener(view -> onMoreClick(song, position, view));
            itemView.setOnClickListener(view -> onItemClick(song, position, view));
        }

        private void onMoreClick(Song song, int position, View view) {
            if (songListener != null) {
                view.setTag(-1L);
                songListener.showSongMenu(view, song, position);
            }
        }

        private void onItemClick(Song song, int position, View view) {
            if (songListener != null) {
                // The position passed is the adapter position, which counts folder rows as well.
                songListener.onSongClicked(song, position);
            }
        }
    }
}
