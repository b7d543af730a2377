// Stand-in for the host's API (not the module): a workflow of the template store.
package de.galbevo.firstspirit.access.store.templatestore;

import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.workflow.model.Transition;
import java.util.Iterator;

public interface Workflow extends IDProvider {

    IDProvider.UidType UID_TYPE = IDProvider.UidType.WORKFLOW;

    Executable getViewScriptExecutable();

    Workflow.WorkflowModel getWorkflowModel();

    boolean isAlwaysActive();

    boolean isWebedit();

    interface WorkflowModel {

        Iterator<Transition> transitions();
    }
}
