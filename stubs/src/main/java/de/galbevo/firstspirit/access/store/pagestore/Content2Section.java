// Stand-in for the host's API (not the module): a section that shows content-store data.
package de.galbevo.firstspirit.access.store.pagestore;

import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;

public interface Content2Section extends Section<TableTemplate> {

    TableTemplate getTableTemplate();
}
