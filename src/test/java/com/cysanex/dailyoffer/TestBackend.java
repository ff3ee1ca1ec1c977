package com.cysanex.dailyoffer;

import java.io.IOException;

import stubbackend.StubBackend;

/**
 * The stub backend on localhost port 80 (the app builds its URLs without a port), started once
 * for all the tests of a run. Each Robolectric sandbox (e.g. another graphics mode) loads its own
 * copy of this class: the copy in use stops the one holding the port (through a JDK Runnable kept
 * in the system properties) and starts a fresh backend.
 */
public final class TestBackend {
    private static final String KEY = "dailyoffer.stubbackend.stop";
    private static StubBackend sBackend;
    private static Runnable sStop;

    private TestBackend() {
    }

    public static synchronized StubBackend get() {
        if (sBackend == null || System.getProperties().get(KEY) != sStop) {
            Object holder = System.getProperties().remove(KEY);
            if (holder instanceof Runnable) {
                ((Runnable) holder).run();
            }
            try {
                sBackend = StubBackend.start(80);
                sStop = sBackend::stop;
                System.getProperties().put(KEY, sStop);
            } catch (IOException e) {
                throw new IllegalStateException("the stub backend can't listen on port 80", e);
            }
        }
        return sBackend;
    }
}
