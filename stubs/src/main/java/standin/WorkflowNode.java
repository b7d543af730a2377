// Stand-in for the host (not the module): a workflow of the template store, with its model of states and transitions and its view script.
package standin;

import de.galbevo.firstspirit.access.ClientScriptContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.Task;
import de.galbevo.firstspirit.access.project.Group;
import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.workflow.model.Transition;
import de.galbevo.firstspirit.workflow.model.WorkflowElement;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class WorkflowNode extends Node implements Workflow, Workflow.WorkflowModel {
    /** The states; a started task begins at the first. */
    final List<State> states = new ArrayList<>();
    public boolean webedit = true, alwaysActive;
    /** The view script (null: none); it gets the script context the caller passes as "context". */
    public Predicate<ClientScriptContext> viewScript;
    private long nextModelId = 1;

    public WorkflowNode(Proj project, String uid) { super(project, "Workflow", uid, uid); }

    /** Adds a state; at an activity the user picks the next transition in the workflow action dialog. */
    public State state(String uid, boolean activity) {
        State state = new State(uid, activity);
        states.add(state);
        return state;
    }

    @Override public UidType getUidType() { return UID_TYPE; }
    @Override public boolean isReleaseSupported() { return false; }
    @Override public WorkflowModel getWorkflowModel() { return this; }
    @Override public boolean isAlwaysActive() { return alwaysActive; }
    @Override public boolean isWebedit() { return webedit; }

    @Override public Iterator<Transition> transitions() {
        List<Transition> all = new ArrayList<>();
        for (State state : states) all.addAll(state.transitions);
        return all.iterator();
    }

    @Override public Executable getViewScriptExecutable() {
        if (viewScript == null) return null;
        return new Executable() {
            @Override public Object execute(Map<String, Object> params) { return viewScript.test((ClientScriptContext) params.get("context")); }
            @Override public Object execute(Map<String, Object> params, Writer out, Writer err) { return execute(params); }
        };
    }

    /** A state or transition of the model: id (within the workflow), uid, display names. */
    abstract class Item<T extends Item<T>> {
        final long modelId = nextModelId++;
        final String uid;
        private final Map<Language, String> names = new HashMap<>();

        Item(String uid) { this.uid = uid; }

        @SuppressWarnings("unchecked")
        public T label(String abbreviation, String name) {
            names.put(project.getLanguage(abbreviation), name);
            return (T) this;
        }

        public long getID() { return modelId; }
        public String getUid() { return uid; }
        public String getDisplayName(Language language) { return names.getOrDefault(language != null ? language : project.getMasterLanguage(), uid); }
    }

    /** A status or activity; a state without transitions ends the task. */
    public final class State extends Item<State> implements WorkflowElement, Task.ModelState {
        final boolean activity;
        /** Reaching this state releases the workflow's element. */
        public boolean releases;
        final List<Step> transitions = new ArrayList<>();

        State(String uid, boolean activity) {
            super(uid);
            this.activity = activity;
        }

        /** Adds a transition from this state to the target. */
        public Step to(String uid, State target) {
            Step step = new Step(uid, target);
            transitions.add(step);
            return step;
        }

        @Override public List<Step> getTargetTransitions() { return transitions; }
    }

    /** A transition; with a group set only its members may take it. */
    public final class Step extends Item<Step> implements Transition {
        final State target;
        public Group group;

        Step(String uid, State target) {
            super(uid);
            this.target = target;
        }

        @Override public State getTarget() { return target; }
    }
}
