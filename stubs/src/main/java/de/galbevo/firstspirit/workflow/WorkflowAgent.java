// Stand-in for the host's API (not the module): starts and continues workflows.
package de.galbevo.firstspirit.workflow;

import de.galbevo.firstspirit.access.Task;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.agency.SpecialistType;
import de.galbevo.firstspirit.workflow.model.Transition;

public interface WorkflowAgent {

    SpecialistType<WorkflowAgent> TYPE = new SpecialistType<>();

    WorkflowProcessContext process(Task task, Transition transition) throws LockException;

    WorkflowProcessContext startWorkflow(Workflow workflow, IDProvider element) throws LockException, ElementDeletedException;

    interface WorkflowProcessContext {

        void doTransition(Transition transition) throws LockException;

        boolean isActivityProcessed() throws LockException;

        Transition showActionDialog() throws LockException;
    }
}
