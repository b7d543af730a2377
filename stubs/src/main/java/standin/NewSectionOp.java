// Stand-in for the host (not the module): the new-section dialog; the answer is the uid of a template the body allows, empty cancels.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.templatestore.Template;
import de.galbevo.firstspirit.webedit.server.NewSectionOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class NewSectionOp implements NewSectionOperation {
    private final Host host;
    private BodyNode body;

    NewSectionOp(Host host) { this.host = host; }

    @Override public NewSectionOperation body(Body body) { this.body = (BodyNode) body; return this; }
    @Override public NewSectionOperation preselectedLanguage(Language language) { return this; }

    /** Asks for one of the templates the page template allows in the body; creates and saves the section named after it. */
    @Override public Section<?> perform() throws LockException {
        PageNode page = (PageNode) body.parent;
        Map<String, Template> choices = new LinkedHashMap<>();
        for (Template template : page.getTemplate().getAllowedTemplates(body.name)) choices.put(template.getUid(), template);
        host.dialogs.prompt("new section", body.name, new ArrayList<>(choices.keySet()));
        for (String line = host.dialogs.answer(); line != null && !line.isEmpty(); line = host.dialogs.answer()) {
            if (!choices.containsKey(line)) {
                host.out.println("! unknown template: " + line);
                continue;
            }
            if (page.lockedByOther) throw new LockException("page " + page.id + " is locked by another user");
            Section<?> section = body.createSection(line, choices.get(line));
            section.save();
            return section;
        }
        return null;
    }
}
