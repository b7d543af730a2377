// Stand-in for the host's API (not the module): a content-store table template.
package de.galbevo.firstspirit.access.store.templatestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.or.schema.Entity;

public interface TableTemplate extends Template {

    IDProvider.UidType UID_TYPE = IDProvider.UidType.TEMPLATESTORE;

    Dataset createDataset();

    Dataset getDataset(Entity entity);

    Entity.EntityType getEntityType();

    Object[] getMappings();

    PageRef getPreviewPageRef();

    Schema getSchema();
}
