package com.cysanex.dailyoffer.services;

/**
 * Provides methods to preserve small values across states.
 */
public interface IStatePreserver {
    void putLong(String key, long value);
    long getLong(String key, long defaultValue);

    void putBoolean(String key, boolean value);
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Registration is tracked apart from the generic key-value methods.
     */
    boolean isRegistered();
    void markAsRegistered();

}
