package com.cysanex.dailyoffer.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

	/**
	 * Splits the list, in order, into chunks of at most size elements; an empty list gives no
	 * chunk.
	 */
	public static <T> ArrayList<ArrayList<T>> split(List<T> list, int size) {
		ArrayList<ArrayList<T>> chunks = new ArrayList<ArrayList<T>>();
		for (int start = 0; start < list.size(); start += size) {
			int end = Math.min(start + size, list.size());
			chunks.add(new ArrayList<T>(list.subList(start, end)));
		}
		return chunks;
	}
}
