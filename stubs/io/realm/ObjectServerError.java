// Stand-in for Realm Java's legacy ObjectServerError (io.realm): a failed Realm Object Server call.
package io.realm;

public class ObjectServerError extends RuntimeException {
    public ObjectServerError(String message) {
        super(message);
    }
}
