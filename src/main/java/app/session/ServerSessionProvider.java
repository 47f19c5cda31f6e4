package app.session;

/**
 * The processors' access to the server session: the one that ServiceLocator keeps, pointed at the
 * effective server host.
 */
public class ServerSessionProvider extends ServiceLocator {
}
