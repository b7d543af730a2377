// Stand-in for the host's API (not the module): one row of a content-store table.
package de.galbevo.firstspirit.access.store.contentstore;

import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;
import de.galbevo.or.schema.Entity;

public interface Dataset extends DataProvider {

    Entity getEntity();

    TableTemplate getTableTemplate();
}
