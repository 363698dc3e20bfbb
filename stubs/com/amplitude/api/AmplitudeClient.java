// Stand-in for the Amplitude analytics SDK client (com.amplitude.api.AmplitudeClient): keeps
// nothing and sends nothing; each call is written to the debug log.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {
    private static final String TAG = "Amplitude";

    /**
     * The API key is ignored here, while Amplitude's client needs a non-empty key to initialize
     * and upload events.
     */
    public AmplitudeClient initialize(Context context, String apiKey) {
        Log.d(TAG, "initialize");
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public AmplitudeClient setUserId(String userId) {
        Log.d(TAG, "user " + userId);
        return this;
    }

    public AmplitudeClient regenerateDeviceId() {
        Log.d(TAG, "new device id");
        return this;
    }

    public void identify(Identify identify) {
        Log.d(TAG, "identify " + identify);
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.d(TAG, "event " + eventType + " " + eventProperties);
    }

    public void logRevenueV2(Revenue revenue) {
        Log.d(TAG, "revenue " + revenue);
    }
}
