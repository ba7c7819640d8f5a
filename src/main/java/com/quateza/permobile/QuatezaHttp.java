/*
 * post and download each hand a Runnable to start, which runs it on a new daemon thread. The
 * Runnable opens the connection through open, writes any body and checks the status. It then
 * reports through loading, failure or a posted onSuccess. Every report goes through the one
 * main-looper handler, so callbacks arrive in the order they were posted: progress always comes
 * before success. The connection is disconnected in finally on every path.
 */
package com.quateza.permobile;

import android.os.Handler;
import android.os.Looper;

import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP client of the app. Each request runs on its own background thread; every callback runs on
 * the main thread. post sends a UTF-8 form (multipart/form-data when a file is among the params)
 * and hands the body as a String to onSuccess; download saves the body to a file. No connection or
 * a status other than 2xx goes to onFailure(t, status or 0, message).
 */
public class QuatezaHttp {
	/**
	 * Both timeouts are in milliseconds: 15 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final int BUFFER = 8192;

	/**
	 * Every callback is posted through this handler, which is how they all reach the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void post(final String url, final QuatezaParams params, final QuatezaAjaxCallBack<String> callBack) {
		start(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Any file among the params selects multipart. Otherwise the body is
					// url-encoded, and it is empty when params is null.
					if (params != null && !params.getFileParams().isEmpty()) {
						sendMultipart(conn, params, callBack);
					} else {
						byte[] body = form(params).getBytes("UTF-8");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						// The length counts UTF-8 bytes, not characters. A value of two Chinese
						// characters adds 6 bytes.
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int status = conn.getResponseCode();
					if (status < 200 || status > 299) {
						// errorNo carries the status, for example 404. strMsg carries the error
						// body or the status message.
						failure(callBack, new IOException("HTTP " + status), status, readError(conn));
						return;
					}
					InputStream in = conn.getInputStream();
					// The whole body is read into memory and decoded as UTF-8, whatever charset
					// the response declares.
					final String text = new String(readAll(in), "UTF-8");
					in.close();
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (Exception e) {
					// Any exception, such as a malformed URL, a timeout or a refused connection,
					// reports errorNo 0 with the exception's text.
					failure(callBack, e, 0, String.valueOf(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	public void download(final String url, final String target, final QuatezaAjaxCallBack<File> callBack) {
		start(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				final File file = new File(target);
				try {
					conn = open(url);
					int status = conn.getResponseCode();
					if (status < 200 || status > 299) {
						failure(callBack, new IOException("HTTP " + status), status, readError(conn));
						return;
					}
					// The value is -1 when the response declares no length.
					long count = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[BUFFER];
						long current = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							// With an unknown length, count is passed as current, so each report
							// is complete, for example (16384, 16384). With a known 1,000,000
							// bytes, the first report is (1000000, 8192).
							loading(callBack, count < 0 ? current : count, current);
						}
					} finally {
						out.close();
						in.close();
					}
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (Exception e) {
					// Removes a partly written file. A non-2xx status returns before the file is
					// created, so it never reaches this line.
					file.delete();
					failure(callBack, e, 0, String.valueOf(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void start(Runnable task) {
		Thread thread = new Thread(task, "QuatezaHttp");
		thread.setDaemon(true);
		thread.start();
	}

	/** A connection with the timeouts every request of the app uses. */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String form(QuatezaParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder turns spaces into '+' and other reserved bytes into %XX. For example,
				// "a b&c" becomes "a+b%26c". Pairs are joined by '&' in the order they were put.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the multipart body with a fixed length, so the bytes really leave as they are
	 * written, and reports the progress of the whole body through onLoading.
	 */
	private void sendMultipart(HttpURLConnection conn, QuatezaParams params, QuatezaAjaxCallBack<String> callBack)
			throws IOException {
		// A random boundary per request keeps it from appearing inside the content.
		String boundary = "----QuatezaBoundary" + UUID.randomUUID().toString().replace("-", "");
		List<Object> parts = new ArrayList<Object>();
		long total = 0;
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			// Text values go into the part as raw UTF-8, with no encoding.
			byte[] b = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8");
			parts.add(b);
			total += b.length;
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8");
			parts.add(head);
			parts.add(file);
			parts.add("\r\n".getBytes("UTF-8"));
			// The extra 2 counts the CRLF that follows the file content. The total must equal the
			// bytes written below exactly.
			total += head.length + file.length() + 2;
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		parts.add(end);
		total += end.length;

		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Fixed-length mode streams the body without buffering. If the bytes actually written
		// differ from total, the request fails with an exception.
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long current = 0;
		for (Object part : parts) {
			if (part instanceof byte[]) {
				byte[] b = (byte[]) part;
				out.write(b);
				current += b.length;
			} else {
				InputStream in = new FileInputStream((File) part);
				try {
					byte[] buffer = new byte[BUFFER];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						// current counts every byte written, headers included. For example, 450
						// bytes of text and head plus a first 8192-byte buffer reports 8642.
						loading(callBack, total, current);
					}
				} finally {
					in.close();
				}
			}
		}
		out.close();
		// This final report after the body is closed always gives current equal to total.
		loading(callBack, total, current);
	}

	private void loading(final QuatezaAjaxCallBack<?> callBack, final long count, final long current) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private <T> void failure(final QuatezaAjaxCallBack<T> callBack, final Throwable t, final int errorNo,
			final String strMsg) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private static String readError(HttpURLConnection conn) {
		try {
			InputStream in = conn.getErrorStream();
			if (in != null) {
				String text = new String(readAll(in), "UTF-8");
				in.close();
				if (text.length() > 0) {
					return text;
				}
			}
			// When there is no error body, or it is empty, the status line's message is used
			// instead, for example "Not Found".
			return conn.getResponseMessage();
		} catch (IOException e) {
			return String.valueOf(e);
		}
	}

	/**
	 * Reads until the end of the stream and leaves closing to the caller.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
