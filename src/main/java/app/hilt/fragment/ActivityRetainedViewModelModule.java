/*
 * Contributes RespiteViewModel's class, as a lazy class key, to the view-model key set Hilt keeps
 * in the activity-retained component, so Hilt's view-model factory treats that view model as one
 * it creates.
 */
package app.hilt.fragment;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn({ActivityRetainedComponent.class})
public final class ActivityRetainedViewModelModule {
    public ActivityRetainedViewModelModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RespiteViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provideViewModelMapKey() {
        return true;
    }
}
