// Stand-in for the host (not the module): a page with its bodies (made from its template) and form data.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.storage.Revision;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PageNode extends DataNode implements Page {
    final Set<Language> translated = new HashSet<>();

    public PageNode(Proj project, String uid, PageTemplateNode template) {
        super(project, "Page", uid, uid, template);
        for (String body : template.bodies.keySet()) add(new BodyNode(project, body));
    }

    @Override public PageTemplateNode getTemplate() { return (PageTemplateNode) template; }

    @Override public Body getBodyByName(String name) {
        for (Body body : getChildren(Body.class)) if (body.getName().equals(name)) return body;
        return null;
    }

    @Override public void addTranslated(Language language) { translated.add(language); }
    @Override public void removeTranslated(Language language) { translated.remove(language); }

    /** A page's revision is the newest of its own and its bodies' and sections' revisions: saving a section changes the page. */
    @Override Rev current() {
        Rev newest = super.current();
        for (Node node : subtree()) if (node != this && node.current().getId() > newest.getId()) newest = node.current();
        return newest;
    }

    /** Releasing a page releases its bodies and sections with it. */
    @Override public void release() {
        super.release();
        for (Node node : subtree()) if (node != this) node.release();
    }

    /**
     * Revisions of this page and its sections made after the earlier date up to the later one (the dates in
     * either order), newest first; maxCount 0 means all. The filter is not used.
     */
    @Override public List<Revision> getHistory(Date from, Date until, int maxCount, Object filter) {
        long earlier = Math.min(from.getTime(), until.getTime()), later = Math.max(from.getTime(), until.getTime());
        List<Revision> result = new ArrayList<>();
        for (Node node : subtree()) {
            for (Rev rev : node.revisions) {
                if (rev.getCommitOrCreationTime() > earlier && rev.getCommitOrCreationTime() <= later) result.add(rev);
            }
        }
        result.sort((a, b) -> Long.compare(b.getId(), a.getId()));
        return maxCount > 0 && maxCount < result.size() ? result.subList(0, maxCount) : result;
    }
}
