// Stand-in for the Facebook SDK's HttpMethod, used because the real SDK can't sign in or reach Facebook here.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
