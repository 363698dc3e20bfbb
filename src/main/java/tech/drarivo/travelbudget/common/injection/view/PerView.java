package tech.drarivo.travelbudget.common.injection.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of a ViewComponent: one instance per component, so per activity or view that built it.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerView {
}
