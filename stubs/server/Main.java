// Stand-in for the app's server, which can't be had here: see README.md, "The replacement server".
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement server: a small HTTP/1.1 server (request parsing, the envelope, file serving
 * with Range). It is written on plain sockets so that the raw request target is routed as it
 * came and the response header keeps its lower-case name "selbemex-passport" (the client looks
 * it up case-sensitively). The state and the calls are in Api.
 */
public class Main {
	private ServerSocket socket;
	private Thread acceptor;
	private ExecutorService pool;
	private Api api;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 18080);
		Main m = start(port);
		System.out.println("server listening on http://127.0.0.1:" + m.port() + " (seed " + m.api.dir + ")");
		m.acceptor.join();
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free port), seeded from server.dir. */
	public static Main start(int port) {
		try {
			final Main m = new Main();
			File dir = new File(System.getProperty("server.dir", "stubs/server"));
			m.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			m.api = new Api(dir, "http://127.0.0.1:" + m.socket.getLocalPort());
			m.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "server-conn");
				t.setDaemon(true);
				return t;
			});
			m.acceptor = new Thread(() -> {
				while (!m.socket.isClosed()) {
					try {
						final Socket s = m.socket.accept();
						m.pool.execute(() -> m.serve(s));
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}, "server-accept");
			m.acceptor.setDaemon(true);
			m.acceptor.start();
			return m;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
	}

	/** One request: the raw target without scheme and host, repeated slashes collapsed. */
	static class Req {
		String method, path, passport;
		Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Map<String, String> q = new LinkedHashMap<>();
		Map<String, Part> files = new LinkedHashMap<>();
		Map<String, String> outHeaders = new LinkedHashMap<>();
		byte[] body = new byte[0];

		String header(String k) {
			List<String> l = headers.get(k);
			return l == null ? null : l.get(0);
		}

		String s(String k) {
			String v = q.get(k);
			return v == null ? "" : v;
		}

		String s(String k, String def) {
			String v = q.get(k);
			return v == null || v.isEmpty() ? def : v;
		}

		long l(String k, long def) {
			try {
				return Long.parseLong(s(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		int i(String k, int def) {
			return (int) l(k, def);
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (Exception e) {
				return Double.NaN;
			}
		}

		boolean has(String k) {
			return !s(k).isEmpty();
		}
	}

	static class Part {
		String filename, type;
		byte[] data;
	}

	/** One connection, one request (answered with Connection: close). */
	private void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			String[] line = readLine(in).split(" ");
			if (line.length < 2)
				return;
			Req r = new Req();
			r.method = line[0];
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int c = h.indexOf(':');
				if (c > 0)
					r.headers.computeIfAbsent(h.substring(0, c).trim(), k -> new ArrayList<>()).add(h.substring(c + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(r.header("Expect")))
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes());
			r.body = body(in, r);
			String target = line[1].trim();
			int sch = target.indexOf("://");
			if (sch >= 0 && sch < target.indexOf('/') + 1) {
				int slash = target.indexOf('/', sch + 3);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			int qm = target.indexOf('?');
			String path = qm < 0 ? target : target.substring(0, qm);
			r.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
			if (qm >= 0)
				form(r.q, target.substring(qm + 1));
			r.passport = r.header("selbemex-passport");
			if (r.passport == null || r.passport.trim().isEmpty())
				r.passport = r.q.get("passport");
			String ct = r.header("Content-Type");
			if (ct != null && r.body.length > 0 && !r.path.startsWith("upload/video")) {
				if (ct.startsWith("application/x-www-form-urlencoded"))
					form(r.q, new String(r.body, StandardCharsets.UTF_8));
				for (String c : r.headers.get("Content-Type"))
					if (c.startsWith("multipart/form-data") && c.contains("boundary="))
						multipart(r, c.substring(c.indexOf("boundary=") + 9).replace("\"", ""));
			}
			if (r.path.startsWith("files/")) {
				file(r, out, URLDecoder.decode(r.path.substring(6), "UTF-8"));
				return;
			}
			if (r.path.isEmpty() || r.path.endsWith(".html")) {
				file(r, out, "site.html");
				return;
			}
			byte[] b;
			try {
				b = Json.write(api.call(r)).getBytes(StandardCharsets.US_ASCII);
			} catch (Exception e) {
				e.printStackTrace();
				b = ("{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\",\"body\":null}").getBytes();
			}
			r.outHeaders.put("Content-Type", "application/json;charset=UTF-8");
			respond(out, 200, r.outHeaders, b, 0, b.length, true);
		} catch (Exception e) {
			// the client went away
		}
	}

	static void respond(OutputStream out, int status, Map<String, String> headers, byte[] b, int off, int len, boolean withBody) throws IOException {
		StringBuilder h = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 206 ? " Partial Content" : status == 404 ? " Not Found" : " Range Not Satisfiable") + "\r\n");
		for (Map.Entry<String, String> e : headers.entrySet())
			h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		h.append("Content-Length: ").append(len).append("\r\nConnection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		if (withBody)
			out.write(b, off, len);
		out.flush();
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				b.write(c);
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The request body: Content-Length or chunked. */
	static byte[] body(InputStream in, Req r) throws IOException {
		if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
				b.write(in.readNBytes(n));
				readLine(in);
			}
			while (!readLine(in).isEmpty()) {
			}
			return b.toByteArray();
		}
		String cl = r.header("Content-Length");
		return cl == null ? new byte[0] : in.readNBytes(Integer.parseInt(cl.trim()));
	}

	static void form(Map<String, String> q, String s) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			q.put(dec(k), dec(v));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** multipart/form-data: text parts become params, file parts are kept by part name. */
	static void multipart(Req r, String boundary) {
		byte[] b = r.body, sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int p = indexOf(b, sep, 0);
		while (p >= 0) {
			int start = p + sep.length;
			if (start + 2 > b.length || (b[start] == '-' && b[start + 1] == '-'))
				break;
			int hEnd = indexOf(b, "\r\n\r\n".getBytes(), start);
			int next = indexOf(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), hEnd < 0 ? start : hEnd);
			if (hEnd < 0 || next < 0)
				break;
			String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(b, hEnd + 4, next);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null) {
				Part part = new Part();
				part.filename = filename;
				part.data = data;
				for (String line : head.split("\r\n"))
					if (line.toLowerCase().startsWith("content-type:"))
						part.type = line.substring(13).trim();
				r.files.put(name == null ? "file" : name, part);
			} else if (name != null) {
				r.q.put(name, new String(data, StandardCharsets.UTF_8));
			}
			p = next + 2;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Serves /files/NAME (seed files or uploads) with Range: bytes=N-[M] support. */
	private void file(Req r, OutputStream out, String name) throws IOException {
		byte[] data = api.fileData(name);
		Map<String, String> h = new LinkedHashMap<>();
		if (data == null) {
			byte[] b = "{\"code\":404,\"msg\":\"no such file\",\"body\":null}".getBytes();
			respond(out, 404, h, b, 0, b.length, true);
			return;
		}
		String n = name.toLowerCase();
		h.put("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
				: n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
				: n.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream");
		h.put("Accept-Ranges", "bytes");
		String range = r.header("Range");
		int from = 0, to = data.length - 1, status = 200;
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] fr = range.substring(6).split("-", -1);
			try {
				if (fr[0].trim().isEmpty()) {
					from = Math.max(0, data.length - Integer.parseInt(fr[1].trim()));
				} else {
					from = Integer.parseInt(fr[0].trim());
					if (!fr[1].trim().isEmpty())
						to = Math.min(to, Integer.parseInt(fr[1].trim()));
				}
				if (from > to || from >= data.length) {
					h.put("Content-Range", "bytes */" + data.length);
					respond(out, 416, h, data, 0, 0, false);
					return;
				}
				status = 206;
				h.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			} catch (NumberFormatException e) {
				from = 0;
				to = data.length - 1;
			}
		}
		respond(out, status, h, data, from, to - from + 1, !"HEAD".equals(r.method));
	}

	static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			return null;
		}
	}
}
