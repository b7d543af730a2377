// Stand-in for the host's API (not the module): an activity or status of a workflow.
package de.galbevo.firstspirit.workflow.model;

import de.galbevo.firstspirit.access.Language;

public interface WorkflowElement {

    String getDisplayName(Language language);

    long getID();

    String getUid();
}
