// Stand-in for the host's API (not the module): the template store root.
package de.galbevo.firstspirit.access.store.templatestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;

public interface TemplateStoreRoot extends Store {

    IDProvider getSchemes();

    IDProvider getWorkflows();
}
