package app.messages;

import androidx.fragment.app.Fragment;

/**
 * The Interface FragmentNavigator.
 */
public interface FragmentNavigator {

	/**
	 * Open fragment.
	 *
	 * @param fragment the fragment
	 * @param code the navigation code
	 */
	void openFragment(Fragment fragment, int code);
	
}
