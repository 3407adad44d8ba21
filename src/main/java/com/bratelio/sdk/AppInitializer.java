package com.bratelio.sdk;

import android.app.Application;

final class AppInitializer {

    /**
     * Called by BratelioInitProvider at application startup.
     */
    static void init(Application application) {
        BrateLio.init(application);
    }
}
