// Stand-in for the host's API (not the module): a section that points to another section.
package de.galbevo.firstspirit.access.store.pagestore;

import de.galbevo.firstspirit.access.store.templatestore.Template;

public interface SectionReference<T extends Template> extends Section<T> {

    Section<?> getReference();
}
