/*
 * Shows every drawable in AppConstants.backgroundResIds as a two-column grid of images, each row
 * bound to its array position. A tap saves that id through PreferenceHelper.setBackgroundColor,
 * posts it, then pops the back stack.
 */
package com.obralix.music.ui.wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.events.SettingEventType;
import com.obralix.music.events.SettingMessageEvent;
import com.obralix.music.utils.AppConstants;

import org.greenrobot.eventbus.EventBus;

/**
 * The player's backgrounds to choose from. A tap keeps the choice in the settings, posts it as
 * SettingMessageEvent(BACKGROUND_CHANGED, resId) and closes the chooser.
 */
public class WallpaperFragment extends Fragment {

    public static WallpaperFragment newInstance() {
        return new WallpaperFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be the RecyclerView itself, or this cast fails.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_wallpaper, container, false);
        view.setLayoutManager(new GridLayoutManager(getContext(), 2));
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated item,
                // whose root must be an ImageView for the bind cast.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_wallpaper, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageResource(AppConstants.backgroundResIds[position]);
                // The listener is reset on each bind, so a recycled row picks the drawable at its
                // current position.
                holder.itemView.setOnClickListener(v -> choose(AppConstants.backgroundResIds[position]));
            }

            @Override
            public int getItemCount() {
                return AppConstants.backgroundResIds.length;
            }
        });
        return view;
    }

    private void choose(int resId) {
        // Saved before posting, so a subscriber reading the settings sees the new value.
        PreferenceHelper.setBackgroundColor(getContext(), resId);
        EventBus.getDefault().post(new SettingMessageEvent(SettingEventType.BACKGROUND_CHANGED, resId));
        getFragmentManager().popBackStack();
    }
}
