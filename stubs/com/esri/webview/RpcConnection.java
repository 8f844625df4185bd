// Stand-in for the host application's web-view RPC bridge: an HTTP server on 127.0.0.1 that
// serves the page (GET /), calls the service's public methods on the SWT thread (POST /rpc)
// and pushes calls to the page as server-sent events (GET /events).
package com.esri.webview;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Display;

public class RpcConnection {

	private static final ObjectMapper MAPPER = JsonConverter.MAPPER;
	private static final String JSON = "application/json; charset=utf-8";

	private final Object service;
	private final byte[] page;
	private final HttpServer server;
	private final ExecutorService executor;
	private final List<OutputStream> streams = new CopyOnWriteArrayList<>();
	private volatile int maxMessageSize = Integer.MAX_VALUE;

	public RpcConnection(Object service, URL page) throws IOException {
		this.service = service;
		try (InputStream in = page.openStream()) {
			this.page = in.readAllBytes();
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "RpcConnection");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.setExecutor(executor);
		server.createContext("/", this::page);
		server.createContext("/rpc", this::rpc);
		server.createContext("/events", this::events);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Largest accepted request body in bytes (larger ones are refused with 413). */
	public void setMaxMessageSize(int maxMessageSize) {
		this.maxMessageSize = maxMessageSize;
	}

	/** Sends {@code data: {"method": method, "params": [params...]}} to every open event stream. */
	public void callNoResult(String method, Object... params) throws IOException {
		Map<String, Object> call = new LinkedHashMap<>();
		call.put("method", method);
		call.put("params", params == null ? new Object[0] : params);
		byte[] event = ("data: " + MAPPER.writeValueAsString(call) + "\n\n").getBytes(StandardCharsets.UTF_8);
		for (OutputStream out : streams) {
			try {
				synchronized (out) {
					out.write(event);
					out.flush();
				}
			} catch (IOException ex) {
				drop(out);
			}
		}
	}

	/** Stops the server and ends the event streams. */
	public void close() {
		for (OutputStream out : streams) {
			drop(out);
		}
		server.stop(0);
		executor.shutdownNow();
	}

	private void drop(OutputStream out) {
		streams.remove(out);
		try {
			out.close();
		} catch (IOException ex) {
			// the client is gone already
		}
	}

	private void page(HttpExchange ex) throws IOException {
		boolean found = "/".equals(ex.getRequestURI().getPath());
		send(ex, found ? 200 : 404, "text/html; charset=utf-8", found ? page : "not found".getBytes(StandardCharsets.UTF_8));
	}

	private void events(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/event-stream");
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		out.write(": connected\n\n".getBytes(StandardCharsets.UTF_8));
		out.flush();
		streams.add(out); // the exchange stays open until close() or a failed write
	}

	private void rpc(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if (!"POST".equals(ex.getRequestMethod())) {
			answer(ex, 405, "error", "POST only");
		} else {
			byte[] body = in.readNBytes(maxMessageSize);
			if (body.length == maxMessageSize && in.read() != -1) {
				answer(ex, 413, "error", "message larger than " + maxMessageSize + " bytes");
				return;
			}
			byte[] answer;
			try {
				answer = MAPPER.writeValueAsBytes(Collections.singletonMap("result", invoke(MAPPER.readTree(body))));
			} catch (Throwable t) {
				answer(ex, 500, "error", message(t));
				return;
			}
			send(ex, 200, JSON, answer);
		}
	}

	private Object invoke(JsonNode request) throws Throwable {
		String name = request.path("method").asText();
		JsonNode params = request.path("params");
		if (!params.isArray() && !params.isMissingNode()) {
			throw new IllegalArgumentException("params must be an array");
		}
		Method method = null;
		for (Method m : service.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == params.size() && !m.isBridge()
					&& m.getDeclaringClass() != Object.class) {
				method = m;
				break;
			}
		}
		if (method == null) {
			throw new NoSuchMethodException("no method " + name + " with " + params.size() + " parameters");
		}
		Object[] args = new Object[params.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = MAPPER.convertValue(params.get(i), MAPPER.constructType(method.getGenericParameterTypes()[i]));
		}
		Method target = method;
		target.trySetAccessible(); // public methods of non-public classes
		Object[] result = new Object[1];
		Throwable[] error = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = target.invoke(service, args);
			} catch (InvocationTargetException e) {
				error[0] = e.getCause();
			} catch (Throwable t) {
				error[0] = t;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return result[0];
	}

	private static String message(Throwable t) {
		if (t instanceof IllegalArgumentException && t.getCause() instanceof JsonProcessingException) {
			t = t.getCause(); // from convertValue
		}
		String message = t instanceof JsonProcessingException ? ((JsonProcessingException) t).getOriginalMessage() : t.getMessage();
		return message != null ? message : t.getClass().getName();
	}

	private static void answer(HttpExchange ex, int status, String key, Object value) throws IOException {
		send(ex, status, JSON, MAPPER.writeValueAsBytes(Collections.singletonMap(key, value)));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
