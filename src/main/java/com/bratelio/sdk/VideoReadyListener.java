package com.bratelio.sdk;

/**
 * May be called on a network thread, so implementations post UI work to their own thread.
 */
interface VideoReadyListener {
    /**
     * Notifies whenever a video is ready
     */
    void onReady();
}
