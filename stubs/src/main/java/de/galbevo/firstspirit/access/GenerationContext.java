// Stand-in for the host's API (not the module): the context of a generation run.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.template.Context;

public interface GenerationContext extends BaseContext {

    interface PageParams {
        int getSize();
    }

    Language getLanguage();

    Context getContext();

    PageParams getPageParams();

    IDProvider getDataset();

    IDProvider getNode();
}
