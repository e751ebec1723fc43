/*
 * Shows playlists in a RecyclerView as two sections, each under a header row. The first section is
 * the leading run of favorite or negative-id playlists, and the second holds the rest.
 * getItemViewType recomputes the shared favoriteSectionSize from the list on each call. Row
 * binding and the header titles use that field to turn adapter positions into list indexes and
 * counts. The list is held by reference, so the owner's edits appear once it notifies the adapter.
 * Row clicks and the overflow button are passed to the listener.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.pservices.loader.FavoriteSongsLoader;
import com.obralix.music.pservices.loader.RecentSongsLoader;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.R;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<Playlist> playlists;
    private PlaylistActionListener listener;
    /**
     * One more than the number of leading auto playlists, which is also the adapter position of
     * the second header.
     */
    private int favoriteSectionSize = 0;

    public PlaylistAdapter(Context context, List<Playlist> playlists, PlaylistActionListener listener) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Type 1 is a playlist row; any other type, which getItemViewType gives as 0, inflates a
        // header.
        if (viewType == 1)
            return new PlaylistAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false));
        else
            return new PlaylistAdapter.HViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist_header, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Counting starts at 1 so the result lands on the second header's position. For ids [-3,
        // -2, -1, A, B] with A and B ordinary, the loop stops at A with 4. Positions 0 and 4 are
        // then headers, and 1–3 and 5–6 are rows. The count stops at the first ordinary playlist,
        // so an auto playlist after it is treated as ordinary.
        favoriteSectionSize = 1;
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getFavorite() || playlists.get(i).getId() < 0) {
                favoriteSectionSize++;
            } else {
                break;
            }
        }
        if (position == 0 || position == favoriteSectionSize) {
            return 0;
        } else {
            return 1;
        }
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Adds the two header rows to the playlist count, so 5 playlists give 7 items; an empty
        // list shows nothing, not even the headers.
        return playlists.size() > 0 ? (playlists.size() + 2) : 0;
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_playlist_art)
        ImageView ivPlaylistArt;
        @BindView(R.id.tv_playlist_name)
        TextView tvPlaylistName;
        @BindView(R.id.tv_playlist_info)
        TextView tvPlaylistInfo;
        @BindView(R.id.ib_item_playlist_more)
        ImageButton ibItemPlaylistMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void resetViews() {
            tvPlaylistName.setText("");
            tvPlaylistInfo.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            Playlist playlist;
            // Rows after the second header skip both headers and earlier rows skip one. With
            // favoriteSectionSize 4, position 5 maps to index 3 and position 3 to index 2.
            if (position > (favoriteSectionSize)) {
                playlist = playlists.get(position - 2);
            } else {
                playlist = playlists.get(position - 1);
            }
            int totalSongs;
            // For the negative ids the count is fetched from the loaders or the history table on
            // every bind; other playlists count their shown songs.
            if (playlist.getId() == -3) {
                // Favorites
                totalSongs = FavoriteSongsLoader.getSongs(context).size();
            } else if (playlist.getId() == -2) {
                // Recent
                totalSongs = RecentSongsLoader.getSongs(context).size();
            } else if (playlist.getId() == -1) {
                // History
                totalSongs = (int) DataManager.getInstance().getGreenDAOHelper().getSongCountInHistory();

            } else {
                totalSongs = playlist.getSongShowInPlaylist().size();
            }

            String playlistInfo = totalSongs + " ";
            // Zero and one both take the singular label.
            if (totalSongs <= 1) {
                playlistInfo += context.getString(R.string.label_song);
            } else {
                playlistInfo += context.getString(R.string.label_songs);
            }

            // When getSongAvatar() is null, an empty string is passed in place of its data.
            ToastUtils.loadImage(context, playlist.getSongAvatar() != null ? playlist.getSongAvatar().data : "", R.drawable.ic_playlist_default, ivPlaylistArt);
            tvPlaylistName.setText(playlist.getShowedPlaylistName());
            tvPlaylistInfo.setText(playlistInfo);

            // The lambdas capture this bind's playlist and position, so each rebind replaces both
            // listeners.
            ibItemPlaylistMore.setOnClickListener(view -> onMoreClicked(playlist, position, view));
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (listener != null) {
                        listener.openPlaylist(playlist);
                    }
                }
            });
        }

        private void onMoreClicked(Playlist playlist, int position, View view) {
            if (listener != null) {
                listener.showPopupMenu(view, playlist, position);
            }
        }
    }

    public class HViewHolder extends BaseViewHolder {

        @BindView(R.id.title)
        TextView tvTitle;

        public HViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void resetViews() {
            tvTitle.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // Position 0 is the auto header and counts favoriteSectionSize - 1; the other header
            // counts size - favoriteSectionSize + 1. For 5 playlists with favoriteSectionSize 4
            // that gives 3 and 2.
            if (position == 0)
                tvTitle.setText(context.getString(R.string.header_auto_playlists) + " (" + (favoriteSectionSize - 1) + ")");
            else
                tvTitle.setText(context.getString(R.string.header_my_playlists) + " (" + (playlists.size() - favoriteSectionSize + 1) + ")");
        }
    }
}
