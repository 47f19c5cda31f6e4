/*
 * Dagger Factory that builds the SalesPlanningService from eight DAOs and repositories by passing
 * them, in a fixed order, to AppModule.INSTANCE.provideProductSpecificationBiz. The DAO types
 * match those supplied by the Zeta, Kappa, Eta, Iota, Theta, Gamma and Epsilon factories, and the
 * ProductRepository type the one from RepositoryFactory. Each provider is stored in a field named
 * for its parameter position, and get() reads all eight on every call, so nothing is cached by
 * this class.
 */
package app.di.factory;

import app.data.ProductRepository;
import app.db.dao.CriticalIntervalDao;
import app.db.dao.ForcedProductPlanDao;
import app.db.dao.ForcedProductPlanItemDao;
import app.db.dao.MedicalSpecificationDao;
import app.db.dao.PhysicalShapeDao;
import app.db.dao.ProductExpdateDao;
import app.db.dao.SupplierDao;
import app.service.SalesPlanningService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class TauFactory implements Factory<SalesPlanningService> {
  private final Provider<MedicalSpecificationDao> arg0Provider;

  private final Provider<SupplierDao> arg1Provider;

  private final Provider<PhysicalShapeDao> arg2Provider;

  private final Provider<ProductExpdateDao> arg3Provider;

  private final Provider<CriticalIntervalDao> arg4Provider;

  private final Provider<ProductRepository> arg5Provider;

  private final Provider<ForcedProductPlanDao> arg6Provider;

  private final Provider<ForcedProductPlanItemDao> arg7Provider;

  public TauFactory(Provider<MedicalSpecificationDao> arg0Provider,
      Provider<SupplierDao> arg1Provider, Provider<PhysicalShapeDao> arg2Provider,
      Provider<ProductExpdateDao> arg3Provider, Provider<CriticalIntervalDao> arg4Provider,
      Provider<ProductRepository> arg5Provider, Provider<ForcedProductPlanDao> arg6Provider,
      Provider<ForcedProductPlanItemDao> arg7Provider) {
    this.arg0Provider = arg0Provider;
    this.arg1Provider = arg1Provider;
    this.arg2Provider = arg2Provider;
    this.arg3Provider = arg3Provider;
    this.arg4Provider = arg4Provider;
    this.arg5Provider = arg5Provider;
    this.arg6Provider = arg6Provider;
    this.arg7Provider = arg7Provider;
  }

  @Override
  public SalesPlanningService get() {
    // Arguments are evaluated left to right, so arg0Provider is queried first and a failure in any
    // provider aborts before the later ones run.
    return provideTau(arg0Provider.get(), arg1Provider.get(), arg2Provider.get(), arg3Provider.get(), arg4Provider.get(), arg5Provider.get(), arg6Provider.get(), arg7Provider.get());
  }

  public static SalesPlanningService provideTau(MedicalSpecificationDao arg0, SupplierDao arg1,
      PhysicalShapeDao arg2, ProductExpdateDao arg3, CriticalIntervalDao arg4, ProductRepository arg5,
      ForcedProductPlanDao arg6, ForcedProductPlanItemDao arg7) {
    // All eight parameter types differ, so a misordered argument fails to compile rather than
    // wiring the wrong DAO; a null result still throws.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProductSpecificationBiz(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
  }
}
