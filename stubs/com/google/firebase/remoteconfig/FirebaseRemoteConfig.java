// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): no
// config server is reachable, so the values are the in-app defaults, read from an XML resource
// (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>) through the default FirebaseApp's
// context (the app must have called FirebaseApp.initializeApp, as with the real library). fetch
// succeeds with nothing new and activate reports that nothing changed.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    /** Replaces the defaults with the entries of the given XML resource. */
    public void setDefaults(int resourceId) {
        Map<String, String> read = new ConcurrentHashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("entry".equals(parser.getName())) key = null;
                else if ("key".equals(parser.getName())) key = parser.nextText().trim();
                else if ("value".equals(parser.getName()) && key != null) read.put(key, parser.nextText().trim());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad remote config defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(read);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** As in the real library: "1", "true", "t", "yes", "y", "on" (any case) are true; a missing key is false. */
    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && value.toLowerCase().matches("1|true|t|yes|y|on");
    }
}
