// Stand-in for the host's API (not the module): the site store root.
package de.galbevo.firstspirit.access.store.sitestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;

public interface SiteStoreRoot extends Store {

    IDProvider findStartNode();
}
