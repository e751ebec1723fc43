/*
 * Binds the views of a file row to ViewHolder. Title, thumbnail and the more-option button are
 * required. The two text views for date and count are optional and stay null when the layout lacks
 * them. unbind nulls every field and throws if called twice.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class FileMemoryAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FileMemoryAdapter.ViewHolder target;

    public FileMemoryAdapter$ViewHolder_ViewBinding(FileMemoryAdapter.ViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
        // Optional lookups leave the field null when the id is absent, which is why ViewHolder
        // checks these two for null before use.
        target.timeCreate = Utils.findOptionalViewAsType(source, R.id.tv_item_size_count, "field 'timeCreate'", TextView.class);
        target.itemSizeCount = Utils.findOptionalViewAsType(source, R.id.tv_item_size_count_number, "field 'itemSizeCount'", TextView.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        target.moreOption = Utils.findRequiredViewAsType(source, R.id.more_option, "field 'moreOption'", ImageView.class);
    }

    @Override
    public void unbind() {
        FileMemoryAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.timeCreate = null;
        target.itemSizeCount = null;
        target.thumbnail = null;
        target.moreOption = null;
    }
}
