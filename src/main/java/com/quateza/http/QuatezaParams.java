package com.quateza.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a QuatezaHttp post: text values and files, in the order put. A null value is
 * left out.
 */
public class QuatezaParams {
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
