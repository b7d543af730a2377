// Stand-in for the host (not the module): the page store root, also a page folder.
package standin;

import de.galbevo.firstspirit.access.DuplicateReferenceNameException;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.PageFolder;
import de.galbevo.firstspirit.access.store.pagestore.PageStoreRoot;
import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;

import java.util.Map;

public final class PageStoreNode extends StoreNode implements PageStoreRoot, PageFolder {
    public PageStoreNode(Proj project) { super(project, Type.PAGESTORE, "PageStoreRoot"); }

    @Override public Page createPage(String uid, PageTemplate template, boolean makeUnique, Map<Language, String> displayNames)
            throws DuplicateReferenceNameException, LockException {
        return PageFolders.createPage(this, uid, template, makeUnique, displayNames);
    }

    @Override public PageFolder createPageFolder(String uid, boolean makeUnique) { return PageFolders.createFolder(this, uid, makeUnique); }
}
