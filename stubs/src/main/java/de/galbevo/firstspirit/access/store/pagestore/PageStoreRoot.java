// Stand-in for the host's API (not the module): the page store root.
package de.galbevo.firstspirit.access.store.pagestore;

import de.galbevo.firstspirit.access.store.Store;

public interface PageStoreRoot extends Store {
}
