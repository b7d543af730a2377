// Stand-in for the host (not the module): the database row (entity) behind a dataset, keyed by a number.
package standin;

import de.galbevo.or.Session;
import de.galbevo.or.schema.Entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class RowEntity implements Entity {
    /** An entity type (table) by name; equal names are equal types. */
    public record Type(String name) implements EntityType {
        @Override public String getName() { return name; }
    }

    final Type type;
    final long key;
    final Session session;

    RowEntity(Type type, long key, Session session) {
        this.type = type;
        this.key = key;
        this.session = session;
    }

    @Override public Type getEntityType() { return type; }
    @Override public UUID getGid() { return UUID.nameUUIDFromBytes((type.name() + "/" + key).getBytes(StandardCharsets.UTF_8)); }
    @Override public Object getIdentifier() { return key; }
    @Override public KeyValue getKeyValue() { return index -> index == 0 ? key : null; }
    @Override public Session getSession() { return session; }
    @Override public String toString() { return type.name() + "/" + key; }
}
