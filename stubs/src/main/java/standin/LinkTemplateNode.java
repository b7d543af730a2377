// Stand-in for the host (not the module): a link template.
package standin;

import de.galbevo.firstspirit.access.store.templatestore.LinkTemplate;

public final class LinkTemplateNode extends TemplateNode implements LinkTemplate {
    public LinkTemplateNode(Proj project, String uid, String gomSource) { super(project, "LinkTemplate", uid, gomSource); }
}
