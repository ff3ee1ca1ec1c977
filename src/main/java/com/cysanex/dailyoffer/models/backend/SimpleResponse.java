/*
 * Generic holder for one list of items of type T, with no timestamp.
 */
package com.cysanex.dailyoffer.models.backend;

import java.util.List;

public class SimpleResponse<T> {
    public List<T> items;
}
