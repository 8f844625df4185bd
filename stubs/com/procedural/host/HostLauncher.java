// Stand-in for the host application: starts the workspace, makes sure a project with a sample rule file is there,
// loads the plug-in, runs its New Visual CGA Design wizard and opens the design it creates in the plug-in's editor,
// with a scene whose selected shape uses that design.
package com.procedural.host;

import com.esri.prt.clients.ce.IShapeTree;
import com.esri.webview.IWebviewPart;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cga.UIDerivationContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;

public final class HostLauncher {

	public static final String PROJECT = "city";

	public static final String SAMPLE_RULE = String.join("\n",
			"@Group(\"Building\", 1) @Order(1) @Range(min=3, max=30, stepsize=1, restricted=true)",
			"attr height = 10",
			"@Group(\"Building\", 1) @Order(2) @Color",
			"attr wallColor = \"#a0a0a0\"",
			"@Group(\"Building\", 1) @Order(3) @Percent",
			"attr windowRatio = 0.4",
			"@Group(\"Roof\", 2) @Angle",
			"attr roofAngle = 30",
			"@File",
			"attr texture = \"assets/facade.jpg\"",
			"@Hidden",
			"attr seed = 0",
			"@StartRule @_START",
			"Lot --> extrude(height) Mass",
			"Mass --> comp(f) { top: Roof | side: Facade }",
			"@_EXTENSION",
			"Facade --> color(wallColor) X.",
			"@_EXTENSION @_NIL",
			"Roof --> roofGable(roofAngle) X.",
			"");

	private HostLauncher() {
	}

	public static void main(String[] args) throws Exception {
		Display display = new Display();
		HostRuntime.start(new File(args.length > 0 ? args[0] : "workspace"));
		try {
			IFolder rules = sampleProject(PROJECT);
			Plugin plugin = Plugin.load();
			IFile design = runNewWizard(plugin, rules);
			if (design != null) {
				CEModelProvider.getDefault().setCurrentModel(scene(design));
				IEditorPart editor = EditorWindow.open(plugin, design);
				System.out.println("Editor page: " + ((IWebviewPart) editor).getUrl());
			}
			while (display.getShells().length > 0) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} finally {
			HostRuntime.stop();
			display.dispose();
		}
	}

	/**
	 * @return the rules folder of the project, with the sample rule file
	 */
	public static IFolder sampleProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFolder rules = project.getFolder("rules");
		if (!rules.exists()) {
			rules.create(true, true, null);
		}
		IFile sample = rules.getFile("sample.cga");
		if (!sample.exists()) {
			sample.create(new ByteArrayInputStream(SAMPLE_RULE.getBytes(StandardCharsets.UTF_8)), true, null);
		}
		return rules;
	}

	/**
	 * Runs the plug-in's new-design wizard on the selected folder, as File > New does.
	 * @return the design it created, or null
	 */
	public static IFile runNewWizard(Plugin plugin, IResource selected) throws ReflectiveOperationException {
		INewWizard wizard = plugin.create("org.eclipse.ui.newWizards", "id", "com.esri.vcga.wizards.NewDesignWizard", INewWizard.class);
		// File > New in Eclipse passes the workbench to init; here it is null.
		wizard.init(null, new StructuredSelection(selected));
		List<IFile> created = new ArrayList<>();
		IResourceChangeListener listener = event -> collectAddedDesigns(event, created);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		try {
			new WizardDialog((Shell) null, wizard).open();
		} finally {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		}
		return created.isEmpty() ? null : created.get(0);
	}

	private static void collectAddedDesigns(IResourceChangeEvent event, List<IFile> created) {
		try {
			event.getDelta().accept(delta -> {
				if (delta.getKind() == IResourceDelta.ADDED && delta.getResource() instanceof IFile f && "vcga".equals(f.getFileExtension())) {
					created.add(f);
				}
				return true;
			});
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return a scene with one selected shape that the design generates and that derives automatically, with the
	 * shape tree the design gives with the sample rule imported as component "Building"
	 */
	public static CEModel scene(IFile design) {
		IShapeTree.Node root = new IShapeTree.Node("0", "$Rule()()", null);
		IShapeTree.Node lot = new IShapeTree.Node("0:0", "$Building.Lot()()", root);
		IShapeTree.Node mass = new IShapeTree.Node("0:0:0", "$Building.Mass()()", lot);
		new IShapeTree.Node("0:0:0:0", "$Building.Roof()()", mass);
		new IShapeTree.Node("0:0:0:1", "$Building.Facade()()", mass);
		new IShapeTree.Node("0:0:0:2", "$Building.Facade()()", mass);
		CEModel model = new CEModel();
		UIDerivationContext shape = new UIDerivationContext("Lot 1", design.getFullPath().toString(), true, root);
		model.getSelectionProvider().setSelection(new StructuredSelection(shape));
		return model;
	}
}
