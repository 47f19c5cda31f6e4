package app.util;

/** The name some callers give SessionManager: the same logged-in user and sales office. */
public class UserSession extends SessionManager {
}
