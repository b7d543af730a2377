// Stand-in for the host's API (not the module): a workflow transition.
package de.galbevo.firstspirit.workflow.model;

import de.galbevo.firstspirit.access.Language;

public interface Transition {

    String getDisplayName(Language language);

    long getID();

    WorkflowElement getTarget();

    String getUid();
}
