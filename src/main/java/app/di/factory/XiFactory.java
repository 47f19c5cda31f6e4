/*
 * Dagger Factory with no dependencies that supplies the AttachmentService built by
 * AppModule.INSTANCE.provideCustomerBiz.
 */
package app.di.factory;

import app.service.AttachmentService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class XiFactory implements Factory<AttachmentService> {
  @Override
  public AttachmentService get() {
    return provideXi();
  }

  public static AttachmentService provideXi() {
    // Executes on every get() without caching and throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCustomerBiz());
  }
}
