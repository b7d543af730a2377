// Stand-in for the host's API (not the module): a page template.
package de.galbevo.firstspirit.access.store.templatestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import java.util.List;

public interface PageTemplate extends Template {

    IDProvider.UidType UID_TYPE = IDProvider.UidType.TEMPLATESTORE;

    List<Template> getAllowedTemplates(String bodyName);

    TemplateBody getBody(String name);

    boolean isTemplateAllowed(TemplateBody body, Template template);
}
