// Stand-in for the host's API (not the module): opens an element's meta data form.
package de.galbevo.firstspirit.ui.operations;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.agency.OperationAgent;

public interface OpenElementMetaFormOperation {

    OperationAgent.OperationType<OpenElementMetaFormOperation> TYPE = new OperationAgent.OperationType<>();

    void perform(IDProvider element);

    void setOpenEditable(boolean editable);
}
