package testing;

import java.security.Permission;

/**
 * The test JVM's security manager (surefire's argLine names it): it allows everything, and puts each new thread that
 * names no group of its own into one that prints a failure nobody caught. The app's default handler (CrashHandler,
 * which each test's application sets) ends the process with System.exit; a failure left on a background thread by an
 * earlier test thus never reaches it, and the test JVM that all tests share runs on.
 */
public class StrayFailures extends SecurityManager {

    private final ThreadGroup printing = new ThreadGroup("tests") {
        @Override
        public void uncaughtException(Thread thread, Throwable failure) {
            failure.printStackTrace();
        }
    };

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
    }

    @Override
    public ThreadGroup getThreadGroup() {
        return printing;
    }
}
