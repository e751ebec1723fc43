/*
 * Turns a list of albums into RecyclerView rows, using a list or a grid row layout. The layout is
 * picked from gridMode at the moment each holder is created, and each bind fills the row's art and
 * texts and attaches click listeners. Row taps and taps on the more button go to the
 * AlbumListener, which opens the details or shows the album menu. Row count follows the albums
 * list the adapter was given, so whoever owns that list must notify the adapter after changing it.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.R;
import com.obralix.music.data.models.Album;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.ToastUtils;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Album> albums;

    private AlbumListener listener;
    /**
     * gridMode is only read when a holder is created, so changing it affects rows inflated after
     * that change.
     */
    private boolean gridMode = false;

    public AlbumAdapter(Context context, List<Album> albums, AlbumListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Picks the grid or the list row layout from gridMode at inflation time.
        return new ViewHolder(LayoutInflater.from(context).inflate(gridMode ? R.layout.item_album_grid_new : R.layout.item_album_new, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        // All binding happens in the holder, which reads albums.get(position).
        baseViewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemAlbumArt;

        @Nullable
        @BindView(R.id.tv_song_count)
        TextView tvSongCount;

        @BindView(R.id.tv_item_album_name)
        TextView tvItemAlbumName;

        @BindView(R.id.tv_item_album_info)
        TextView tvItemAlbumInfo;

        @Nullable
        @BindView(R.id.ib_item_album_more)
        ImageButton ibItemAlbumMore;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void resetViews() {
            // Song count resets to "0" only when the layout has that view.
            tvItemAlbumName.setText("");
            tvItemAlbumInfo.setText("");
            if (tvSongCount != null) tvSongCount.setText("0");
        }

        @Override
        public void bind(int position) {
            Album album = albums.get(position);

            // Loads the album art, falling back to the gray default artwork resource.
            ToastUtils.loadImage(context, album.getAlbumArtUri(), R.drawable.default_artwork_gray, ivItemAlbumArt);

            tvItemAlbumName.setText(String.valueOf(album.getAlbumName()));
            tvItemAlbumInfo.setText(String.valueOf(album.getAlbumInfo()));
            if (tvSongCount != null)
                tvSongCount.setText(String.valueOf(album.getNoOfTracks()));

            // A fresh listener is set on every bind, so a recycled row opens the album it now
            // shows instead of the one it showed earlier.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (listener != null)
                        listener.openAlbumDetails(album);
                }
            });

            if (ibItemAlbumMore != null) {
                // The listener captures the position at bind time, and the null check covers
                // layouts without a more button.
                ibItemAlbumMore.setOnClickListener(v -> {
                    if (listener != null) listener.showAlbumMenu(v, album, position);
                });
            }
        }
    }
}
