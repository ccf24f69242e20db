/* Stand-in for the Facebook Android SDK 3 (not served by any registry): a Graph user, read from the
 * fields the request was answered with. */
package com.facebook.model;

import java.util.Map;

public class GraphUser {
	private final Map<String, Object> fields;

	public GraphUser(Map<String, Object> fields) {
		this.fields = fields;
	}

	public String getId() {
		return (String) fields.get("id");
	}

	public String getName() {
		return (String) fields.get("name");
	}

	public String getBirthday() {
		return (String) fields.get("birthday");
	}

	public Object getProperty(String propertyName) {
		return fields.get(propertyName);
	}

	public Map<String, Object> asMap() {
		return fields;
	}
}
