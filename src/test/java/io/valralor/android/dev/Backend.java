package io.valralor.android.dev;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStub;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in with its sample data once, where url_backend points. */
public final class Backend {
    /**
     * Static, so the stub is started once per JVM and shared by all test classes.
     */
    private static BackendStub stub;

    public static synchronized BackendStub start() throws IOException {
        if (stub == null) {
            // The port must match the one in url_backend, or the app's requests reach nothing.
            stub = new BackendStub(18089, Paths.get("stubs/backend/sample.json"));
            stub.start();
        }
        return stub;
    }

    /** Runs the main looper until the condition holds, for the answers of the backend. */
    public static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline; a condition that never holds fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main-thread work that is due, such as delivered Volley answers; the sleep
            // gives the network threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
