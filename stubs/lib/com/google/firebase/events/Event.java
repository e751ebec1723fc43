// Stand-in for Firebase's com.google.firebase.events.Event (not served here): an event of a type with
// its payload.
package com.google.firebase.events;

public class Event<T> {
    private final T payload;

    public Event(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }
}
