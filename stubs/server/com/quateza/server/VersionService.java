// Backend stand-in (the app's HTTP backend, run in process by the tests): versionService.
package com.quateza.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VersionService {

	/**
	 * version (the app's versionName), ver (app flavour) -> "none" when version is the newest
	 * (system property server.version, default "1.0"), else "url,newest,log#log" where url is a
	 * package this server serves and the log comes from system property server.updatelog.
	 */
	public Object getinfo(Request r) {
		String newest = System.getProperty("server.version", "1.0");
		if (newest.equals(r.p("version"))) {
			return "none";
		}
		String log = System.getProperty("server.updatelog", "修复已知问题#优化界面显示");
		String name = "job" + r.p("ver").replaceAll("[^A-Za-z0-9]", "") + "-" + newest.replaceAll("[^A-Za-z0-9.]", "") + ".apk";
		if (!Files.exists(r.server.filesDir().resolve(name))) {
			r.server.writeFile(name, ("stand-in package " + r.p("ver") + " " + newest).getBytes(StandardCharsets.UTF_8));
		}
		return r.server.fileUrl(name) + "," + newest + "," + log;
	}
}
