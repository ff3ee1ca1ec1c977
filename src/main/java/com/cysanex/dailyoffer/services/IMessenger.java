/*
 * Shows the content named by an Android resource id.
 */
package com.cysanex.dailyoffer.services;

public interface IMessenger {
    void show(int resourceId);
}
