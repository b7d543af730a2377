// Stand-in for the host (not the module): a folder of the site store, holding page refs.
package standin;

import de.galbevo.firstspirit.access.DuplicateReferenceNameException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.sitestore.SiteStoreFolder;

public class SiteFolderNode extends Node implements SiteStoreFolder {
    public SiteFolderNode(Proj project, String uid) { super(project, "PageRefFolder", uid, uid); }

    @Override public boolean isFolder() { return true; }

    @Override public PageRef createPageRef(String uid, Page page, boolean makeUnique) throws DuplicateReferenceNameException, LockException {
        return createPageRef(this, uid, page, makeUnique);
    }

    @Override public SiteStoreFolder createPageRefFolder(String uid, boolean makeUnique) { return createFolder(this, uid, makeUnique); }

    static PageRef createPageRef(Node folder, String uid, Page page, boolean makeUnique) throws DuplicateReferenceNameException, LockException {
        if (folder.lockedByOther) throw new LockException("folder " + folder.id + " is locked by another user");
        return folder.add(new PageRefNode(folder.project, PageFolders.unique(folder, uid, IDProvider.UidType.SITESTORE, makeUnique), (PageNode) page));
    }

    static SiteStoreFolder createFolder(Node folder, String uid, boolean makeUnique) {
        try {
            return folder.add(new SiteFolderNode(folder.project, PageFolders.unique(folder, uid, IDProvider.UidType.SITESTORE, makeUnique)));
        } catch (DuplicateReferenceNameException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
