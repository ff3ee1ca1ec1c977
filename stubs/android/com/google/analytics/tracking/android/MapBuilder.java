// Stand-in for Google Analytics v3's MapBuilder: builds the field map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> fields = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		// Fields go under plain names here, not under Google Analytics' own Fields keys.
		builder.fields.put("hitType", "event");
		builder.fields.put("category", category);
		builder.fields.put("action", action);
		builder.fields.put("label", label);
		builder.fields.put("value", value == null ? null : value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
