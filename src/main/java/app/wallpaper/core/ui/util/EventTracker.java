/*
 * Keeps one shared tracker whose logEvent turns an event type and wallpaper id into a debug line
 * through ToastHelper.
 */
package app.wallpaper.core.ui.util;

import app.util.ToastHelper;

/**
 * Stand-in for the analytics service, which is not part of this app: it only logs each event.
 * Types: 1 download, 2 preview, 3 share, 4 favourite.
 */
public final class EventTracker {

    public static final EventTracker instance = new EventTracker();

    private EventTracker() {
    }

    public void logEvent(int type, long id) {
        // For example, logEvent(3, 115) logs "event 3 for wallpaper 115".
        ToastHelper.Companion.logDebug("event " + type + " for wallpaper " + id);
    }
}
