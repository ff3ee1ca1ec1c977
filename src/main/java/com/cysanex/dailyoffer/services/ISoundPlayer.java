package com.cysanex.dailyoffer.services;

/**
 * Plays sound files.
 */
public interface ISoundPlayer {
    /** Plays the sound specified by the given sound resource id */
    void play(int soundResourceId);
}
