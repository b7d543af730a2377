// Stand-in for the host (not the module): a body of a page, holding sections.
package standin;

import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.pagestore.SectionReference;
import de.galbevo.firstspirit.access.store.templatestore.Template;

public final class BodyNode extends Node implements Body {
    public BodyNode(Proj project, String name) { super(project, "Body", null, name); }

    @Override public UidType getUidType() { return null; }

    @Override public Section<?> createSection(String name, Template template) {
        return add(new SectionNode(project, name, (TemplateNode) template));
    }

    @Override public SectionReference<?> createSectionReference(String name, Section<?> section) {
        return add(new SectionReferenceNode(project, name, (SectionNode) section));
    }

    @Override public int getChildCount() { return children.size(); }
}
