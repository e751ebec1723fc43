/*
 * Screen contract the main presenter uses to report refused storage permission.
 */
package com.obralix.music.ui.main;

import com.obralix.music.ui.base.BaseView;

public interface MainView extends BaseView {

    void showPermissionError();
}
