/*
 * A Timber tree for release logging. Error calls go to Firebase Crashlytics: messages are
 * formatted and logged, and throwables are recorded as exceptions. Info and warning calls are
 * dropped. Debug and verbose calls are not overridden, so DebugTree still writes them to logcat.
 */
package tech.drarivo.travelbudget.common;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class CrashlyticsTree extends Timber.DebugTree {

    @Override
    public void e(String message, Object... args) {
        // The message only becomes a Crashlytics log line. No exception is recorded for this call.
        FirebaseCrashlytics.getInstance().log(String.format(message, args));
    }

    @Override
    public void e(Throwable t, String message, Object... args) {
        FirebaseCrashlytics.getInstance().log(String.format(message, args));
        // The formatted message is logged before the exception is recorded, so it comes before the
        // exception in the Crashlytics log.
        e(t);
    }

    @Override
    public void e(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    @Override
    public void i(String message, Object... args) {
    }

    @Override
    public void i(Throwable t, String message, Object... args) {
    }

    @Override
    public void w(String message, Object... args) {
    }

    @Override
    public void w(Throwable t, String message, Object... args) {
    }

}
