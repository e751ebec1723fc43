package com.obralix.music.events;

/**
 * EventBus message: a type plus the item it is about (a deleted song's path, an album, a playlist id).
 */
public class MessageEvent {
    private final EventType type;
    private Object data;
    private String path;
    private long playlistId;

    public MessageEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }
}
