/*
 * Wizard that creates an empty Visual CGA design file in a workspace folder and opens it in an
 * editor. It has one NewDesignWizardPage, whose container and file name fields performFinish reads
 * on the UI thread. performFinish then hands them to doFinish inside the wizard container's
 * forked, non-cancelable progress runnable. doFinish resolves the folder through getIContainer,
 * creating it if needed, serializes a fresh VisualCGAFileContents into the file, and schedules the
 * editor to open on the SWT thread. The page also calls getIContainer when it checks whether the
 * chosen file already exists.
 */
package com.esri.vcga.wizards;

import com.esri.vcga.service.datatypes.VCGACommon;
import com.esri.vcga.service.datatypes.VisualCGAFileContents;
import com.procedural.ceui.Activator;
import com.procedural.cityengine.version.CEFolder;
import com.procedural.lang.cga.CEProjectFolders;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;

import org.corebounce.io.WorkspaceResources;
import org.corebounce.script.IScriptableNewWizard;
import org.corebounce.threads.Exec;
import org.corebounce.threads.ExecDomain;
import org.corebounce.ui.GuardedRunnable;
import org.corebounce.ui.SelectionUtilities;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class NewDesignWizard extends Wizard implements IScriptableNewWizard
{
    private IFile selectedFile;

    private ISelection selection;

    private NewDesignWizardPage newDesignPage;


    public NewDesignWizard()
    {
        // Needed because performFinish runs its work through getContainer().run, which reports
        // progress to the wizard dialog.
        setNeedsProgressMonitor(true);
    }


    @Override
    public void addPages()
    {
        newDesignPage = new NewDesignWizardPage(false);
        addPage(newDesignPage);
    }

    @Override
    public boolean performFinish()
    {
        // Both values come from the page's Text widgets, so they are read here on the UI thread
        // before the work moves to a forked thread.
        final String containerName = newDesignPage.getContainerName();
        final String fileName = newDesignPage.getFileName();

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
                try {
                    doFinish(getShell(), containerName, fileName, monitor);
                }
                catch (CoreException coreException) {
                    // run may only throw InvocationTargetException, so the CoreException is
                    // wrapped here and unwrapped again in the handler below.
                    throw new InvocationTargetException(coreException);
                }
                finally {
                    monitor.done();
                }
            }
        };

        try {
            // fork is true and cancelable is false, so doFinish runs off the UI thread and the
            // user cannot stop it partway.
            getContainer().run(true, false, runnable);
        }
        catch (InterruptedException e) {
            // Returning false keeps the wizard open instead of closing it.
            return false;
        }
        catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            // Shows the underlying cause's message, such as a folder or serialization error from
            // doFinish, and leaves the wizard open.
            MessageDialog.openError(getShell(), com.procedural.ceui.I18N.ERROR_V2.value(), targetException.getMessage());
            return false;
        }

        return true;
    }


    public static IFile doFinish(Shell shell, String containerName, String fileName, IProgressMonitor monitor) throws CoreException
    {
        // Two units of work: one for writing the file and one for opening it in the editor.
        monitor.beginTask("Creating new Visual CGA design...", 2);

        final IContainer iContainer = getIContainer(containerName);
        final IFile vcgaFile = iContainer.getFile(new Path(fileName));

        // A new, empty VisualCGAFileContents is serialized into the target file, which is how the
        // design file gets created.
        VisualCGAFileContents contents = new VisualCGAFileContents();        
        VCGACommon.serializeVisualCGAFile(contents, vcgaFile);
        monitor.worked(1);
        monitor.setTaskName(com.procedural.ceui.I18N.OPENING_FILE_FOR_EDITING_.value());
        // Opening the editor needs the SWT UI thread, so the call is scheduled on that domain with
        // Exec.SYNC.
        ExecDomain.SWT.schedule(new GuardedRunnable() {
            @Override
            protected void runGuarded() throws Throwable
            {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    // Any error while opening the editor is swallowed, so the created file is
                    // still returned even if no editor appears.
                    IDE.openEditor(page, vcgaFile, true);
                } catch (Throwable t) { }
            }
        }, Exec.SYNC);
        monitor.worked(1);
        return vcgaFile;
    }


    /**
     * Turns the workspace-relative name into an absolute location and takes the first workspace
     * container mapped to that URI. It throws a CoreException when none is found. If that
     * container does not yet exist and is a folder, it is created. Any failure in that step,
     * including the CoreException raised inside the try block, is caught below and reported with
     * the unable-to-create message.
     */
    public static IContainer getIContainer(String containerName) throws CoreException
    {
        IContainer[] containers = WorkspaceResources.getWorkspaceRoot().findContainersForLocationURI(
                URIUtil.toURI(WorkspaceResources.getLocation(containerName).makeAbsolute()));

        if (containers.length == 0) {
            throwCoreException(com.procedural.ceui.I18N.FOLDER_containerName_IS_INVALID.value(containerName));
        }
        if (!containers[0].exists()) {
            try {
                if (containers[0] instanceof IFolder)
                    WorkspaceResources.createFolder((IFolder) containers[0]);
                if (!containers[0].exists()) {
                    throwCoreException(com.procedural.ceui.I18N.FOLDER_containerName_IS_INVALID.value(containerName));
                }
            } catch (Throwable t) {
                throwCoreException(com.procedural.ceui.I18N.UNABLE_TO_CREATE_containerName_t_getClass_getName_t_getMessage.value(containerName, t.getClass().getName(), t.getMessage()));
            }
        }
        return containers[0];
    }


    private static void throwCoreException(String message) throws CoreException
    {
        // The status has ERROR severity and carries this plugin's ID and the message, with no
        // attached exception.
        IStatus status = new Status(IStatus.ERROR, Activator.ID, IStatus.OK, message, null);
        throw new CoreException(status);
    }


    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        // Remembers the first selected IFile, if any, for getSelectedFile.
        selectedFile = SelectionUtilities.firstElement(selection, IFile.class);
        // The stored selection is the one CEProjectFolders.adjustSelection derives for the RULES
        // folder; getSelection returns it.
        this.selection = CEProjectFolders.adjustSelection(CEFolder.RULES, null, selection, true);
    }


    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        return super.getNextPage(page);
    }


    @Override
    public boolean canHandle(String mimeType)
    {
        return mimeType.equals("application/x-vcga");
    }


    public IFile getSelectedFile()
    {
        return this.selectedFile;
    }


    public ISelection getSelection()
    {
        return this.selection;
    }


    /**
     * Always empty: this wizard reports no result objects to scripted callers.
     */
    public Collection<?> getResult()
    {
        return Collections.emptySet();
    }
}
