package app.tour;

/**
 * A screen or list that reloads its data on request.
 */
public interface Refreshable {
    void refresh();
}
