package tech.drarivo.travelbudget.common.injection.application;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the Scheduler that runs on the Android main thread.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface UiScheduler {
}
