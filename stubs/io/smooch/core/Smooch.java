// Stand-in for the Smooch support-chat SDK (io.smooch.core.Smooch): there is no chat server, so
// init only logs.
package io.smooch.core;

import android.app.Application;
import android.util.Log;

public final class Smooch {
    private Smooch() {
    }

    public static void init(Application application, Settings settings) {
        Log.d("Smooch", "init " + settings.integrationId);
    }
}
