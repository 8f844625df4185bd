/*
 * Checks the plugin as the test host loads it, including its activator and the editor and
 * new-design wizard found through its declared extensions. It then drives the wizard through every
 * validation message before finishing it to create a design.
 */
package com.procedural.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.esri.vcga.service.datatypes.VCGACommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestHost.class)
class PluginAndWizardTest {

	@Test
	void pluginIsLoadedFromItsManifestAndPluginXml() throws Exception {
		Plugin plugin = TestHost.plugin;
		Class<?> activator = plugin.getActivator().getClass();
		assertEquals("com.esri.vcga.Activator", activator.getName());
		// The activator's class loader is the plugin object itself, and getDefault must return
		// that same activator instance.
		assertSame(plugin, activator.getClassLoader());
		assertSame(plugin.getActivator(), activator.getMethod("getDefault").invoke(null));
		// The editor is looked up by the vcga extension and the wizard by its id.
		assertEquals("com.esri.vcga.VisualCGAEditor", plugin.create("org.eclipse.ui.editors", "extensions", "vcga", IEditorPart.class).getClass().getName());
		assertEquals("com.esri.vcga.wizards.NewDesignWizard",
				plugin.create("org.eclipse.ui.newWizards", "id", "com.esri.vcga.wizards.NewDesignWizard", INewWizard.class).getClass().getName());
	}

	@Test
	void wizardValidatesItsInputAndFinishWritesADesign() throws Exception {
		IFolder rules = HostLauncher.sampleProject("wizard");
		IProject closed = ResourcesPlugin.getWorkspace().getRoot().getProject("closed");
		closed.create(null);
		// Each row gives the folder text, the file name text and the message the page must then
		// show: an error, an info message prefixed with info, or null when the input is valid. The
		// last row leaves created.vcga as the input that Finish uses.
		String[][] cases = {
				{ "", "d.vcga", "Project folder must be specified." },
				{ "/wizard/nothing", "d.vcga", "Project folder must exist." },
				{ "/closed", "d.vcga", "Project folder must be writable." },
				{ "/wizard/rules", "", "File name must be specified." },
				{ "/wizard/rules", "a/b.vcga", "File name must be valid." },
				{ "/wizard/rules", "sample.cga", "File already exists." },
				{ "/wizard/rules", "design.txt", "File extension must be \"vcga\"." },
				{ "/wizard/rules", "my$design.vcga", "Character '$' is not allowed in a design name." },
				{ "/wizard/rules", "sample.vcga", "The design sample.vcga must not coexist with the rule file sample.cga." },
				{ "/wizard", "d.vcga", "info: A Visual CGA design should be placed in the rules folder." },
				{ "/wizard/rules", "created.vcga", "null" } };
		List<String> seen = new ArrayList<>();
		// runNewWizard blocks while the dialog is open, so the page is driven from a display timer
		// that fires while the dialog runs.
		TestHost.display.timerExec(100, () -> {
			for (Shell shell : TestHost.display.getShells()) {
				if (shell.getData() instanceof WizardDialog dialog) {
					WizardPage page = (WizardPage) dialog.getCurrentPage();
					Control[] texts = Arrays.stream(((Composite) page.getControl()).getChildren()).filter(Text.class::isInstance).toArray(Control[]::new);
					// Records the page title and the starting inputs, which are expected to be the
					// rules folder and new_design.vcga.
					seen.add(page.getTitle() + ": " + ((Text) texts[0]).getText() + " " + ((Text) texts[1]).getText());
					for (String[] c : cases) {
						((Text) texts[0]).setText(c[0]);
						((Text) texts[1]).setText(c[1]);
						// An error message takes precedence over a plain message, and a page with
						// neither records null.
						seen.add(page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage() != null ? "info: " + page.getMessage() : "null");
					}
					// Finish is pressed with the last, valid inputs, which lets runNewWizard
					// return the created file.
					TestHost.find(shell, Button.class, "Finish").notifyListeners(SWT.Selection, null);
				}
			}
		});

		IFile design = HostLauncher.runNewWizard(TestHost.plugin, rules);

		List<String> expected = new ArrayList<>(List.of("Visual CGA Design File: /wizard/rules new_design.vcga"));
		Arrays.stream(cases).forEach(c -> expected.add(c[2]));
		assertEquals(expected, seen);
		assertEquals(rules.getFile("created.vcga"), design);
		// The created file must read back as a design of version 0.1.
		assertEquals("0.1", VCGACommon.deserializeVisualCGAFile(design).getVersion());
	}
}
