/*
 * Exercises the editor part in the test host: its page served from a local HTTP address, Save As,
 * following its file through a rename and a delete, and reporting parse errors of the compiled
 * design. Asynchronous effects are awaited by pumping the display until a condition holds.
 */
package com.procedural.host;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.lang.cga.CGAProblem;
import com.esri.lang.cga.CGAProblems;
import com.esri.webview.IWebviewPart;
import com.procedural.lang.cga.CGAGlobalBuildState;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.antlr.runtime.RecognitionException;
import org.corebounce.io.IOUtilitiesWorkspace;
import org.corebounce.io.XFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestHost.class)
class EditorTest {

	@Test
	void openingADesignShowsItsPage() throws Exception {
		IEditorPart editor = TestHost.open(TestHost.design("editor", "open.vcga"));
		String url = ((IWebviewPart) editor).getUrl();
		Browser browser = TestHost.find(editor.getSite().getShell(), Browser.class, null);

		assertEquals("open.vcga", editor.getTitle());
		assertTrue(url.startsWith("http://127.0.0.1:"), url);
		// The browser loads asynchronously, so the display is pumped until the browser reaches the
		// served URL before the page is fetched directly.
		TestHost.pumpUntil(() -> url.equals(browser.getUrl()));
		// The request runs asynchronously and is awaited by pumping, so the UI thread is never
		// blocked.
		CompletableFuture<HttpResponse<String>> page = TestHost.http.sendAsync(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
		TestHost.pumpUntil(page::isDone);
		assertTrue(page.get().body().contains("<title>Visual CGA</title>"));
	}

	@Test
	void saveAsCopiesTheDesignAndRetargetsTheEditor() throws Exception {
		IFile design = TestHost.design("editor", "original.vcga");
		IEditorPart editor = TestHost.open(design);
		// The dialog answer is queued before doSaveAs opens the dialog, and it supplies the
		// workspace path of the copy.
		TestHost.answerDialog("Save As...", "/editor/rules/copy.vcga", "OK");

		editor.doSaveAs();

		IFile copy = design.getParent().getFile(new Path("copy.vcga"));
		assertArrayEquals(IOUtilitiesWorkspace.readFully(design), IOUtilitiesWorkspace.readFully(copy));
		assertEquals(copy, ((IFileEditorInput) editor.getEditorInput()).getFile());
		assertEquals("copy.vcga", editor.getTitle());
	}

	@Test
	void editorFollowsItsFileWhenRenamedAndClosesWhenDeleted() throws Exception {
		IFile design = TestHost.design("editor", "follow.vcga");
		IEditorPart editor = TestHost.open(design);
		Shell window = editor.getSite().getShell();

		design.move(new Path("moved.vcga"), true, null);
		TestHost.pumpUntil(() -> "moved.vcga".equals(editor.getTitle()));
		// After the move, the graph id reported over RPC follows the new file name.
		assertEquals("rules/moved.vcga", TestHost.rpc(editor, "getVCGAGraphId").get("result").asText());

		design.getParent().getFile(new Path("moved.vcga")).delete(true, null);
		// Deleting the file must close the editor, which is seen as its window being disposed.
		TestHost.pumpUntil(window::isDisposed);
	}

	@Test
	void parseErrorsOfTheCompiledDesignAreLoggedAndShownInTheTitleImage() throws Exception {
		IFile design = TestHost.design("editor", "broken.vcga");
		IEditorPart editor = TestHost.open(design);
		Image plain = editor.getTitleImage();
		// Two problems are planted on the design's environment, and only the one carrying a
		// RecognitionException is expected in the log.
		CGAProblems problems = CGAGlobalBuildState.getDefault().getCGAEnvironment(XFile.get(design)).getProblems();
		problems.add(new CGAProblem(CGAProblem.ERROR, "no viable alternative", XFile.get(design), new RecognitionException()));
		problems.add(new CGAProblem(CGAProblem.ERROR, "unknown rule", XFile.get(design), new IllegalStateException()));

		// Rewriting the design with CGA that cannot be parsed triggers a rebuild. The logged line
		// must be SEVERE and must name the file path, the parse error and the CGA text.
		design.setContents(new ByteArrayInputStream("{\"version\":\"0.1\",\"flow\":null,\"cgaTs\":1,\"cga\":\"Lot --> X(\"}".getBytes(StandardCharsets.UTF_8)), true, false, null);

		TestHost.pumpUntil(() -> TestHost.log.stream().anyMatch(l -> l.contains("Internal CGA error")));
		String logged = TestHost.log.stream().filter(l -> l.contains("Internal CGA error")).findFirst().get();
		assertTrue(logged.startsWith("SEVERE") && logged.contains("/editor/rules/broken.vcga") && logged.contains("ERROR: no viable alternative")
				&& logged.contains("Lot --> X("), logged);
		assertTrue(!logged.contains("unknown rule"), logged);
		// The title image must change, and the window icon must follow it.
		assertNotSame(plain, editor.getTitleImage());
		assertSame(editor.getTitleImage(), editor.getSite().getShell().getImage());
	}
}
