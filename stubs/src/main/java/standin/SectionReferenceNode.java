// Stand-in for the host (not the module): a section reference, showing the form data of the section it points to.
package standin;

import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.pagestore.SectionReference;
import de.galbevo.firstspirit.access.store.templatestore.Template;

public final class SectionReferenceNode extends DataNode implements SectionReference<Template> {
    final SectionNode reference;

    public SectionReferenceNode(Proj project, String name, SectionNode reference) {
        super(project, "SectionReference", null, name, reference.template);
        this.reference = reference;
        data = reference.data;
        refer(reference, 0);
    }

    @Override public UidType getUidType() { return null; }
    @Override public Template getTemplate() { return template; }
    @Override public Section<?> getReference() { return reference; }
}
