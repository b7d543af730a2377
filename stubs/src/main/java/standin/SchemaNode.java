// Stand-in for the host (not the module): a database schema of the template store, holding table templates; its session finds rows.
package standin;

import de.galbevo.firstspirit.access.store.templatestore.Schema;
import de.galbevo.or.Session;
import de.galbevo.or.schema.Entity;

public final class SchemaNode extends Node implements Schema {
    /** One session for the schema (the module compares sessions by identity); finds rows of attached datasets. */
    private final Session session = this::find;

    public SchemaNode(Proj project, String uid) { super(project, "Schema", uid, uid); }

    private Entity find(String entityType, Object... key) {
        for (TableTemplateNode template : getChildren(TableTemplateNode.class)) {
            if (template.table == null || !template.entityType.name().equals(entityType)) continue;
            for (DatasetNode dataset : template.table.getChildren(DatasetNode.class)) {
                if (key.length > 0 && key[0] instanceof Number && ((Number) key[0]).longValue() == dataset.entity.key) return dataset.entity;
            }
        }
        return null;
    }

    @Override public Session getSession() { return session; }
    @Override public Session getSession(boolean release) { return session; }
}
