// Stand-in for the host's API (not the module): a site-store page reference.
package de.galbevo.firstspirit.access.store.sitestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.pagestore.Page;

public interface PageRef extends IDProvider {

    Content2Params getContent2Params();

    Page getPage();

    SiteStoreFolder getParentFolder();
}
