// Stand-in for the host's API (not the module): a page body holding sections.
package de.galbevo.firstspirit.access.store.pagestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.templatestore.Template;

public interface Body extends IDProvider {

    Section<?> createSection(String name, Template template);

    SectionReference<?> createSectionReference(String name, Section<?> section);

    int getChildCount();
}
