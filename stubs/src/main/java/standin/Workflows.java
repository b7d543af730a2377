// Stand-in for the host (not the module): the workflow and task agents; tasks on elements and the workflow action dialog.
package standin;

import de.galbevo.firstspirit.access.Task;
import de.galbevo.firstspirit.access.User;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.agency.TaskAgent;
import de.galbevo.firstspirit.workflow.WorkflowAgent;
import de.galbevo.firstspirit.workflow.model.Transition;

import java.util.ArrayList;
import java.util.List;

final class Workflows implements WorkflowAgent, TaskAgent {
    /** A running workflow on an element, standing at one state of the model. */
    static final class TaskImpl implements Task, Task.TaskState {
        final WorkflowNode workflow;
        final Node element;
        WorkflowNode.State state;

        TaskImpl(WorkflowNode workflow, Node element) {
            this.workflow = workflow;
            this.element = element;
            this.state = workflow.states.get(0);
        }

        @Override public TaskState getTaskState() { return this; }
        @Override public WorkflowNode.State getModelState() { return state; }
        @Override public WorkflowNode getWorkflow() { return workflow; }
    }

    private final Host host;

    Workflows(Host host) { this.host = host; }

    @Override public WorkflowProcessContext startWorkflow(Workflow workflow, IDProvider element) throws LockException, ElementDeletedException {
        Node node = (Node) element;
        if (node.deleted) throw new ElementDeletedException("element " + node.id + " is deleted");
        if (node.task != null) throw new LockException("element " + node.id + " already has a task");
        TaskImpl task = new TaskImpl((WorkflowNode) workflow, node);
        node.task = task;
        return new Process(task);
    }

    @Override public WorkflowProcessContext process(Task task, Transition transition) {
        move((TaskImpl) task, transition);
        return new Process((TaskImpl) task);
    }

    /** Open to the user: a transition leaving the task's state, with no group or a group the user is in. */
    @Override public boolean isTransitionAllowed(Task task, IDProvider element, Transition transition, User user) {
        TaskImpl running = (TaskImpl) task;
        WorkflowNode.Step step = (WorkflowNode.Step) transition;
        return element.getTask() == task && running.state.transitions.contains(step) && (step.group == null || step.group.isMember(user));
    }

    private List<WorkflowNode.Step> open(TaskImpl task) {
        List<WorkflowNode.Step> open = new ArrayList<>();
        for (WorkflowNode.Step step : task.state.transitions) if (isTransitionAllowed(task, task.element, step, host.project.user)) open.add(step);
        return open;
    }

    /** Moves the task along the transition; at a state without transitions the task ends. */
    private void move(TaskImpl task, Transition transition) {
        if (!open(task).contains(transition)) {
            throw new IllegalStateException("transition '" + transition.getUid() + "' is not open at '" + task.state.uid + "' to " + host.project.user);
        }
        task.state = ((WorkflowNode.Step) transition).target;
        if (task.state.transitions.isEmpty()) {
            task.element.task = null;
            if (task.state.releases) task.element.release();
        }
    }

    private final class Process implements WorkflowProcessContext {
        private final TaskImpl task;

        Process(TaskImpl task) { this.task = task; }

        /** Processed unless the running task stands at an activity. */
        @Override public boolean isActivityProcessed() { return task.element.task != task || !task.state.activity; }

        /** "? workflow: <workflow>: <state> [transition uids]"; the next line names one, an empty line cancels (null). */
        @Override public Transition showActionDialog() {
            List<WorkflowNode.Step> open = open(task);
            List<String> uids = new ArrayList<>();
            for (WorkflowNode.Step step : open) uids.add(step.uid);
            host.dialogs.prompt("workflow", task.workflow.getDisplayName(host.displayLanguage) + ": " + task.state.getDisplayName(host.displayLanguage), uids);
            String line = host.dialogs.answer();
            for (WorkflowNode.Step step : open) if (step.uid.equals(line)) return step;
            return null;
        }

        /** Null (a cancelled dialog) leaves the task where it is. */
        @Override public void doTransition(Transition transition) {
            if (transition != null) move(task, transition);
        }
    }
}
