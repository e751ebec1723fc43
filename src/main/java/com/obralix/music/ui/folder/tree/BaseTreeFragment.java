package com.obralix.music.ui.folder.tree;

import com.obralix.music.ui.base.BaseFragment;

/**
 * A folder-tree page: back goes up the tree first (onBackPressed), then as in any fragment.
 */
public abstract class BaseTreeFragment extends BaseFragment {
    protected FileMemoryAdapter adapter;

    // Refreshes the empty-folder state; subclasses add what they show there.
    public void updateEmptyState() {
    }

    // True when the tree handled back itself.
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    protected boolean handleBackPressed() {
        return onBackPressed() || super.handleBackPressed();
    }
}
