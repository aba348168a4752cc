/*
 * Hands every test class one shared API server, started lazily under the class lock, and resets it
 * whenever a new test class calls.
 */
package apiserver;

import java.io.IOException;
import java.net.BindException;

/**
 * The replacement API server that the tests share. ApiClient reads "chop.server" once, so the
 * server is started once, before the first request: on the port that the property names when the
 * build sets it, else (or when a test class in another Robolectric sandbox holds that port) on a
 * free port that the property then names. Each test class starts from
 * the seed: the server forgets what an earlier class posted.
 */
public final class TestServer {

    private static ApiServer server;
    private static String testClass;

    private TestServer() {
    }

    public static synchronized ApiServer get() throws IOException {
        if (server == null) {
            String base = System.getProperty(ApiServer.PROPERTY);
            try {
                server = ApiServer.start(base == null ? 0 : Integer.parseInt(base.replaceFirst(".*:", "")));
            } catch (BindException taken) { // by this class's copy in another Robolectric sandbox (another screen or graphics mode)
                server = ApiServer.start(0);
            }
            System.setProperty(ApiServer.PROPERTY, server.getBaseUrl());
        }
        String caller = null;
        // Stack frames run innermost first, so the loop ends holding the outermost class whose
        // name ends in 'Test'. With no such frame on the stack, the server is never reset.
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            caller = e.getClassName().endsWith("Test") ? e.getClassName() : caller;
        }
        if (caller != null && !caller.equals(testClass)) {
            testClass = caller;
            server.reset();
        }
        return server;
    }
}
