/*
 * Wizard page where the user chooses the target folder and the .vcga file name for a new design.
 * createControl builds a three-column grid with a folder field plus Browse button and a file name
 * field, then pre-fills both through initialize. Every edit of either field runs dialogChanged,
 * which applies ordered checks and, through updateStatus or updateStatusInfo, sets the error or
 * info message and whether the page is complete. NewDesignWizard reads the final values through
 * getContainerName and getFileName when it finishes.
 */
package com.esri.vcga.wizards;

import com.esri.lang.cga.ast.CGACommon;
import com.procedural.ceui.utils.NewFileUtils;
import com.procedural.cityengine.version.CEFolder;
import com.procedural.lang.cga.CGABuildState;

import java.io.File;

import org.corebounce.caf.ControlDecorations;
import org.corebounce.io.WorkspaceResources;
import org.corebounce.script.IScriptableWizard;
import org.corebounce.ui.WorkspaceContainerDialog;
import org.corebounce.util.TextUtilities;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The "New" wizard page allows setting the container for the new file as well
 * as the file name. The page will only accept a file name with the extension
 * that matches the expected one (vcga).
 */

public class NewDesignWizardPage extends WizardPage
{
    private Text containerUI;

    private Text fileUI;

    /**
     * When true, dialogChanged skips the checks that the folder exists and is accessible;
     * NewDesignWizard passes false.
     */
    private boolean forceProjectCreation;

    /**
     * Constructor for NewDesignWizardPage.
     * @param forceProjectCreation
     */
    public NewDesignWizardPage(boolean forceProjectCreation)
    {
        super("wizardPage");
        setTitle(I18N.VCGA_DESIGN_FILE.value());
        setDescription(I18N.THIS_WIZARD_CREATES_A_NEW_VCGA_DESIGN_FILE_WITH_VCGA_EXTENSION_THAT_CAN_BE_OPENED_BY_A_VCGA_EDITOR.value());
        this.forceProjectCreation = forceProjectCreation;
    }


    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Three columns hold label, text field and Browse button; the file name field spans two
        // columns so both rows line up.
        layout.numColumns = 3;
        layout.verticalSpacing = 9;
        Label label = new Label(container, SWT.NULL);
        label.setText("Project Folder");

        containerUI = new Text(container, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        containerUI.setLayoutData(gd);
        containerUI.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });

        Button button = new Button(container, SWT.PUSH);
        button.setText(ControlDecorations.BROWSE);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                handleBrowse();
            }
        });
        label = new Label(container, SWT.NULL);
        label.setText(I18N.FILE_NAME.value());

        fileUI = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        fileUI.setLayoutData(gd);
        fileUI.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });

        // initialize must run before dialogChanged so the first validation sees the pre-filled
        // values; the setText calls inside initialize also fire the modify listeners.
        initialize();
        dialogChanged();
        setControl(container);

        fileUI.forceFocus();
        // Selects everything except the last five characters, the ".vcga" extension: for
        // "new_design.vcga" (15 characters) the range 0 to 10 selects "new_design", so typing
        // replaces only the base name.
        fileUI.setSelection(0, fileUI.getText().length()-5);
    }


    /**
     * Fills the container and file name fields from the current workbench selection.
     */

    public void initialize()
    {
        IScriptableWizard wizard = (IScriptableWizard)getWizard();
        // When the page follows the generic new-wizard selection page, null is passed instead of
        // the wizard to getUniqueFileFromSelection.
        boolean isTopLevel = getPreviousPage() != null && getPreviousPage().getName().equals("newWizardSelectionPage");
        IPath file = NewFileUtils.getUniqueFileFromSelection(isTopLevel ? null : wizard, CEFolder.RULES, "new_design", ".vcga", true);
        if (file == null)
            return;

        // Only an empty folder field is filled, with the parent path of the suggested file:
        // "/proj/rules/new_design.vcga" gives "/proj/rules".
        if (containerUI.getText().isEmpty())
            containerUI.setText(file.removeLastSegments(1).toPortableString());
        // The suggested name is used only when the field is empty and the path has segments; in
        // every other case the field is set to "new_design.vcga".
        if (fileUI.getText().isEmpty() && file.segmentCount()>0)
            fileUI.setText(file.lastSegment());
        else fileUI.setText("new_design.vcga");
    }


    /**
     * Uses the standard container selection dialog to choose the new value for the container field.
     */

    void handleBrowse()
    {
        WorkspaceContainerDialog dialog = new WorkspaceContainerDialog(getShell(),
                ResourcesPlugin.getWorkspace().getRoot(),
                getIContainer(), /*showFiles*/ false, "Select design directory...");
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            // Only a single chosen folder is accepted; its Path is written into the folder field,
            // which triggers validation again.
            if (result.length == 1) {
                containerUI.setText(((Path) result[0]).toString());
            }
        }
    }


    private IContainer getIContainer()
    {
        // Resolves the current text of the folder field; handleBrowse uses it as the dialog's
        // starting folder.
        return WorkspaceResources.toIContainer(getContainerName(), true);
    }


    /**
     * Ensures that both text fields are set.
     */

    void dialogChanged()
    {
        // findMember returns null when nothing exists at that workspace path, which the existence
        // check below relies on.
        IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(getContainerName()));
        String fileName = getFileName();

        // Checks run in a fixed order and the first failure sets its message and returns, so only
        // one message is shown at a time; the later checks depend on the earlier ones having
        // passed.
        if (NewFileUtils.numOpenProjects() == 0) {
            updateStatus(I18N.CREATE_A_PROJECT_BEFORE_CREATING_A_DESIGN.value());
            return;
        }
        if (getContainerName().length() == 0) {
            updateStatus(I18N.PROJECT_FOLDER_MUST_BE_SPECIFIED.value());
            return;
        }
        // The type bitmask accepts only projects and folders, so a path that names a file fails
        // here.
        if (!forceProjectCreation && (container == null || (container.getType() & (IResource.PROJECT | IResource.FOLDER)) == 0)) {
            updateStatus(I18N.PROJECT_FOLDER_MUST_EXIST.value());
            return;
        }
        if (!forceProjectCreation && !container.isAccessible()) {
            updateStatus(I18N.PROJECT_FOLDER_MUST_BE_WRITABLE.value());
            return;
        }
        if (fileName.length() == 0) {
            updateStatus(I18N.FILE_NAME_MUST_BE_SPECIFIED.value());
            return;
        }
        if (!TextUtilities.isValidWorkspaceFilename(fileName)) {
            updateStatus(I18N.FILE_NAME_MUST_BE_VALID.value());
            return;
        }
        if (exists(getContainerName(), fileName)) {
            updateStatus(I18N.FILE_ALREADY_EXISTS.value());
            return;
        }
        if (TextUtilities.hasFileExtension(fileName, new String[]{"vcga"}) == false) {
            updateStatus(I18N.FILE_EXTENSION_MUST_BE_VCGA_EXT.value("vcga"));
            return;
        }
        // Forbidden characters are checked only in the name without its extension.
        String fileNamePart = TextUtilities.getFileNameWithoutExtension(fileName);
        for (char invalidChar: CGACommon.INVALID_CHARS_IN_RULE_FILE_NAME) {
            if (fileNamePart.indexOf(invalidChar)>=0) {
                updateStatus(I18N.CHARACTER_NOT_ALLOWED_IN_DESIGN.value(invalidChar));
                return;
            }
        }
        // A design is rejected if the rule file that CGABuildState derives for this target already
        // exists on disk; the message names both files.
        File conflictingFile = CGABuildState.getConflictingFile(((IContainer)container).getFile(new Path(fileName)), true);        
        if (conflictingFile.exists()) {
            updateStatus(I18N.RULE_FILE_MUST_NOT_COEXIST.value(fileName, conflictingFile.getName()));
            return;
        }        
        // A folder whose name does not contain the rules folder name only produces an info
        // message, and the page stays complete.
        if (!getContainerName().contains(CEFolder.RULES.toString())) {
            updateStatusInfo(I18N.VCGA_SHOULD_BE_PLACED_IN_THE_RULES_FOLDER.value());
            return;            
        }
        updateStatus(null);
    }


    /**
     * Goes through NewDesignWizard.getIContainer, which may create a missing folder, and then
     * checks the file's filesystem location. On a CoreException the exception's message becomes
     * the page error and false is returned, so dialogChanged goes on with its remaining checks.
     */
    private boolean exists(String containerName, String fileName)
    {
        try {
            return NewDesignWizard.getIContainer(containerName).getFile(new Path(fileName)).getLocation()
                    .toFile().exists();
        }
        catch (CoreException e) {
            updateStatus(e.getMessage());
            return false;
        }

    }


    private void updateStatus(String message)
    {
        // Clears any earlier info message, such as the rules-folder hint, so it does not linger
        // next to an error.
        setMessage(null, IMessageProvider.INFORMATION);
        setErrorMessage(message);
        // A null message means validation passed: the error is cleared and Finish is enabled; any
        // other message blocks completion.
        setPageComplete(message == null);
    }


    private void updateStatusInfo(String message)
    {
        // Sets an info message without an error, and the page still counts as complete.
        setErrorMessage(null);
        setMessage(message, IMessageProvider.INFORMATION);
        setPageComplete(true);
    }

    public String getContainerName()
    {
        return containerUI.getText();
    }


    public String getFileName()
    {
        return fileUI.getText();
    }
}
