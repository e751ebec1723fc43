package com.obralix.music.ui.exclude;

import com.obralix.music.ui.base.BaseFragment;

/**
 * Base of the two folder lists of the exclude screen (excluded folders and the other folders).
 */
public abstract class ExcludeBaseFragment extends BaseFragment {
}
