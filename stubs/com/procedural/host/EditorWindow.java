// Stand-in for the host application's workbench (there is none in this process): opens an editor in a window of its
// own, with an editor site whose page's closeEditor closes that window, and a File menu with Save As.
package com.procedural.host;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

public final class EditorWindow {

	private EditorWindow() {
	}

	/**
	 * Opens the file in the editor that the plug-in registers for its extension.
	 */
	public static IEditorPart open(Plugin plugin, IFile file) throws ReflectiveOperationException, PartInitException {
		IEditorPart editor = plugin.create("org.eclipse.ui.editors", "extensions", file.getFileExtension(), IEditorPart.class);
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		IWorkbenchPage page = proxy(IWorkbenchPage.class, (name, args) -> {
			// Unlike Eclipse's closeEditor, which offers to save a dirty editor when asked and
			// answers false if it stays open, this ignores the save flag and always closes.
			if ("closeEditor".equals(name)) {
				shell.close();
				return true;
			}
			return null;
		});
		IEditorSite site = proxy(IEditorSite.class, (name, args) -> switch (name) {
			case "getShell" -> shell;
			case "getPage" -> page;
			case "getPart" -> editor;
			case "getPluginId" -> plugin.getId();
			default -> null;
		});
		editor.init(site, new FileEditorInput(file));
		editor.createPartControl(shell);
		editor.addPropertyListener((source, propId) -> title(shell, editor));
		title(shell, editor);
		shell.addDisposeListener(e -> editor.dispose());

		Menu bar = new Menu(shell, SWT.BAR);
		MenuItem fileMenu = new MenuItem(bar, SWT.CASCADE);
		fileMenu.setText("&File");
		fileMenu.setMenu(new Menu(shell, SWT.DROP_DOWN));
		MenuItem saveAs = new MenuItem(fileMenu.getMenu(), SWT.PUSH);
		saveAs.setText("Save &As...\tCtrl+Shift+S");
		saveAs.setAccelerator(SWT.MOD1 | SWT.SHIFT | 'S');
		saveAs.addListener(SWT.Selection, e -> editor.doSaveAs());
		shell.setMenuBar(bar);

		shell.setSize(1000, 750);
		shell.open();
		return editor;
	}

	private static void title(Shell shell, IEditorPart editor) {
		if (!shell.isDisposed()) {
			shell.setText(editor.getTitle());
			shell.setImage(editor.getTitleImage());
		}
	}

	private interface Answer {
		Object answer(String method, Object[] args);
	}

	/* an implementation of the interface that answers some methods, and nothing (null, false, 0) to the others */
	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			Object result = switch (m.getName()) {
				case "equals" -> p == args[0];
				case "hashCode" -> System.identityHashCode(p);
				case "toString" -> type.getSimpleName();
				default -> answer.answer(m.getName(), args);
			};
			Class<?> r = m.getReturnType();
			return result != null || !r.isPrimitive() || r == void.class ? result : Array.get(Array.newInstance(r, 1), 0);
		}));
	}
}
