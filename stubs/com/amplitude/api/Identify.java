// Stand-in for the Amplitude analytics SDK (com.amplitude.api.Identify): collects the user
// properties to set.
package com.amplitude.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class Identify {
    private final Map<String, String> properties = new LinkedHashMap<>();

    public Identify set(String property, String value) {
        properties.put(property, value);
        return this;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
