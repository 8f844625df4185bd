/*
 * Keeps one shared, reference-counted visualizer that, while rule files are registered, follows
 * the current scene's selection and decorates parts of a derivation context's shape tree. start
 * and stop count callers and add or remove the selection, edit-object and active-model listeners.
 * A selection change may make the selected derivation context the VCGA edit object. When it
 * becomes the edit object, its shape tree root is stored and refresh walks that tree. refresh
 * marks nodes that match the registered scope titles and extension-point signatures, hands the
 * marks to the context and re-fires the selection under a shield that stops this class from
 * reacting to its own event.
 */
package com.esri.vcga.service;

import com.esri.prt.clients.ce.CEClient;
import com.esri.prt.clients.ce.IRenderableDerivationContext;
import com.esri.prt.clients.ce.IShapeTree;
import com.esri.prt.clients.ce.NativeRender;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CESelectionProvider;
import com.procedural.cemodel.ICEActiveCEModelChangeListener;
import com.procedural.cemodel.ICEModelUI;
import com.procedural.ceui.CEModelUI;
import com.procedural.cga.UIDerivationContext;
import com.procedural.cityengine.version.CEFolder;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.corebounce.threads.EXE;
import org.corebounce.ui.IEditObjectsChangedListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class VCGAVisualizer implements ICEActiveCEModelChangeListener, IEditObjectsChangedListener, ISelectionChangedListener {

	private static boolean DBG = false;
	
	/**
	 * Per registered rule file, the scope titles and extension-point signatures to show; refresh
	 * does nothing for a file missing here.
	 */
	Map<IFile, VizData> vcgaFile2VizData = new HashMap<>();
	
	/**
	 * Set only while a VCGA edit object with a render handle is active, and cleared when the edit
	 * object changes; refresh returns early while it is null.
	 */
	private IShapeTree.IShapeTreeNode shapeTreeRoot = null;
	
	/**
	 * Counts start calls, not distinct files, so each start needs its own stop before teardown.
	 */
	private int refCount = 0;

	private static VCGAVisualizer singleton = null;
	
	public static VCGAVisualizer start(IFile file) {
		
		if (DBG) System.out.println("Visualizer.start()");
		
		// Only the first start hooks the current scene and the active-model change; later starts
		// just re-apply the current selection.
		if (singleton == null) {
			singleton = new VCGAVisualizer();
			singleton.registerListenersAndHandleSelection(CEModelProvider.getDefault().getCurrentModel());
			CEModelProvider.getDefault().addActiveCEModelChangedListener(singleton);
		}
		else {
			singleton.handleSelection(CEModelProvider.getDefault().getCurrentModel());
		}
			
		singleton.registerVCGAFile(file);
		
		singleton.refCount++;
		
		if (DBG) System.out.println(" refCount = " + singleton.refCount); 
	
		return singleton;
	}

	public static void stop(IFile file) {
		
		if (DBG) System.out.println("Visualizer.stop()");
		
		if (singleton == null)
			return;
			
		singleton.unregisterVCGAFile(file);
			
		singleton.refCount--;
		
		if (DBG) System.out.println(" refCount = " + singleton.refCount); 
	
		// At zero the listeners go and the singleton is dropped, so the next start builds and
		// registers a fresh instance.
		if (singleton.refCount == 0) {
			
			CEModelProvider.getDefault().removeActiveCEModelChangedListener(singleton);
			singleton.unregisterListenersAndClearEditObject(CEModelProvider.getDefault().getCurrentModel());
			singleton = null;
		}
	}
	
	/**
	 * Unlike setupEditObject, this does not check whether the selection's rule file is registered.
	 */
	private void handleSelection(CEModel model) {

		if (model == null) // no scene open
			return;
		
		CESelectionProvider selProv = model.getSelectionProvider();
		
		//
		// handle the case where a derivation context is selected in the VCGA edit mode
		//
		UIDerivationContext cursorDC = UIDerivationContext.fromObject(selProv.getSelection().getLeadElement());
		if (cursorDC == null)
			// no lead element (e.g. nothing selected)
			return;
		
		//
		// check that we can override the edit object
		//
		IEditObjectsChangedListener.EditObjectMode editMode = selProv.getEditObjectMode();
		// Another tool owns the edit object, so it is left alone.
		if (!(editMode == EditObjectMode.NONE  ||  editMode == EditObjectMode.VCGA))
			return;
		
		
		//
		// Visualize the whole tree under the selected derivation context
		//
		selProv.setEditObject(cursorDC, EditObjectMode.VCGA);
	}
	
	private void registerListenersAndHandleSelection(CEModel model) {
		if (model == null) return;
		CESelectionProvider selProv = model.getSelectionProvider();
		selProv.addEditObjectChangedListener(this);
		selProv.addSelectionChangedListener(this);
		handleSelection(model);
	}
	
	/**
	 * Decorations are cleared while the edit object is still reachable. The listeners are then
	 * removed before the reset to NONE, so this instance is no longer registered when the edit
	 * object is cleared.
	 */
	private void unregisterListenersAndClearEditObject(CEModel model) {
		if (model == null) return;
		CESelectionProvider selProv = model.getSelectionProvider();
		
		if (selProv.getEditObjectMode() == EditObjectMode.VCGA) {
			// clean up our overlay before clearing the edit object 
			Object editObject = selProv.getEditObject();
			if (editObject instanceof IRenderableDerivationContext editDC) {
				editDC.setPerDecorationsTreekeys(null);
			}
		}
		
		selProv.removeEditObjectChangedListener(this);
		selProv.removeSelectionChangedListener(this);
		selProv.setEditObject(null, EditObjectMode.NONE);
	}
	
	public static VCGAVisualizer getSingleton() {
		return singleton;
	}
	
	//
	// ICEActiveCEModelChangeListener
	//

	@Override
	public void activeModelChanged(CEModel prevModel, CEModel newActiveModel) {
		if (DBG) System.out.println("Visualizer.activeModelChanged()");
		// Each helper skips a null model, so switching from or to no open scene is handled.
		unregisterListenersAndClearEditObject(prevModel);
		registerListenersAndHandleSelection(newActiveModel);
	}
	
	//
	// IEditObjectsChangedListener
	//
	
	@Override
	public void editObjectChanged(
			Object oldEditObject, EditObjectMode oldEditMode,
			Object newEditObject, EditObjectMode newEditMode) {
		
		if (DBG) {
			System.out.println("Visualizer.editObjectChanged()");
			if (oldEditObject instanceof UIDerivationContext oldEditDC)
				System.out.println(" old Edit Object: " + oldEditDC.getName());
			if (newEditObject instanceof UIDerivationContext newEditDC)
				System.out.println(" new Edit Object: " + newEditDC.getName());
		}
		
		// A VCGA context with a render handle clears the old decorations, stores its shape tree
		// and returns early. Every other case falls through to the reset at the end.
		if (newEditMode == EditObjectMode.VCGA) {
			
			//
			// switching to VCGA edit mode
			//
			if (newEditObject instanceof UIDerivationContext editDC) {
				
				// clear any previous decorations
				if (oldEditObject instanceof IRenderableDerivationContext oldDC)
					oldDC.setPerDecorationsTreekeys(null);
				
				if (editDC.hasRenderHandle()) {
					if (DBG) System.out.println("setting shapetree of dc: " + editDC.getName()); 
					setShapeTree(editDC);
					return;
				}
			}
			
		} else if (newEditMode != EditObjectMode.VCGA)
			
			//
			// edit object mode changed, we clear any old decorations
			//
			if (oldEditMode == EditObjectMode.VCGA) {
				if (oldEditObject instanceof IRenderableDerivationContext oldDC)
					oldDC.setPerDecorationsTreekeys(null);
				
				if (newEditObject instanceof IRenderableDerivationContext newDC)
					newDC.setPerDecorationsTreekeys(null);
			}
		
		// Runs for every path that did not return above, including VCGA mode with an object
		// lacking a render handle.
		if (shapeTreeRoot != null)		
			// the edit object has changed, the old shape tree can't be true anymore
			setShapeTree(null);
	}
	
	
	//
	// ISelectionChangedListener
	//

	private static boolean
	dcHasRuleSet(UIDerivationContext dc, IFile ruleSetIFile) {
		// A null context gives false. Otherwise the context's rule base is resolved in the current
		// project's rules folder and compared with the given file.
		return dc != null  &&
				ruleSetIFile.equals(CEClient.resolveFile(
						CEFolder.RULES,
						CEFolder.getCurrentProject(),
						dc.getDerivable().getRuleBase(), true));
	}
	
	/**
	 * Runs for each outside selection change and decides whether the lead selection becomes the
	 * VCGA edit object.
	 */
	private void setupEditObject() {
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		
		if (model == null)
			return;
			
		CESelectionProvider selProv = model.getSelectionProvider();

		//
		// check if we can override the edit object
		//
		IEditObjectsChangedListener.EditObjectMode editMode = selProv.getEditObjectMode();
		if (!(editMode == EditObjectMode.NONE  ||  editMode == EditObjectMode.VCGA))
			return;
		
		
		//
		// get the DC of the current selection
		//
		UIDerivationContext cursorDC = UIDerivationContext.fromObject(selProv.getSelection().getLeadElement());
		
		if (cursorDC != null) {
			//
			// map the selection to its rule source file
			//
			IFile ruleSetIFile = CEClient.resolveFile(
					CEFolder.RULES,
					CEFolder.getCurrentProject(),
					cursorDC.getDerivable().getRuleBase(), true);
		
			//
			// if rule file is registered, do visualize the whole tree under the selected derivation context
			//
			if (vcgaFile2VizData.containsKey(ruleSetIFile)) {
				
				// check that it is the 'current edit object' though
				UIDerivationContext editDC;
				// Identity check: if the selected context is already the VCGA edit object, only
				// its shape tree is reloaded instead of re-setting the edit object.
				if (editMode == EditObjectMode.VCGA  &&
					(editDC = UIDerivationContext.fromObject(selProv.getEditObject())) != null  &&
					cursorDC == editDC)
					// same object
					setShapeTree(cursorDC);	// shape tree may have changed
				else {
					if (DBG) System.out.println("setting vcga dc as edit object: " + cursorDC.getName());
					selProv.setEditObject(cursorDC, EditObjectMode.VCGA);
				}
				
				return;
			}
		}
		
		// Reached when nothing usable is selected or its rule file is not registered, so any VCGA
		// edit object is dropped.
		selProv.setEditObject(null, EditObjectMode.NONE);
	}
	
	/**
	 * Non-zero only while refresh is firing its own selection event.
	 */
	int fireSelectionChangedShield = 0; 
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		
		if (fireSelectionChangedShield == 0) {
			if (DBG) System.out.println("Visualizer.selectionChanged()");
			
			setupEditObject();
		}
	}

	public void registerVCGAFile(IFile rulesFile) {
		// computeIfAbsent keeps existing scope and extension-point settings when a file is
		// registered twice.
		vcgaFile2VizData.computeIfAbsent(rulesFile, v -> new VizData());
	}
	
	public void unregisterVCGAFile(IFile rulesFile) {
		vcgaFile2VizData.remove(rulesFile);
	}
	
	//
	// a VCGA file can have multiple scopes register to view
	//
	void vcgaShowScope(IFile rulesFile, boolean show, String vcgaScopeTitle) {
		 
		// Checked only when assertions are enabled. The sets are plain HashSets with no locking.
		assert EXE.isSWTThread();
		
		VizData vizData = vcgaFile2VizData.get(rulesFile);
		if (vizData == null) {
			// A file not yet registered is added on demand, so show calls work before or without
			// start.
			registerVCGAFile(rulesFile);
			vizData = vcgaFile2VizData.get(rulesFile);
		}
		
		if (show)
			vizData.vcgaShowScopeTitles.add(vcgaScopeTitle);
		else
			vizData.vcgaShowScopeTitles.remove(vcgaScopeTitle);
		
		// Does nothing until a shape tree is active; the new titles are applied on the next
		// refresh.
		refresh(rulesFile);
	}
	
	//
	// a VCGA file can have multiple rule selections register to view
	//
	void vcgaShowExtensionPoint(
		IFile ruleFile, boolean show, String topImportPrefix, String internalImportsAndRuleName) {
		
		assert EXE.isSWTThread();
		
		VizData vizData = vcgaFile2VizData.get(ruleFile);
		if (vizData == null) {
			registerVCGAFile(ruleFile);
			vizData = vcgaFile2VizData.get(ruleFile);
		}
			
		// The parameter types are left empty. Record equality compares all three fields, so only
		// tree nodes whose parsed parameter types are also empty can match.
		RuleSignature selectedRuleSignature = new RuleSignature(topImportPrefix, internalImportsAndRuleName, "");
		
		if (show)
			vizData.vcgaExtensionPoints.add(selectedRuleSignature);
		else
			vizData.vcgaExtensionPoints.remove(selectedRuleSignature);
		
		refresh(ruleFile);
	}
	
	
	private void setShapeTree(UIDerivationContext dc) {
		// Clearing only drops the root; decorations are cleared by the callers in
		// editObjectChanged.
		if (dc == null) {
			shapeTreeRoot = null;
		} else {
		
			shapeTreeRoot = dc.getShapeTreeRoot();
			refresh(CEClient.resolveFile(
					CEFolder.RULES,
					CEFolder.getCurrentProject(),
					dc.getDerivable().getRuleBase(), true));
		}
	}
	
	//
	// --- Shape Tree traversal -------------------
	//

    private static class VizData {
        /**
         * Tree nodes whose top import prefix equals one of these titles are marked as scopes.
         */
        private Set<String> vcgaShowScopeTitles = new HashSet<>();
        private Set<RuleSignature> vcgaExtensionPoints = new HashSet<>();
    }

    /**
     * Equality and hashing come from all three components, which lets it serve as a set element
     * and be compared with equals.
     */
    private record RuleSignature(String topImportPrefix, String internalImportsAndRuleName, String paramTypes) {}
	
	private static RuleSignature
	extractRuleSignature(String fullSignature) {
		
		// the signature is expected as '$' [topImportPrefix '.'] internalImportsAndRuleName '(' ... ')' ... ')'
		//
		int dollarIndex = fullSignature.indexOf('$');
		if (dollarIndex >= 0) {
				
			// The first '.' after '$' ends the top import prefix. For "$x.y.R(..)..)" the prefix
			// is "x" and the rule name is "y.R"; without a '.' the prefix is empty and the name
			// starts right after '$'.
			int dotIndex = fullSignature.indexOf('.', dollarIndex);
			String topImportPrefix = dotIndex < 0 ? "" : 	
				fullSignature.substring(dollarIndex+1, dotIndex);
				
			int ruleNameIdx = dotIndex < 0 ? dollarIndex+1 : dotIndex+1;
			int paramsIdx = fullSignature.indexOf('(', ruleNameIdx);
			
			// The signature needs '(' followed by two ')'. Any missing piece falls through to the
			// exception below.
			if (paramsIdx >= 0) {
				int signatureOpen = fullSignature.indexOf(')', paramsIdx);
				
				if (signatureOpen >= 0) {
					int signatureClose = fullSignature.indexOf(')', signatureOpen+1);
						
					if (signatureClose >= 0) {
						
						String internalImportsAndRuleName = fullSignature.substring(ruleNameIdx, paramsIdx);
						
						String paramTypes =
								signatureOpen+2 < signatureClose ? "" : 	
									fullSignature.substring(signatureOpen+2, signatureClose);
						
						return new RuleSignature(topImportPrefix, internalImportsAndRuleName, paramTypes);
					}
				}
			}
		}
		
		throw new RuntimeException("Unexpected ShapeTreeNode signature: '" + fullSignature + "'.");
	}

	private static void 
	recCollectShapes(
			final IShapeTree.IShapeTreeNode n,
			final VizData vizData,
			final Map<NativeRender.Decorations, Set<String>> decorationsTreekeys,
			final Map<String, RuleSignature> signatureCache) {
		
		// The cache is shared across the whole walk, so each distinct full signature is parsed
		// only once.
		RuleSignature mySignature = signatureCache
				.computeIfAbsent(n.getFullSignature(), VCGAVisualizer::extractRuleSignature);
		
		// The vcgaShowScopeTitles logic
		for (String scopeTitle : vizData.vcgaShowScopeTitles) {
				
			// scope
			if (mySignature.topImportPrefix.equals(scopeTitle)) {
					
				IShapeTree.IShapeTreeNode pn = n.getParent();
				// The root has no parent and is never marked as a scope.
				if (pn != null) {
					RuleSignature pSignature = signatureCache
							.computeIfAbsent(pn.getFullSignature(), VCGAVisualizer::extractRuleSignature);
					
					// mark only the topmost node of the scope
					if (!pSignature.topImportPrefix.equals(scopeTitle))
						decorationsTreekeys
							.computeIfAbsent(NativeRender.Decorations.S_SCOPE, v -> new HashSet<>())
							.add(n.getTreeKey());
				}
			}
		}
			
		// The vcgaExtensionPoints logic
		for (RuleSignature rs : vizData.vcgaExtensionPoints) {
		
			// must match
			if (mySignature.equals(rs)) {
		
				IShapeTree.IShapeTreeNode pn = n.getParent();
				
				// handle selection (same prefix but different rule name)
				if (pn != null) {
					RuleSignature pSignature = signatureCache
							.computeIfAbsent(pn.getFullSignature(), VCGAVisualizer::extractRuleSignature);
					
					// an extension point has a different rule than the matching parent
					if (pSignature.topImportPrefix.equals(rs.topImportPrefix) && !pSignature.internalImportsAndRuleName.equals(rs.internalImportsAndRuleName))
						decorationsTreekeys
							.computeIfAbsent(NativeRender.Decorations.LE_SELECTION, v -> new HashSet<>())
							.add(n.getTreeKey());
				}
			}
		}
		
		// Depth-first over all children, whether or not this node was marked.
		for (IShapeTree.IShapeTreeNode c : n.getChildren())
			recCollectShapes(c, vizData, decorationsTreekeys, signatureCache);
	}
	
	
	private Map<NativeRender.Decorations, Set<String>> collectPerDecoration2TreeKey(VizData vizData) {
		
		// The map only holds decorations that received at least one key. It stays empty when
		// nothing is registered or nothing matched.
		Map<NativeRender.Decorations, Set<String>> decorationsTreekeys = new EnumMap<>(NativeRender.Decorations.class);
		
		if (!(vizData.vcgaShowScopeTitles.isEmpty()  &&  vizData.vcgaExtensionPoints.isEmpty())) {
		
			Map<String, RuleSignature> ruleSigCache = new HashMap<>();
			
			// Callers ensure shapeTreeRoot is non-null; refresh checks it before reaching here.
			recCollectShapes(shapeTreeRoot, vizData, decorationsTreekeys, ruleSigCache);
		}
		
		return decorationsTreekeys;
	}

	
	private void setEditModeAlpha(CEModel cem, final float alpha) {
		ICEModelUI modelUI = cem.getUI();
		// Other model UI types leave the alpha unchanged.
		if (modelUI instanceof CEModelUI) {
			CEModelUI mui = (CEModelUI) modelUI;
			mui.getNativeRender().setRendererEditModelAlpha(alpha);
		}
	}
	
	//
	// refresh if already active, otherwise ignore
	//
	private void refresh(IFile rulesFile) {
		
		if (shapeTreeRoot == null)
			return;
		
		VizData vizData = vcgaFile2VizData.get(rulesFile);
		if (vizData == null)
			return;
		
		
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		
		if (model != null) {
			CESelectionProvider selProv = model.getSelectionProvider();
			Object editObject = selProv.getEditObject();

			//
			// first check if we have a dc selected
			//
			if (editObject instanceof UIDerivationContext editDC) {
				// Decorations are applied only when the edit object comes from this rule file, so
				// other registered files leave it untouched.
				if (dcHasRuleSet(editDC, rulesFile)) {
					
					Map<NativeRender.Decorations, Set<String>> perDecorationsTreekeys = collectPerDecoration2TreeKey(vizData);
					
					// Any extension-point match dims the edit model to 0.2 so the marked nodes
					// stand out; otherwise full opacity is restored.
					if (perDecorationsTreekeys.get(NativeRender.Decorations.LE_SELECTION) != null)
						// lower the alpha to show the extension point rule selection
						setEditModeAlpha(model, 0.2f);
					else
						setEditModeAlpha(model, 1f);
					
					editDC.setPerDecorationsTreekeys(perDecorationsTreekeys);
					
					// the shield keeps selectionChanged() from reacting to our own fireSelectionChanged()
					if (DBG) System.out.println("refresh(): fireing");
					fireSelectionChangedShield++;
					// The finally block restores the shield even if firing throws, so later
					// selection changes are not ignored for good.
					try {
						selProv.fireSelectionChanged();
					}
					finally {
						fireSelectionChangedShield--;
					}
				}
			}
		}
	}
}
