package com.procedural.host;

import static org.junit.jupiter.api.Assertions.fail;

import com.esri.webview.IWebviewPart;
import com.esri.webview.JsonConverter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The host for the tests: a display, the workspace and the loaded plug-in, started once per JVM.
 */
public final class TestHost implements BeforeAllCallback, AfterEachCallback {

	public static Display display;

	public static Plugin plugin;

	/** what the plug-in logged */
	public static final List<String> log = new CopyOnWriteArrayList<>();

	public static final HttpClient http = HttpClient.newHttpClient();

	@Override
	public void beforeAll(ExtensionContext context) {
		// The root context's global store holds one host, so start() runs only once for all test
		// classes that use this extension.
		context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).getOrComputeIfAbsent(TestHost.class, k -> start());
	}

	/** Closes the windows a test left open. */
	@Override
	public void afterEach(ExtensionContext context) {
		// Shells a test left open are closed, then the queue is pumped so their close events run
		// before the next test.
		for (Shell shell : display.getShells()) {
			shell.close();
		}
		pump();
	}

	private static AutoCloseable start() {
		try {
			// SWT makes the thread that creates the Display its UI thread, so every pump and
			// widget access must happen on this test thread.
			display = new Display();
			HostRuntime.start(new File(Files.createTempDirectory("vcga").toFile(), "workspace"));
			plugin = Plugin.load();
			// Each plug-in log record is kept as "LEVEL message", e.g. "WARNING could not read".
			Logger.getLogger("com.esri.vcga.Activator").addHandler(new Handler() {
				@Override
				public void publish(LogRecord record) {
					log.add(record.getLevel() + " " + record.getMessage());
				}

				@Override
				public void flush() {
				}

				@Override
				public void close() {
				}
			});
		} catch (Exception e) {
			// The store's compute function cannot throw checked exceptions, so they are wrapped.
			throw new IllegalStateException(e);
		}
		return () -> {
			HostRuntime.stop();
			display.dispose();
		};
	}

	/** Runs the event loop until the condition holds. */
	public static void pumpUntil(BooleanSupplier condition) {
		// The loop gives up after 20 s; fail() throws, which ends it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// When no event is queued, a short sleep is used instead of display.sleep(), which
			// would block until an event arrives even after another thread has made the condition
			// true.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					fail(e);
				}
			}
		}
	}

	/** Lets the event loop run what is queued. */
	public static void pump() {
		// This always runs the loop for about 300 ms.
		long end = System.currentTimeMillis() + 300;
		pumpUntil(() -> System.currentTimeMillis() > end);
	}

	/** A new design file (as the wizard writes it) in the rules folder of a project with the sample rule file. */
	public static IFile design(String project, String name) throws Exception {
		IFile design = HostLauncher.sampleProject(project).getFile(name);
		design.create(new ByteArrayInputStream("{\"version\":\"0.1\",\"flow\":null,\"cgaTs\":0,\"cga\":\"\"}".getBytes(StandardCharsets.UTF_8)), true, null);
		return design;
	}

	/** Opens the file in the editor that the plug-in registers, as the host does. */
	public static IEditorPart open(IFile file) throws Exception {
		return EditorWindow.open(plugin, file);
	}

	public static void close(IEditorPart editor) {
		editor.getSite().getPage().closeEditor(editor, false);
		pump();
	}

	/** Calls the service of the editor's page through its RPC endpoint, as the page does; the answer's JSON. */
	public static JsonNode rpc(IEditorPart editor, String method, Object... params) throws Exception {
		// For example, rpc(editor, "x") sends {"method":"x","params":[]}.
		String body = JsonConverter.MAPPER.writeValueAsString(Map.of("method", method, "params", params));
		CompletableFuture<HttpResponse<String>> answer = http.sendAsync(HttpRequest.newBuilder(URI.create(((IWebviewPart) editor).getUrl() + "rpc"))
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		// The request is sent asynchronously and the loop is pumped meanwhile, so a service that
		// answers on the UI thread can still run.
		pumpUntil(answer::isDone);
		// The body is parsed whatever the status, so error answers come back as JSON too.
		return JsonConverter.MAPPER.readTree(answer.get().body());
	}

	/** Answers the dialog with the title and button that shows next: types the text, if any, and presses the button. */
	public static void answerDialog(String title, String text, String button) {
		// This polls every 50 ms and reschedules itself until a matching dialog shows, so call it
		// before the step that opens the dialog.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					Button b = find(shell, Button.class, button);
					if (title.equals(shell.getText()) && b != null) {
						if (text != null) {
							// The first Text below the shell gets the text.
							find(shell, Text.class, null).setText(text);
						}
						b.notifyListeners(SWT.Selection, null);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/** The first control of the type (with the label, if given) below the composite. */
	public static <T extends Control> T find(Composite composite, Class<T> type, String label) {
		for (Control c : composite.getChildren()) {
			// A label only matches Buttons, compared with '&' removed, so "&OK" matches "OK". The
			// search is depth-first and returns the first hit.
			if (type.isInstance(c) && (label == null || c instanceof Button b && b.getText().replace("&", "").equals(label))) {
				return type.cast(c);
			}
			T found = c instanceof Composite child ? find(child, type, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
