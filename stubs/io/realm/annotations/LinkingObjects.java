// Stand-in for Realm Java's @LinkingObjects annotation (io.realm): the in-memory store fills the
// annotated RealmResults field of a managed object with the objects whose field `value` links to it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    String value();
}
