package app.di.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider

/**
 * ViewModel factory that creates instances from an injected map of ViewModel providers.
 */
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    /**
     * Classes are matched with isAssignableFrom, so a key that is a subclass of modelClass also
     * satisfies the request.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Use the first creator registered for modelClass or one of its subclasses
        val creator = creators.entries.find { modelClass.isAssignableFrom(it.key) }?.value
            ?: throw IllegalArgumentException("unknown model class $modelClass")
        try {
            return creator.get() as T
        } catch (e: Exception) {
            // Failures from the provider are rethrown wrapped in a RuntimeException.
            throw RuntimeException(e)
        }
    }
}
