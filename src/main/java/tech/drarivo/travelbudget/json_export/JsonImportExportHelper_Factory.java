/*
 * Dagger factory that creates a JsonImportExportHelper from a Context provider. get() resolves the
 * provider on each call and builds a new helper through newInstance, and create() wraps a provider
 * without resolving it.
 */
package tech.drarivo.travelbudget.json_export;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JsonImportExportHelper_Factory implements Factory<JsonImportExportHelper> {
  private final Provider<Context> contextProvider;

  public JsonImportExportHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public JsonImportExportHelper get() {
    return newInstance(contextProvider.get());
  }

  public static JsonImportExportHelper_Factory create(Provider<Context> contextProvider) {
    return new JsonImportExportHelper_Factory(contextProvider);
  }

  public static JsonImportExportHelper newInstance(Context context) {
    return new JsonImportExportHelper(context);
  }
}
