// Stand-in for the Amplitude analytics SDK (com.amplitude.api.Amplitude): hands out the one
// default client. Nothing is sent anywhere.
package com.amplitude.api;

public final class Amplitude {
    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    private Amplitude() {
    }

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}
