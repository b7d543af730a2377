// Stand-in for the host's API (not the module): opens an element's form.
package de.galbevo.firstspirit.ui.operations;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.forms.FormData;

public interface OpenElementDataFormOperation {

    OperationAgent.OperationType<OpenElementDataFormOperation> TYPE = new OperationAgent.OperationType<>();

    void perform(DataProvider element);

    void setFormData(FormData data);

    void setLanguage(Language language);

    void setOpenEditable(boolean editable);
}
