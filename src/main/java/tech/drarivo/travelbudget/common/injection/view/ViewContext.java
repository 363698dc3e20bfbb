package tech.drarivo.travelbudget.common.injection.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the Context of the activity or view a ViewComponent was built for.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewContext {
}
