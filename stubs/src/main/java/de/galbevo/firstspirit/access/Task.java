// Stand-in for the host's API (not the module): a workflow task.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.workflow.model.Transition;

import java.util.List;

public interface Task {

    interface TaskState {
        ModelState getModelState();
    }

    interface ModelState {
        List<? extends Transition> getTargetTransitions();
    }

    TaskState getTaskState();

    Workflow getWorkflow();
}
