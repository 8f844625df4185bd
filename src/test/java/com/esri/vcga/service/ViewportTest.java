/*
 * Tests how an open design drives the host's viewport: highlighting its scope and extension points
 * on the selected shape, regenerating shapes after a save, leaving shapes it does not own alone,
 * and reporting a bad shape signature. Each test first builds the launcher's scene for the design
 * and makes it the current model, so the editor finds that selection when it opens.
 */
package com.esri.vcga.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.esri.prt.clients.ce.IShapeTree;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CESelectionProvider;
import com.procedural.ceui.CEModelUI;
import com.procedural.cga.UIDerivationContext;
import com.procedural.host.HostLauncher;
import com.procedural.host.TestHost;

import org.corebounce.ui.IEditObjectsChangedListener.EditObjectMode;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestHost.class)
class ViewportTest {

	/**
	 * Rule path for shapes that belong to another rule rather than to the design.
	 */
	static final String SAMPLE = "/viewport/rules/sample.cga";

	/** the host's scene with the shape of the design that the launcher shows, selected */
	static CESelectionProvider scene(IFile design) {
		CEModel model = HostLauncher.scene(design);
		CEModelProvider.getDefault().setCurrentModel(model);
		return model.getSelectionProvider();
	}

	static float alpha() {
		// Edit-model alpha of the current model's renderer. The highlight test expects 1 while
		// only the scope is shown and 0.2 once an extension is shown.
		return ((CEModelUI) CEModelProvider.getDefault().getCurrentModel().getUI()).getNativeRender().getRendererEditModelAlpha();
	}

	@Test
	void scopeAndExtensionPointsAreHighlightedOnTheSelectedShape() throws Exception {
		IFile design = TestHost.design("viewport", "highlight.vcga");
		CESelectionProvider selection = scene(design);
		UIDerivationContext shape = (UIDerivationContext) selection.getSelection().getLeadElement();
		IEditorPart editor = TestHost.open(design);
		// Opening the editor must make the selected shape its edit object.
		assertSame(shape, selection.getEditObject());

		TestHost.rpc(editor, "showScope", true, "Building");
		assertEquals("{S_SCOPE=[0:0]}", shape.getPerDecorationsTreekeys().toString());
		assertEquals(1f, alpha());

		TestHost.rpc(editor, "showExtension", true, "Building", "Facade", false);
		assertEquals("{S_SCOPE=[0:0], LE_SELECTION=[0:0:0:1, 0:0:0:2]}", shape.getPerDecorationsTreekeys().toString());
		assertEquals(0.2f, alpha());

		// Closing the editor must clear the decorations and set the edit object mode back to NONE.
		TestHost.close(editor);
		assertNull(shape.getPerDecorationsTreekeys());
		assertEquals(EditObjectMode.NONE, selection.getEditObjectMode());
	}

	@Test
	void aChangedDesignRegeneratesTheSelectedShapesThatDeriveAutomaticallyWithIt() throws Exception {
		IFile design = TestHost.design("viewport", "regenerate.vcga");
		CESelectionProvider selection = scene(design);
		UIDerivationContext auto = (UIDerivationContext) selection.getSelection().getLeadElement();
		// manual shares the design's path but passes false as its third argument, and other uses a
		// different rule. After a save, only auto is expected to regenerate, and exactly once.
		UIDerivationContext manual = new UIDerivationContext("manual", design.getFullPath().toString(), false, null);
		UIDerivationContext other = new UIDerivationContext("other", SAMPLE, true, null);
		selection.setSelection(new StructuredSelection(new Object[] { auto, manual, other }));
		IEditorPart editor = TestHost.open(design);

		PageTest.save(editor, "h");

		TestHost.pumpUntil(() -> auto.getGenerations() == 1);
		assertEquals(0, manual.getGenerations() + other.getGenerations());
	}

	@Test
	void visualizerLeavesShapesItDoesNotOwn() throws Exception {
		IFile design = TestHost.design("viewport", "others.vcga");
		CESelectionProvider selection = scene(design);
		UIDerivationContext shape = (UIDerivationContext) selection.getSelection().getLeadElement();

		// the edit object belongs to another mode
		selection.setEditObject(shape, EditObjectMode.OTHER);
		IEditorPart editor = TestHost.open(design);
		// Because another mode owns the edit object, showScope must change neither that mode nor
		// the shape's decorations.
		TestHost.rpc(editor, "showScope", true, "Building");
		assertEquals(EditObjectMode.OTHER, selection.getEditObjectMode());
		assertNull(shape.getPerDecorationsTreekeys());
		TestHost.close(editor);

		// nothing selected
		selection.setSelection(StructuredSelection.EMPTY);
		editor = TestHost.open(design);
		// With an empty selection the call still answers with a null result and sets no edit
		// object.
		assertEquals("{\"result\":null}", TestHost.rpc(editor, "showScope", true, "Building").toString());
		assertNull(selection.getEditObject());

		// a shape of another rule selected: the design's shape loses its decorations
		selection.setSelection(new StructuredSelection(shape));
		TestHost.rpc(editor, "showScope", true, "Building");
		assertEquals("{S_SCOPE=[0:0]}", shape.getPerDecorationsTreekeys().toString());
		// Selecting a shape of another rule that shares the tree root must strip the design
		// shape's decorations and reset the mode to NONE.
		selection.setSelection(new StructuredSelection(new UIDerivationContext("other", SAMPLE, true, shape.getShapeTreeRoot())));
		assertNull(shape.getPerDecorationsTreekeys());
		assertEquals(EditObjectMode.NONE, selection.getEditObjectMode());
	}

	@Test
	void malformedShapeSignatureIsReported() throws Exception {
		IFile design = TestHost.design("viewport", "malformed.vcga");
		CESelectionProvider selection = scene(design);
		selection.setSelection(new StructuredSelection(new UIDerivationContext("bad", design.getFullPath().toString(), true,
				new IShapeTree.Node("0", "Building.Lot", null))));
		IEditorPart editor = TestHost.open(design);

		// A node named Building.Lot must come back as an error answer quoting that signature, not
		// as a thrown exception.
		assertEquals("{\"error\":\"Unexpected ShapeTreeNode signature: 'Building.Lot'.\"}", TestHost.rpc(editor, "showScope", true, "Building").toString());
	}
}
