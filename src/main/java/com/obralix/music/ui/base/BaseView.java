package com.obralix.music.ui.base;

/**
 * Marker for the views a presenter drives.
 */
public interface BaseView {
}
