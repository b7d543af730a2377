// Stand-in for the host (not the module): creating pages and page folders, shared by the page store root and page folders.
package standin;

import de.galbevo.firstspirit.access.DuplicateReferenceNameException;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.PageFolder;
import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;

import java.util.Map;

final class PageFolders {
    private PageFolders() { }

    /** A uid not yet used in the folder's store for that uid type, or the uid itself. */
    static String unique(Node folder, String uid, IDProvider.UidType type, boolean makeUnique) throws DuplicateReferenceNameException {
        String candidate = uid;
        for (int i = 1; folder.store().getStoreElement(candidate, type) != null; i++) {
            if (!makeUnique) throw new DuplicateReferenceNameException("uid '" + uid + "' already exists", folder.store().getStoreElement(uid, type).getId());
            candidate = uid + "_" + i;
        }
        return candidate;
    }

    static Page createPage(Node folder, String uid, PageTemplate template, boolean makeUnique, Map<Language, String> names)
            throws DuplicateReferenceNameException, LockException {
        if (folder.lockedByOther) throw new LockException("folder " + folder.id + " is locked by another user");
        PageNode page = folder.add(new PageNode(folder.project, unique(folder, uid, IDProvider.UidType.PAGESTORE, makeUnique), (PageTemplateNode) template));
        if (names != null) page.displayNames.putAll(names);
        return page;
    }

    static PageFolder createFolder(Node folder, String uid, boolean makeUnique) {
        try {
            return folder.add(new PageFolderNode(folder.project, unique(folder, uid, IDProvider.UidType.PAGESTORE, makeUnique)));
        } catch (DuplicateReferenceNameException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
