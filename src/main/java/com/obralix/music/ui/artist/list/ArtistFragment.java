/*
 * onCreateView wires the list to the adapter, registers for EventBus and starts the first load.
 * Each load disposes the one before it, groups the songs into artists off the main thread, then on
 * the main thread refills the artists list the adapter reads. A SONG_LIST_CHANGED event reloads,
 * and onDestroyView unregisters and disposes any running load. The artist menu popup is created on
 * the first tap and reused after that.
 */
package com.obralix.music.ui.artist.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralix.music.R;
import com.obralix.music.actions.LibraryGrouper;
import com.obralix.music.actions.SongMenuPopup;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Artist;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BaseFragment;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Artists tab: the artists LibraryGrouper groups from the library's songs, with their album and
 * song counts; a row opens the artist menu.
 */
public class ArtistFragment extends BaseFragment {

    /**
     * The adapter reads this same list; only showArtists changes it, and it does so on the main
     * thread.
     */
    private final List<Artist> artists = new ArrayList<>();
    private final RecyclerView.Adapter<RowHolder> adapter = new ArtistAdapter();
    private SongMenuPopup artistMenu;
    /**
     * The running load, if any; it is disposed before a new load starts and when the view is
     * destroyed.
     */
    private Disposable loading;

    public static ArtistFragment newInstance() {
        return new ArtistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist, container, false);
        RecyclerView rvArtists = view.findViewById(R.id.rv_artists);
        rvArtists.setLayoutManager(new LinearLayoutManager(getContext()));
        rvArtists.setAdapter(adapter);
        EventBus.getDefault().register(this);
        loadArtists();
        return view;
    }

    private void loadArtists() {
        // Disposing first means only the latest load can reach showArtists, so an older result
        // cannot overwrite a newer one.
        if (loading != null) {
            loading.dispose();
        }
        // defer runs the song list read at subscription, on the io thread, rather than on the main
        // thread while the chain is built.
        loading = Observable.defer(() -> LibraryGrouper.getArtists(DataManager.getInstance().getGreenDAOHelper().getSongList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showArtists, e -> DebugLog.loge(e));
    }

    private void showArtists(List<Artist> list) {
        // The list is refilled in place because the adapter holds this same list instance.
        artists.clear();
        artists.addAll(list);
        adapter.notifyDataSetChanged();
    }

    // A finished scan changes the library.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event.getType() == EventType.SONG_LIST_CHANGED) {
            loadArtists();
        }
    }

    private void showArtistMenu(View anchor, Artist artist) {
        // Built on the first tap, then reused with a new anchor and artist each time.
        if (artistMenu == null) {
            artistMenu = new SongMenuPopup(getActivity());
        }
        artistMenu.show(anchor, artist);
    }

    @Override
    public void onDestroyView() {
        // This matches the registration in onCreateView, so each new view registers exactly once.
        EventBus.getDefault().unregister(this);
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvCounts;

        RowHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_artist_name);
            tvCounts = itemView.findViewById(R.id.tv_artist_counts);
        }
    }

    private class ArtistAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            Artist artist = artists.get(position);
            holder.tvName.setText(artist.getArtistName());
            // artist_counts gets the album count and then the track count as its format arguments.
            holder.tvCounts.setText(holder.itemView.getContext().getString(R.string.artist_counts,
                    artist.getNoOfAlbums(), artist.getNoOfTracks()));
            // Set on every bind because a recycled holder may now show a different artist.
            holder.itemView.setOnClickListener(v -> showArtistMenu(v, artist));
        }

        @Override
        public int getItemCount() {
            return artists.size();
        }
    }
}
