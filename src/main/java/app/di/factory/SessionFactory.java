/*
 * Dagger Factory with no dependencies that hands out the SettingsService created by
 * AppModule.INSTANCE.provideRegistryBiz.
 */
package app.di.factory;

import app.service.SettingsService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SessionFactory implements Factory<SettingsService> {
  @Override
  public SettingsService get() {
    return provideSession();
  }

  public static SettingsService provideSession() {
    // Rejects a null module result; no instance is kept between calls.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRegistryBiz());
  }
}
