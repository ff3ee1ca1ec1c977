/*
 * Contract for receiving an array of label strings.
 */
package com.zenrotia.mvvmdroid;

public interface Labelable
{
    void label(String[] labels);
}
