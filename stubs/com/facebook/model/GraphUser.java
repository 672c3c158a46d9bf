package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Facebook SDK's GraphUser: the profile of a Facebook account (id, name, email). */
public class GraphUser {

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GraphUser(String id, String name, String email) {
		properties.put("id", id);
		properties.put("name", name);
		properties.put("email", email);
	}

	public String getId() {
		return (String) properties.get("id");
	}

	public String getName() {
		return (String) properties.get("name");
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}
}
