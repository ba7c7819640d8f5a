// Backend stand-in (the app's HTTP backend, run in process by the tests or as a plain program):
// the HTTP server, request parsing and dispatch to the service classes of this package.
package com.quateza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves /job/api/<service>/<method>.do on 127.0.0.1: the parameters (query string, form or
 * multipart body) go to the public method of that name of class com.quateza.server.<Service>,
 * which takes a Request and returns a String (sent as it is) or a Map or List (sent as JSON).
 * Uploaded files are kept in a temporary folder and served at /job/files/<name>.
 */
public class JobServer {

	/** The data this server holds; tests read and seed it. */
	public final Store store = new Store();

	private static final Pattern API = Pattern.compile("/job/api/([A-Za-z]+Service)/([A-Za-z0-9_]+)\\.do");
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	private HttpServer http;
	private ExecutorService pool;
	private Path filesDir;
	private int port;
	private final AtomicInteger fileSeq = new AtomicInteger();

	/** Starts a server on 127.0.0.1 at the port (0 = a free port). */
	public static JobServer start(int port) {
		JobServer s = new JobServer();
		try {
			s.filesDir = Files.createTempDirectory("jobserver-files");
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.port = s.http.getAddress().getPort();
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "jobserver");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/job/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.handle(ex);
			}
		});
		s.http.start();
		return s;
	}

	public int port() {
		return port;
	}

	/** "http://127.0.0.1:<port>/job/api/", the value for Init.ip. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/job/api/";
	}

	/** URL this server serves a stored file at. */
	public String fileUrl(String name) {
		return "http://127.0.0.1:" + port + "/job/files/" + name;
	}

	/** The folder uploaded files are kept in. */
	public Path filesDir() {
		return filesDir;
	}

	/** Keeps the bytes as a new file (its name keeps the original's extension) and returns its URL. */
	public String saveFile(String originalName, byte[] data) {
		String ext = "";
		int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
		if (dot >= 0) {
			ext = originalName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
		}
		String name = "f" + fileSeq.incrementAndGet() + ext;
		writeFile(name, data);
		return fileUrl(name);
	}

	/** Writes a file under the given name into the served folder. */
	public void writeFile(String name, byte[] data) {
		try {
			Files.write(filesDir.resolve(name), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Runs one endpoint in process, without HTTP, e.g. call("signService/add.do", "userid", "2",
	 * "jobid", "1"), and returns the reply text; null for an unknown endpoint.
	 */
	public String call(String path, String... keyValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		Object reply = dispatch("/job/api/" + path, new Request(this, params, new LinkedHashMap<String, String>()));
		return reply == null ? null : text(reply);
	}

	private static String text(Object reply) {
		return reply instanceof String ? (String) reply : Json.write(reply);
	}

	private Object dispatch(String path, Request req) {
		Matcher m = API.matcher(path);
		if (!m.matches()) {
			return null;
		}
		String service = m.group(1);
		try {
			Class<?> c = Class.forName("com.quateza.server." + Character.toUpperCase(service.charAt(0)) + service.substring(1));
			Method method = c.getMethod(m.group(2), Request.class);
			Object target = c.getDeclaredConstructor().newInstance();
			synchronized (store) {
				return method.invoke(target, req);
			}
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			return null;
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/job/files/")) {
				serveFile(ex, path.substring("/job/files/".length()));
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, String> files = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type, params, files);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			Object reply = dispatch(path, new Request(this, params, files));
			if (reply == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String ct = reply instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8";
				send(ex, 200, ct, text(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Path f = filesDir.resolve(name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ct = URLConnection.guessContentTypeFromName(name);
		if (name.endsWith(".apk")) {
			ct = "application/vnd.android.package-archive";
		}
		send(ex, 200, ct == null ? "application/octet-stream" : ct, Files.readAllBytes(f));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> params) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, String> files) {
		Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) {
			return;
		}
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary line
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, crlf2, start);
			if (headerEnd < 0 || headerEnd > next) {
				pos = next;
				continue;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next boundary
			byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
			Matcher nm = NAME.matcher(headers.replace("\r\n", ";"));
			if (nm.find()) {
				String name = nm.group(1);
				Matcher fm = FILENAME.matcher(headers);
				if (fm.find()) {
					if (data.length > 0) {
						files.put(name, saveFile(fm.group(1), data));
					}
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Port from args[0], else system property server.port, else 8888; runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8888"));
		JobServer s = start(port);
		System.out.println(s.baseUrl());
		new CountDownLatch(1).await();
	}
}
