/*
 * Checks how design graphs become CGA: one full save through the page, then direct engine calls on
 * small graphs built from JSON strings. The cases cover invalid graphs that fall back to an error
 * import, a refused component name, array and string literals, bypassed components and an
 * incomplete condition.
 */
package com.esri.vcga.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.esri.vcga.service.datatypes.VCGACommon;
import com.esri.vcga.service.datatypes.VisualCGAFileContents;
import com.esri.vcga.service.datatypes.VisualCGAGraph;
import com.esri.webview.JsonConverter;
import com.fasterxml.jackson.databind.JsonNode;
import com.procedural.host.TestHost;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestHost.class)
class TranslationTest {

	/**
	 * Expected CGA for the every-node-kind fixture. The escaped space keeps the trailing blank
	 * after the start rule's arrow, which a text block would otherwise strip.
	 */
	static final String EVERY_NODE_KIND_CGA = """
			@StartRule
			start Rule -->\s
			Building.start
			attr height=12
			attr roofAngle=45.5
			attr ratio=windowRatio * 2
			@Hidden(wallColor)
			import Building:"sample.cga"
			(
			height=height,
			wallColor="#ff0000",
			windowRatio=ratio,
			roofAngle,
			Facade -->
			[case Windows_On==true:Glass.start
			else:NIL][case Windows_Plain==true:Leaf.
			else:NIL],
			Roof -->
			[case RoofType=="Flat":RoofCheck
			case RoofType=="None":Leaf.
			else:NIL]
			)
			attr Windows_On=true
			attr Windows_Plain=false
			@Enum("Flat","None")
			attr RoofType="Flat"
			import Glass:"glass.cga"
			import FlatRoof:"flat.cga"
			(
			Out -->
			RoofCheck
			)
			RoofCheck-->case height>10:
			NIL
			else:
			Leaf.

			import Chimney:"chimney.cga"
			""";

	@Test
	void saveThroughThePageTranslatesEveryNodeKind() throws Exception {
		IFile design = TestHost.design("translation", "every_node.vcga");
		IEditorPart editor = TestHost.open(design);
		JsonNode graph = JsonConverter.MAPPER.readTree(getClass().getResource("/every-node-kind.json"));

		assertEquals("{\"result\":null}", TestHost.rpc(editor, "saveVCGA", "0.1", graph, graph).toString());

		VisualCGAFileContents saved = VCGACommon.deserializeVisualCGAFile(design);
		assertEquals(EVERY_NODE_KIND_CGA, saved.getCga());
		assertEquals("0.1", saved.getVersion());
		assertEquals(JsonConverter.MAPPER.convertValue(graph, Object.class), saved.getFlow());

		// the same graph again: the CGA and its time stamp stay
		TestHost.rpc(editor, "saveVCGA", "0.1", Map.of("graph", graph), graph);
		assertEquals(saved.getCgaTs(), VCGACommon.deserializeVisualCGAFile(design).getCgaTs());
	}

	static String translate(String... nodes) throws Exception {
		String json = "{'schema':1,'id':'g','nodes':[" + String.join(",", nodes) + "]}";
		// Translates without any editor and returns only the result text.
		return VisualCGATranslationEngine.translate(JsonConverter.MAPPER.readValue(json.replace('\'', '"'), VisualCGAGraph.class)).getResult();
	}

	static String component(String id, String name, String slots, String children) {
		// Slots and children are inserted as raw text, so callers pass them already quoted; the
		// one Out extension slot is always active.
		return "{'type':'component','id':'" + id + "','name':'" + name + "','cgaFile':'c.cga','enabled':true,'bypassed':false,"
				+ "'attributeSlots':[" + slots + "],'extensionSlots':[{'name':'Out','active':true,'childNodeIds':[" + children + "]}]}";
	}

	@Test
	void invalidGraphsTranslateToTheErrorImport() throws Exception {
		String attr = "{'type':'attrValue','id':'a','name':'h','valueType':'number','value':1,'useReference':false}";
		// Each list breaks one rule in turn: a two-node cycle, a repeated id, a child id that no
		// node has, a linked slot without a sourceId, a linked slot pointing at another component,
		// and a non-finite number.
		for (List<String> nodes : List.of(
				List.of(component("a", "A", "", "'b'"), component("b", "B", "", "'a'")), // cycle
				List.of(attr, attr), // duplicate id
				List.of(component("a", "A", "", "'nowhere'")), // unknown node id
				List.of(component("a", "A", "{'name':'h','active':true,'linked':true}", "")), // linked slot without source
				List.of(component("c", "C", "{'name':'h','active':true,'sourceId':'c2','linked':true}", ""), component("c2", "D", "", "")),
				List.of(attr.replace("'value':1", "'value':'Infinity'")))) { // non-finite number
			assertEquals("import vcga:\"ERROR\"", translate(nodes.toArray(new String[0])), nodes.toString());
		}
	}

	@Test
	void invalidComponentNameIsRefused() {
		// A space in the component name makes translation throw instead of producing the error
		// import.
		assertThrows(IllegalStateException.class, () -> translate(component("a", "no name", "", "")));
	}

	@Test
	void arrayValuesAreWrittenAsCGAArrays() throws Exception {
		// Rows are split by semicolons and items by commas, so [[1,2.5],[3,4]] gives [1,2.5;3,4].
		// An empty string array becomes stringArray(), and a single row prints without any
		// semicolon.
		assertEquals("attr m=[1,2.5;3,4]\nattr s=stringArray()\nattr b=[true,false]\n", translate(
				"{'type':'attrValue','id':'m','name':'m','valueType':'numberArray','value':[[1,2.5],[3,4]],'useReference':false}",
				"{'type':'attrValue','id':'s','name':'s','valueType':'stringArray','value':[],'useReference':false}",
				"{'type':'attrValue','id':'b','name':'b','valueType':'booleanArray','value':[[true,false]],'useReference':false}"));
	}

	@Test
	void quotesAndBackslashesInStringValuesAreEscaped() throws Exception {
		// After Java and JSON unescaping, the value is say "hi" C:\dir. The CGA literal must write
		// each quote as \" and each backslash as \\.
		assertEquals("attr s=\"say \\\"hi\\\" C:\\\\dir\"\n", translate(
				"{'type':'attrValue','id':'s','name':'s','valueType':'string','value':'say \\'hi\\' C:\\\\dir','useReference':false}"));
	}

	@Test
	void bypassedComponentPassesItsActiveSlotOnElseIsALeaf() throws Exception {
		String parent = component("p", "P", "", "'b'");
		String bypassed = component("b", "B", "", "'k'").replace("'bypassed':false", "'bypassed':true");
		String child = component("k", "K", "", "");
		// While the bypassed B has an active Out slot, its target K takes B's place in P's slot.
		// Once that slot is inactive, P's slot gets Bypassed. and B's import has no body.
		assertEquals("import P:\"c.cga\"\n(\nOut -->\nK.start\n)\nimport B:\"c.cga\"\n(\nOut -->\nK.start\n)\nimport K:\"c.cga\"\n",
				translate(parent, bypassed, child));
		assertEquals("import P:\"c.cga\"\n(\nOut -->\nBypassed.\n)\nimport B:\"c.cga\"\nimport K:\"c.cga\"\n",
				translate(parent, bypassed.replace("'active':true", "'active':false"), child));
	}

	@Test
	void incompleteConditionEmitsOnlyItsFirstSlot() throws Exception {
		// An empty condition writes only the Then slot's default leaf, followed by a blank line.
		assertEquals("If-->Leaf.\n\n", translate("{'type':'conditional','id':'i','name':'If','selectedAttr':'h','condition':'',"
				+ "'valueType':'number','value':3,'extensionSlots':[{'name':'Then','active':true,'childNodeIds':[]},"
				+ "{'name':'Else','active':true,'childNodeIds':[]}]}"));
	}
}
