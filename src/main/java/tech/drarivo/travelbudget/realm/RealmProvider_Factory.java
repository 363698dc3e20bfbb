/*
 * Creates RealmProvider instances, which need no dependencies. create() returns one shared
 * stateless factory, while each get() still constructs a new RealmProvider.
 */
package tech.drarivo.travelbudget.realm;

import dagger.internal.Factory;

public final class RealmProvider_Factory implements Factory<RealmProvider> {
  private static final RealmProvider_Factory INSTANCE = new RealmProvider_Factory();

  @Override
  public RealmProvider get() {
    return newInstance();
  }

  public static RealmProvider_Factory create() {
    return INSTANCE;
  }

  public static RealmProvider newInstance() {
    return new RealmProvider();
  }
}
