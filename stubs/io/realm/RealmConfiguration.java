// Stand-in for Realm Java's RealmConfiguration (io.realm): names the in-memory store to open. The
// schema version and migration are accepted and unused: a store that starts empty has nothing to
// migrate.
package io.realm;

public class RealmConfiguration {
    private final String name;

    protected RealmConfiguration(String name) {
        this.name = name;
    }

    /** The store this configuration opens. */
    String storeKey() {
        return "local:" + Realm.filesDir + "/" + name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
