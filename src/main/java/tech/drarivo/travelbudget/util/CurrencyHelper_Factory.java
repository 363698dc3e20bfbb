package tech.drarivo.travelbudget.util;

import dagger.internal.Factory;

import java.util.Locale;

import javax.inject.Provider;

/**
 * CurrencyHelper is not in the tree yet. Its constructor (Locale) is the one the view component
 * calls this factory with.
 */
public final class CurrencyHelper_Factory implements Factory<CurrencyHelper> {
  private final Provider<Locale> localeProvider;

  public CurrencyHelper_Factory(Provider<Locale> localeProvider) {
    this.localeProvider = localeProvider;
  }

  @Override
  public CurrencyHelper get() {
    return newInstance(localeProvider.get());
  }

  public static CurrencyHelper_Factory create(Provider<Locale> localeProvider) {
    return new CurrencyHelper_Factory(localeProvider);
  }

  public static CurrencyHelper newInstance(Locale locale) {
    return new CurrencyHelper(locale);
  }
}
