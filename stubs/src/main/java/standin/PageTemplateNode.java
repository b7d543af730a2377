// Stand-in for the host (not the module): a page template with its bodies and the section templates each body allows.
package standin;

import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;
import de.galbevo.firstspirit.access.store.templatestore.Template;
import de.galbevo.firstspirit.access.store.templatestore.TemplateBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PageTemplateNode extends TemplateNode implements PageTemplate {
    /** A body of the template: its name and the uids of the templates it allows. */
    public record Body(String name, List<String> allowed) implements TemplateBody { }

    final Map<String, Body> bodies = new LinkedHashMap<>();

    public PageTemplateNode(Proj project, String uid, String gomSource) { super(project, "PageTemplate", uid, gomSource); }

    public PageTemplateNode body(String name, String... allowedTemplateUids) {
        bodies.put(name, new Body(name, List.of(allowedTemplateUids)));
        return this;
    }

    @Override public List<Template> getAllowedTemplates(String bodyName) {
        List<Template> result = new ArrayList<>();
        Body body = bodies.get(bodyName);
        if (body == null) return result;
        for (String uid : body.allowed()) {
            Object template = store().getStoreElement(uid, UidType.TEMPLATESTORE);
            if (template instanceof Template) result.add((Template) template);
        }
        return result;
    }

    @Override public TemplateBody getBody(String name) { return bodies.get(name); }

    @Override public boolean isTemplateAllowed(TemplateBody body, Template template) {
        return body instanceof Body && ((Body) body).allowed().contains(template.getUid());
    }
}
