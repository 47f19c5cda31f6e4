package app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * No-op implementation of [Application.ActivityLifecycleCallbacks].
 * Extend this class and override only the callbacks you need instead of
 * implementing the interface directly.
 */
open class EmptyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Every callback is empty, so subclasses override only the events they handle and need no
     * super call.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
