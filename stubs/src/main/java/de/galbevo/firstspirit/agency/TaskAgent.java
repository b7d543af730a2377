// Stand-in for the host's API (not the module): the agent that checks workflow transitions.
package de.galbevo.firstspirit.agency;

import de.galbevo.firstspirit.access.Task;
import de.galbevo.firstspirit.access.User;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.workflow.model.Transition;

public interface TaskAgent {

    SpecialistType<TaskAgent> TYPE = new SpecialistType<>();

    boolean isTransitionAllowed(Task task, IDProvider element, Transition transition, User user);
}
