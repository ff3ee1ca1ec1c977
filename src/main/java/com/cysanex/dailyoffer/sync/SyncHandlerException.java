/*
 * IOException subtype that the sync handlers throw for a missing or empty response, so it fits
 * their throws IOException signatures; toString appends the cause when one is set.
 */
package com.cysanex.dailyoffer.sync;

import java.io.IOException;

public class SyncHandlerException extends IOException {
    public SyncHandlerException() {
        super();
    }

    public SyncHandlerException(String message) {
        super(message);
    }

    public SyncHandlerException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    @Override
    public String toString() {
        return (getCause() != null) ? getLocalizedMessage() + ": " + getCause()
                : getLocalizedMessage();
    }
}
