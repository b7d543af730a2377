// Stand-in for the host's API (not the module): a site-store folder.
package de.galbevo.firstspirit.access.store.sitestore;

import de.galbevo.firstspirit.access.DuplicateReferenceNameException;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Page;

public interface SiteStoreFolder extends IDProvider {

    PageRef createPageRef(String uid, Page page, boolean makeUnique)
            throws DuplicateReferenceNameException, LockException, ElementDeletedException;

    SiteStoreFolder createPageRefFolder(String uid, boolean makeUnique);
}
