// Stand-in for Realm Java's legacy SyncConfiguration (io.realm): there is no Realm Object Server,
// so it opens an in-memory store of its own, keyed by its URL, like any other configuration. A
// user whose session has expired can't build one.
package io.realm;

public class SyncConfiguration extends RealmConfiguration {
    private final String url;

    private SyncConfiguration(String url) {
        super(url);
        this.url = url;
    }

    @Override
    String storeKey() {
        return "sync:" + url;
    }

    public static class Builder {
        private final String url;

        public Builder(SyncUser user, String url) {
            if (user != null && user.expired) throw new IllegalArgumentException("User not authenticated or authentication expired.");
            this.url = url;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public SyncConfiguration build() {
            return new SyncConfiguration(url);
        }
    }
}
