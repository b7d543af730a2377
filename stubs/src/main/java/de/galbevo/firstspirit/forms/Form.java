// Stand-in for the host's API (not the module): a form definition.
package de.galbevo.firstspirit.forms;

import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;

public interface Form {

    FormData createFormData();

    GomFormElement findEditor(String name);

    Iterable<GomFormElement> forms();
}
