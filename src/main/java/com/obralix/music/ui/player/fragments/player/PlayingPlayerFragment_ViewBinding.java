/*
 * Fills PlayingPlayerFragment's two view fields from the inflated layout after the base class
 * binds its own, and nulls them again on unbind.
 */
package com.obralix.music.ui.player.fragments.player;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.CircleImageView;

public class PlayingPlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PlayingPlayerFragment fragment;

    public PlayingPlayerFragment_ViewBinding(PlayingPlayerFragment fragment, View source) {
        super(fragment, source);
        this.fragment = fragment;

        // findRequiredViewAsType fails if the view is missing or of another type, naming the field
        // in its message.
        fragment.ivSongAvatar = Utils.findRequiredViewAsType(source, R.id.ivSongAvatar, "field 'ivSongAvatar'", CircleImageView.class);
        fragment.llAdsContainerEmpty = Utils.findRequiredViewAsType(source, R.id.llAdsContainerEmpty, "field 'llAdsContainerEmpty'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PlayingPlayerFragment fragment = this.fragment;
        // A second unbind throws, because the first drops the fragment reference.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        fragment.ivSongAvatar = null;
        fragment.llAdsContainerEmpty = null;

        // Base bindings are cleared only after this class's own fields.
        super.unbind();
    }
}
