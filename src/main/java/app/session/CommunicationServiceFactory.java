package app.session;

/** Where some processors take the server session from: the same one that ServiceLocator keeps. */
public class CommunicationServiceFactory extends ServiceLocator {
}
