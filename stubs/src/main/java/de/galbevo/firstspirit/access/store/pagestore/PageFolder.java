// Stand-in for the host's API (not the module): a page-store folder.
package de.galbevo.firstspirit.access.store.pagestore;

import de.galbevo.firstspirit.access.DuplicateReferenceNameException;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;
import java.util.Map;

public interface PageFolder extends IDProvider {

    Page createPage(String uid, PageTemplate template, boolean makeUnique, Map<Language, String> displayNames)
            throws DuplicateReferenceNameException, LockException, ElementDeletedException;

    PageFolder createPageFolder(String uid, boolean makeUnique);
}
