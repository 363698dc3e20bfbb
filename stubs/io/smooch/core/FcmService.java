// Stand-in for the Smooch support-chat SDK (io.smooch.core.FcmService): hands a push message on
// to the chat. Only messages the chat sent itself (those carrying "smoochNotification") would be
// shown; with no chat server there are none, so they are only logged.
package io.smooch.core;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FcmService {
    private FcmService() {
    }

    public static void triggerSmoochNotification(Map<String, String> data, Context context) {
        if (data != null && data.containsKey("smoochNotification")) {
            Log.d("Smooch", "chat push: " + data);
        }
    }
}
