/*
 * Lazily creates one shared instance, whose database helper stays null until init has been called;
 * getGreenDAOHelper returns whatever init last set.
 */
package com.obralix.music.data;

import android.content.Context;

import com.obralix.music.data.local.dao.GreenDAOHelper;

/**
 * Holds the app's one database helper.
 */
public class DataManager {

    private static DataManager instance;
    private GreenDAOHelper greenDAOHelper;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so the helper outlives any activity that calls init.
        greenDAOHelper = new GreenDAOHelper(context.getApplicationContext());
    }

    public GreenDAOHelper getGreenDAOHelper() {
        return greenDAOHelper;
    }
}
