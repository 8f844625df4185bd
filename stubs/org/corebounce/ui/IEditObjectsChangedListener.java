// Stand-in for the host application's edit-object listener: the object the scene edits, and who owns it.
package org.corebounce.ui;

public interface IEditObjectsChangedListener {

	enum EditObjectMode {
		NONE, VCGA, OTHER
	}

	void editObjectChanged(Object oldEditObject, EditObjectMode oldEditMode, Object newEditObject, EditObjectMode newEditMode);
}
