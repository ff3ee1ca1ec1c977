/*
 * Two-level list that gives counts and positional access to groups and to each group's children.
 */
package com.zenrotia.mvvmdroid;

public interface IBilevelList<G, T>
{
    int getGroupCount();
    int getChildCount(int groupPosition);
    G get(int groupPosition);
    T get(int groupPosition, int childPosition);
}
