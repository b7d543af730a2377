// Stand-in for the host (not the module): a section of a page body, with form data of its section template.
package standin;

import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.templatestore.Template;

public class SectionNode extends DataNode implements Section<Template> {
    public SectionNode(Proj project, String name, TemplateNode template) { super(project, "Section", null, name, template); }

    @Override public UidType getUidType() { return null; }
    @Override public Template getTemplate() { return template; }
}
