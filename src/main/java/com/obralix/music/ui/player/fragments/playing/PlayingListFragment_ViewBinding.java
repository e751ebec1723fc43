/*
 * Binds the fragment's queue list view by id after the base binding has done its own lookups. On
 * unbind it clears that field before handing over to the base unbind.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PlayingListFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PlayingListFragment target;

    public PlayingListFragment_ViewBinding(PlayingListFragment target, View source) {
        super(target, source);
        this.target = target;

        target.rvPlayingSongs = Utils.findRequiredViewAsType(source, R.id.rvPlayingSongs, "field 'rvPlayingSongs'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PlayingListFragment target = this.target;
        // A repeated unbind throws here, before the base class is reached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvPlayingSongs = null;

        super.unbind();
    }
}
