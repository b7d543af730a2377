// Stand-in for the host's API (not the module): form data backed by a dataset's data.
package de.galbevo.firstspirit.store.access;

import de.galbevo.firstspirit.access.store.Data;

public interface DataWrappingFormData {

    Data getData();
}
