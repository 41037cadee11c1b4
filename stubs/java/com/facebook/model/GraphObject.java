// Stand-in for the Facebook SDK's GraphObject (a JSON reply of the Graph API), used because the
// real SDK can't sign in or reach Facebook here.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}
}
