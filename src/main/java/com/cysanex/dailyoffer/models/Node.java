package com.cysanex.dailyoffer.models;

/**
 * Base of the named entities: an id, which stays -1 until the entity is saved, and a name.
 */
public class Node {
    private int mId = -1;
    private String mName;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
