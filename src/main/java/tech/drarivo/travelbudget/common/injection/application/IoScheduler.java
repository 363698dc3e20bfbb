package tech.drarivo.travelbudget.common.injection.application;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the Scheduler for blocking work (disk, network, database).
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface IoScheduler {
}
