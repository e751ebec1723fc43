// Stand-in for Firebase's com.google.firebase.events.Subscriber (not served here): where handlers
// subscribe to the events of a type, run on the given executor.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
