package com.obralix.music.events;

/**
 * EventBus message about a changed setting; params carry the new value(s).
 */
public class SettingMessageEvent {
    private final SettingEventType type;
    private final Object[] params;

    public SettingMessageEvent(SettingEventType type, Object... params) {
        this.type = type;
        this.params = params;
    }

    public SettingEventType getType() {
        return type;
    }

    public Object[] getParams() {
        return params;
    }
}
