/*
 * A process-wide singleton that relays each event to the registered listeners in order of
 * registration, synchronously on the caller's thread.
 */
package com.garsazo.zda.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the client helpers' events on to the application's listeners: 1001-1005 log-in, 1011-1013
 * properties, 1031-1039 attributes.
 */
public class ZdaEventsManager {
    private static ZdaEventsManager ourInstance = new ZdaEventsManager();

    public interface Listener {
        void onEvent(int event, Object data);
    }

    /**
     * Copy-on-write, so listeners may be added or removed while an event is being delivered; such
     * changes apply from the next event.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ZdaEventsManager() {
    }

    public static ZdaEventsManager getInstance() {
        return ourInstance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void onEvent(int event) {
        // Events without data reach listeners with null.
        onEvent(event, null);
    }

    public void onEvent(int event, Object data) {
        for (Listener listener : listeners) {
            listener.onEvent(event, data);
        }
    }
}
