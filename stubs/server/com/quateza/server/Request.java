// Backend stand-in (the app's HTTP backend, run in process by the tests): one request as a service
// method sees it.
package com.quateza.server;

import java.util.Map;

/**
 * The parameters of one call (query string and form or multipart text fields) and the uploaded
 * files, each given as the URL the server now serves it at.
 */
public class Request {
	public final Map<String, String> params;
	public final Map<String, String> files;
	public final JobServer server;
	public final Store store;

	public Request(JobServer server, Map<String, String> params, Map<String, String> files) {
		this.server = server;
		this.store = server.store;
		this.params = params;
		this.files = files;
	}

	/** The parameter's value, or "" when it was not sent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The parameter as a number, or -1 when it is missing or not a number. */
	public int id(String name) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
