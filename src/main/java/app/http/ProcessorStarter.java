/*
 * Entry point that starts a processor job and reports its result to the given listener.
 */
package app.http;

public interface ProcessorStarter {
    void execute(ResultListener initiator, boolean reportError);
}
