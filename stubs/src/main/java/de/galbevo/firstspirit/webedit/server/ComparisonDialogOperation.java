// Stand-in for the host's API (not the module): compares an element's revisions.
package de.galbevo.firstspirit.webedit.server;

import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.agency.OperationAgent;

public interface ComparisonDialogOperation {

    OperationAgent.OperationType<ComparisonDialogOperation> TYPE = new OperationAgent.OperationType<>();

    void perform(DataProvider element);
}
