package com.obralix.music.ui.base;

/**
 * Holds the attached view between attachView and detachView; getView is null when none is attached.
 */
public class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
