package tech.drarivo.travelbudget.common.injection.application;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the Gson whose output is hashed, so it must stay byte-stable.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForHashing {
}
