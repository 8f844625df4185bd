/*
 * Drives the editor page's RPC methods against a real design opened in the test host. It checks
 * loading, the rule list and its live updates, CGA export with its overwrite question, and the
 * forwarding of page log messages. The helpers build a minimal one-attribute graph to save and
 * read a workspace file as UTF-8 text.
 */
package com.esri.vcga.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.webview.IWebviewPart;
import com.esri.webview.JsonConverter;
import com.fasterxml.jackson.databind.JsonNode;
import com.procedural.host.TestHost;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.corebounce.io.IOUtilitiesWorkspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestHost.class)
class PageTest {

	/**
	 * A second rule file with group and order annotations and no start rule. The rule-list test
	 * expects its attributes in the order c, a, b, d, with group F (1) before G (2), a (order 1)
	 * before b (order 2), and d, which has no annotation, last.
	 */
	static final String OTHER_RULE = "@Group(\"G\", 2) @Order(2)\nattr b = false\n@Group(\"G\", 2) @Order(1)\nattr a = \"x\"\n"
			+ "@Group(\"F\", 1)\nattr c = 1\nattr d = [\"s\"]\nMain --> X.\n";

	static String save(IEditorPart editor, String attrName) throws Exception {
		// Single quotes keep the JSON readable inside Java and are swapped for double quotes
		// before parsing. The same graph is then passed as both graph arguments of saveVCGA, with
		// version 0.1.
		JsonNode graph = JsonConverter.MAPPER.readTree(("{'schema':1,'id':'g','nodes':[{'type':'attrValue','id':'a','name':'" + attrName
				+ "','valueType':'number','value':1,'useReference':false}]}").replace('\'', '"'));
		return TestHost.rpc(editor, "saveVCGA", "0.1", graph, graph).toString();
	}

	static String contents(IFile file) throws Exception {
		return new String(IOUtilitiesWorkspace.readFully(file), StandardCharsets.UTF_8);
	}

	@Test
	void pageLoadsTheDesignAndItsId() throws Exception {
		IFile design = TestHost.design("page", "load.vcga");
		IEditorPart editor = TestHost.open(design);

		assertEquals("rules/load.vcga", TestHost.rpc(editor, "getVCGAGraphId").get("result").asText());
		assertEquals(contents(design), TestHost.rpc(editor, "getGraphToConfigure").get("result").asText());
	}

	@Test
	void pageListsTheRuleFilesAndGetsThemAgainWhenOneChanges() throws Exception {
		IFile design = TestHost.design("rulelist", "rules.vcga");
		IFile other = ((IFolder) design.getParent()).getFile("other.cga");
		other.create(new ByteArrayInputStream(OTHER_RULE.getBytes(StandardCharsets.UTF_8)), true, null);
		IEditorPart editor = TestHost.open(design);
		List<String> events = new CopyOnWriteArrayList<>();
		// Subscribes to the page's event stream before anything changes. Lines are collected on a
		// separate thread so the blocking line stream never holds up the test's display pumping.
		TestHost.http.sendAsync(HttpRequest.newBuilder(URI.create(((IWebviewPart) editor).getUrl() + "events")).build(), HttpResponse.BodyHandlers.ofLines())
				.thenAccept(r -> new Thread(() -> r.body().forEach(events::add)).start());

		JsonNode rules = TestHost.rpc(editor, "initRules").get("result");

		// Two rules are expected: sample.cga from the design folder and the other.cga created
		// above.
		assertEquals(2, rules.size());
		for (JsonNode rule : rules) {
			String expected = rule.get("cgaFilePath").asText().equals("sample.cga")
					? "{'attributes':[{'fullyQualifiedName':'height','type':'number','annotation':{'color':false,'file':false,'angle':false,'percent':false,"
							+ "'range':{'min':3.0,'max':30.0,'stepsize':1.0,'restricted':true}}},"
							+ "{'fullyQualifiedName':'wallColor','type':'string','annotation':{'color':true,'file':false,'angle':false,'percent':false,'range':null}},"
							+ "{'fullyQualifiedName':'windowRatio','type':'number','annotation':{'color':false,'file':false,'angle':false,'percent':true,'range':null}},"
							+ "{'fullyQualifiedName':'roofAngle','type':'number','annotation':{'color':false,'file':false,'angle':true,'percent':false,'range':null}},"
							+ "{'fullyQualifiedName':'texture','type':'string','annotation':{'color':false,'file':true,'angle':false,'percent':false,'range':null}}],"
							+ "'extensions':[{'name':'Facade','defaultNILbehaviour':false,'type':'shape'},{'name':'Roof','defaultNILbehaviour':true,'type':'shape'}],"
							+ "'cgaFilePath':'sample.cga','hasStartRule':true}"
					: "{'attributes':[" + attribute("c", "number") + "," + attribute("a", "string") + "," + attribute("b", "boolean") + ","
							+ attribute("d", "stringArray") + "],'extensions':[],'cgaFilePath':'other.cga','hasStartRule':false}";
			assertEquals(expected.replace('\'', '"'), rule.toString());
		}

		// Waits for the stream's connected line so that the file change below cannot happen before
		// the subscription is live.
		TestHost.pumpUntil(() -> events.contains(": connected"));
		other.setContents(new ByteArrayInputStream((OTHER_RULE + "attr e = 2\n").getBytes(StandardCharsets.UTF_8)), true, false, null);
		// Appending attribute e must push a setRules event whose data lists e as a number
		// attribute.
		TestHost.pumpUntil(() -> events.stream().anyMatch(e -> e.startsWith("data: {\"method\":\"setRules\"") && e.contains(attribute("e", "number").replace('\'', '"'))));
	}

	static String attribute(String name, String type) {
		return "{'fullyQualifiedName':'" + name + "','type':'" + type + "','annotation':{'color':false,'file':false,'angle':false,'percent':false,'range':null}}";
	}

	@Test
	void exportWritesTheDesignsCGAAndOverwritesOnlyWhenAllowed() throws Exception {
		IFile design = TestHost.design("page", "exported.vcga");
		IFile export = ((IFolder) design.getParent()).getFile("exported-export.cga");
		IEditorPart editor = TestHost.open(design);
		String title = VisualCGAEditorService.EXPORT_TO_CGA_TITLE;
		save(editor, "first");
		// Dialog answers are queued before the RPC that opens the dialog. The first export has no
		// existing file, so a single OK is enough.
		TestHost.answerDialog(title, null, "OK");
		TestHost.rpc(editor, "exportCGA");
		assertEquals("attr first=1\n", contents(export));

		save(editor, "second");
		TestHost.answerDialog(title, null, "OK");
		// The export file now exists, so a second question appears; answering No must leave the
		// file as it was.
		TestHost.answerDialog(title, null, "No");
		TestHost.rpc(editor, "exportCGA");
		assertEquals("attr first=1\n", contents(export));

		TestHost.answerDialog(title, null, "OK");
		TestHost.answerDialog(title, null, "Yes");
		TestHost.rpc(editor, "exportCGA");
		assertEquals("attr second=1\n", contents(export));
	}

	@Test
	void pageMessagesReachTheLog() throws Exception {
		IEditorPart editor = TestHost.open(TestHost.design("page", "log.vcga"));

		TestHost.rpc(editor, "log", "ERROR", "vcga.html", "page says hi");

		// A page message at ERROR level is expected in the log as SEVERE, prefixed by its source
		// name.
		assertTrue(TestHost.log.contains("SEVERE vcga.html: page says hi"), TestHost.log.toString());
	}
}
