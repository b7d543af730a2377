// Stand-in for the host's API (not the module): a content-store table of datasets.
package de.galbevo.firstspirit.access.store.contentstore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.templatestore.Schema;
import de.galbevo.or.schema.Entity;

public interface Content2 extends IDProvider {

    Dataset getDataset(Entity entity);

    Entity.EntityType getEntityType();

    Schema getSchema();
}
