package policy.ui

import androidx.fragment.app.DialogFragment

/**
 * Base of the dialogs in this package: a plain androidx DialogFragment.
 */
abstract class BaseDialogFragment : DialogFragment()
