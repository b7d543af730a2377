// Stand-in for the host (not the module): a page reference of the site store, referring to its page (reference type 2).
package standin;

import de.galbevo.firstspirit.access.store.sitestore.Content2Params;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.sitestore.SiteStoreFolder;

import java.util.ArrayList;
import java.util.List;

public final class PageRefNode extends Node implements PageRef {
    public static final int PAGE_REFERENCE = 2;
    PageNode page;
    /** The table whose datasets the page shows through this ref (content2 params); may be null. */
    public TableTemplateNode content2;

    public PageRefNode(Proj project, String uid, PageNode page) {
        super(project, "PageRef", uid, uid);
        this.page = page;
    }

    @Override List<Ref> outgoing() {
        List<Ref> all = new ArrayList<>(references);
        if (page != null) all.add(new Ref(page, PAGE_REFERENCE));
        return all;
    }

    @Override public Content2Params getContent2Params() { return content2 == null ? null : () -> content2; }
    @Override public PageNode getPage() { return page; }
    @Override public SiteStoreFolder getParentFolder() { return (SiteStoreFolder) parent; }
}
