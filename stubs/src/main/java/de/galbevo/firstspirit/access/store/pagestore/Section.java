// Stand-in for the host's API (not the module): a section of a page body.
package de.galbevo.firstspirit.access.store.pagestore;

import de.galbevo.firstspirit.access.store.templatestore.Template;

public interface Section<T extends Template> extends DataProvider {

    T getTemplate();
}
