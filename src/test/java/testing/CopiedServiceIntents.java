package testing;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * startService hands the service a copy of the intent (Android parcels it across to the service), while
 * Robolectric keeps the caller's object. ServiceDispatcher starts all steps of a receive with one intent whose
 * extras it changes between the calls; with this shadow each started intent keeps the extras of its own call.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class CopiedServiceIntents extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
