// Stand-in for the host's API (not the module): an element that carries form data.
package de.galbevo.firstspirit.access.store.pagestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.forms.FormData;

public interface DataProvider extends IDProvider {

    FormData getFormData();

    void setFormData(FormData formData);
}
