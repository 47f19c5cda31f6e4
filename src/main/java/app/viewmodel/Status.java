/*
 * The four outcomes a DataState can report for a request.
 */
package app.viewmodel;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING,
    WARNING
}
