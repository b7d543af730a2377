// Stand-in for the host (not the module): the site store root, also a folder, with the start node.
package standin;

import de.galbevo.firstspirit.access.DuplicateReferenceNameException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.sitestore.SiteStoreFolder;
import de.galbevo.firstspirit.access.store.sitestore.SiteStoreRoot;

public final class SiteStoreNode extends StoreNode implements SiteStoreRoot, SiteStoreFolder {
    /** The start page ref; null (or a detached one) means the site has no start node. */
    public PageRefNode startNode;

    public SiteStoreNode(Proj project) { super(project, Type.SITESTORE, "SiteStoreRoot"); }

    @Override public IDProvider findStartNode() { return startNode != null && startNode.attached() ? startNode : null; }

    @Override public PageRef createPageRef(String uid, Page page, boolean makeUnique) throws DuplicateReferenceNameException, LockException {
        return SiteFolderNode.createPageRef(this, uid, page, makeUnique);
    }

    @Override public SiteStoreFolder createPageRefFolder(String uid, boolean makeUnique) { return SiteFolderNode.createFolder(this, uid, makeUnique); }
}
