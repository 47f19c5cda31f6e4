/*
 * Dagger Factory that opens the AppDatabase by handing the application Context to
 * DatabaseModule.INSTANCE.provideAppDatabase. Several DAO factories in this package take a
 * Provider of this AppDatabase.
 */
package app.di.factory;

import android.content.Context;

import com.sg.norsalor.refactor.local.AppDatabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class DatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> arg0Provider;

  public DatabaseFactory(Provider<Context> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public AppDatabase get() {
    // Calls the module each time; one shared database depends on the Singleton scope being
    // honoured outside this class.
    return provideDatabase(arg0Provider.get());
  }

  public static AppDatabase provideDatabase(Context arg0) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAppDatabase(arg0));
  }
}
