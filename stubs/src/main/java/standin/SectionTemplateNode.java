// Stand-in for the host (not the module): a section template (also used for catalog cards).
package standin;

import de.galbevo.firstspirit.access.store.templatestore.SectionTemplate;

public final class SectionTemplateNode extends TemplateNode implements SectionTemplate {
    public SectionTemplateNode(Proj project, String uid, String gomSource) { super(project, "SectionTemplate", uid, gomSource); }
}
