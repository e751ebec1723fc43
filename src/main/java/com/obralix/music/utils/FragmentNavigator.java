/*
 * Both entry points build an add or a replace transaction and share one commit step; the tag names
 * both the fragment and its back stack entry.
 */
package com.obralix.music.utils;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a fragment into a container, optionally on the back stack, under a tag.
 */
public class FragmentNavigator {

    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, @IdRes int containerId) {
        commit(fragmentManager.beginTransaction().add(containerId, fragment, tag), addToBackStack, tag);
    }

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, @IdRes int containerId) {
        commit(fragmentManager.beginTransaction().replace(containerId, fragment, tag), addToBackStack, tag);
    }

    private static void commit(FragmentTransaction transaction, boolean addToBackStack, String tag) {
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit schedules the transaction on the main thread and throws if the host has already
        // saved its state.
        transaction.commit();
    }
}
