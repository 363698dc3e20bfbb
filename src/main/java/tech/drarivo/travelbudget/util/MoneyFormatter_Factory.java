/*
 * Supplies MoneyFormatter objects, which need no dependencies: create returns one shared factory,
 * and each get builds a new MoneyFormatter.
 */
package tech.drarivo.travelbudget.util;

import dagger.internal.Factory;

public final class MoneyFormatter_Factory implements Factory<MoneyFormatter> {
  private static final MoneyFormatter_Factory INSTANCE = new MoneyFormatter_Factory();

  @Override
  public MoneyFormatter get() {
    return newInstance();
  }

  public static MoneyFormatter_Factory create() {
    return INSTANCE;
  }

  public static MoneyFormatter newInstance() {
    return new MoneyFormatter();
  }
}
