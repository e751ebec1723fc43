/*
 * The kinds of setting-change message. The only kind here is a changed background.
 */
package com.obralix.music.events;

public enum SettingEventType {
    BACKGROUND_CHANGED
}
