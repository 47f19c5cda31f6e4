package testing;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric runs every test of a JVM in one process, while the app keeps process-wide singletons (the service
 * locators, the session, the lookup cache) bound to the database of the first app that met them. A test that works
 * on the database starts from a fresh process state with this, as the program does on each start.
 */
public final class ProcessState {

    private ProcessState() {
    }

    public static void reset() throws Exception {
        for (String name : new String[] {"app.sales.ServiceLocator", "app.session.ServiceLocator", "app.dao4.LookupCache"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // ReadinessChecks takes the locator's flag service when its class loads.
        Field flags = Class.forName("app.state.ReadinessChecks").getDeclaredField("store");
        flags.setAccessible(true);
        flags.set(null, Class.forName("app.sales.ServiceLocator").getMethod("getFlagService").invoke(null));
        // Nor the receivers of the screens an earlier test left open (LocalBroadcastManager's instance is static).
        Field broadcasts = Class.forName("androidx.localbroadcastmanager.content.LocalBroadcastManager").getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // The receive steps' statuses (a step needs the one before it) start empty, as in a new process.
        Class.forName("app.dispatch.ServiceDispatcher").getMethod("resetCache").invoke(null);
        Object session = Class.forName("app.util.SessionManager").getField("instance").get(null);
        for (Field field : session.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(session, null);
            }
        }
    }

    /** System.exit throws SecurityException("exit N") instead of ending the test JVM; the manager it replaces, which the caller puts back. */
    public static SecurityManager blockExit() {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new StrayFailures() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        return previous;
    }
}
