package stubs.server;

import org.junit.rules.ExternalResource;

/**
 * Test rule: starts the company server stand-in (CompanyServer, seeded from stubs/server/seed.json) on a free
 * port of 127.0.0.1 before each test and stops it after. {@link #url()} is the address that the app's server host
 * settings take.
 */
public class ServerStandIn extends ExternalResource {

    private CompanyServer server;

    @Override
    protected void before() throws Throwable {
        server = CompanyServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public CompanyServer server() {
        return server;
    }

    public String url() {
        return server.url();
    }
}
