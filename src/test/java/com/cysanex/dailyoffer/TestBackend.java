package com.cysanex.dailyoffer;

import java.io.IOException;

import stubbackend.StubBackend;

/**
 * The stub backend on localhost port 80 (the app builds its URLs without a port), started once
 * for the tests of a class (surefire runs each test class in a JVM of its own).
 */
public final class TestBackend {
    private static StubBackend sBackend;

    private TestBackend() {
    }

    public static synchronized StubBackend get() {
        if (sBackend == null) {
            try {
                sBackend = StubBackend.start(80);
            } catch (IOException e) {
                throw new IllegalStateException("the stub backend can't listen on port 80", e);
            }
        }
        return sBackend;
    }
}
