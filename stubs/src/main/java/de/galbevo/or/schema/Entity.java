// Stand-in for the host's API (not the module): a database row.
package de.galbevo.or.schema;

import de.galbevo.or.Session;
import java.util.UUID;

public interface Entity {

    EntityType getEntityType();

    UUID getGid();

    Object getIdentifier();

    KeyValue getKeyValue();

    Session getSession();

    interface EntityType {

        String getName();
    }

    interface KeyValue {

        Object getValue(int index);
    }
}
