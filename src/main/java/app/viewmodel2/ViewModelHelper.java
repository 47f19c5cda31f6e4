package app.viewmodel2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * The view models of a fragment, built by the given factory (the fragment keeps them across
 * configuration changes).
 */
public class ViewModelHelper {

    public static ViewModelProvider of(Fragment fragment, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(fragment, factory);
    }
}
