// Stand-in for the host application's scene selection: the selected objects, and the object the scene edits.
package com.procedural.cemodel;

import org.corebounce.ui.IEditObjectsChangedListener;
import org.corebounce.ui.IEditObjectsChangedListener.EditObjectMode;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class CESelectionProvider implements ISelectionProvider {

	public static class CESelection extends StructuredSelection {

		public CESelection(Object[] elements) {
			super(elements);
		}

		public Object getLeadElement() {
			return getFirstElement();
		}
	}

	private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();

	private final ListenerList<IEditObjectsChangedListener> editObjectListeners = new ListenerList<>();

	private CESelection selection = new CESelection(new Object[0]);

	private Object editObject;

	private EditObjectMode editObjectMode = EditObjectMode.NONE;

	@Override
	public CESelection getSelection() {
		return selection;
	}

	@Override
	public void setSelection(ISelection s) {
		selection = new CESelection(((IStructuredSelection) s).toArray());
		fireSelectionChanged();
	}

	public Object[] getSelectedObjects() {
		return selection.toArray();
	}

	public Object getEditObject() {
		return editObject;
	}

	public EditObjectMode getEditObjectMode() {
		return editObjectMode;
	}

	public void setEditObject(Object newEditObject, EditObjectMode newEditMode) {
		Object oldEditObject = editObject;
		EditObjectMode oldEditMode = editObjectMode;
		editObject = newEditObject;
		editObjectMode = newEditMode;
		for (IEditObjectsChangedListener l : editObjectListeners) {
			l.editObjectChanged(oldEditObject, oldEditMode, newEditObject, newEditMode);
		}
	}

	public void addEditObjectChangedListener(IEditObjectsChangedListener l) {
		editObjectListeners.add(l);
	}

	public void removeEditObjectChangedListener(IEditObjectsChangedListener l) {
		editObjectListeners.remove(l);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener l) {
		selectionListeners.add(l);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener l) {
		selectionListeners.remove(l);
	}

	public void fireSelectionChanged() {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener l : selectionListeners) {
			l.selectionChanged(event);
		}
	}
}
