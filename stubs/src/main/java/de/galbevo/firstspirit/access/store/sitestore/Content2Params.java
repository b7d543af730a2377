// Stand-in for the host's API (not the module): the content-store settings of a page reference.
package de.galbevo.firstspirit.access.store.sitestore;

import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;

public interface Content2Params {

    TableTemplate getTableTemplate();
}
