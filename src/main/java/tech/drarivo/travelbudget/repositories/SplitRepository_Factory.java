/*
 * Supplies SplitRepository, which takes no dependencies; create() always returns the one shared
 * factory, while get() builds a new repository on every call.
 */
package tech.drarivo.travelbudget.repositories;

import dagger.internal.Factory;

public final class SplitRepository_Factory implements Factory<SplitRepository> {
  private static final SplitRepository_Factory INSTANCE = new SplitRepository_Factory();

  @Override
  public SplitRepository get() {
    return newInstance();
  }

  public static SplitRepository_Factory create() {
    return INSTANCE;
  }

  public static SplitRepository newInstance() {
    return new SplitRepository();
  }
}
