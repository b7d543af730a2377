// Stand-in for the host (not the module): a table template of a schema; it creates datasets in its content-store table.
package standin;

import de.galbevo.firstspirit.access.store.templatestore.Schema;
import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;
import de.galbevo.or.schema.Entity;

public final class TableTemplateNode extends TemplateNode implements TableTemplate {
    final RowEntity.Type entityType;
    /** The content-store table (Content2) its datasets go to; set by Content2Node. */
    Content2Node table;
    /** The page ref datasets are previewed in; may be null. */
    public PageRefNode previewPageRef;
    private long nextKey = 1;

    public TableTemplateNode(Proj project, String uid, String entityType, String gomSource) {
        super(project, "TableTemplate", uid, gomSource);
        this.entityType = new RowEntity.Type(entityType);
    }

    /** A new dataset with a new row (next key) in the table, holding the template's form defaults. */
    @Override public DatasetNode createDataset() {
        if (table == null) throw new IllegalStateException("stand-in: table template " + uid + " has no content-store table");
        return table.add(new DatasetNode(project, this, new RowEntity(entityType, nextKey++, getSchema().getSession())));
    }

    @Override public DatasetNode getDataset(Entity entity) {
        if (table == null) return null;
        for (DatasetNode dataset : table.getChildren(DatasetNode.class)) if (dataset.entity.equals(entity)) return dataset;
        return null;
    }

    @Override public RowEntity.Type getEntityType() { return entityType; }
    /** One mapping per form field (each field is stored in a column of the row). */
    @Override public Object[] getMappings() { return form().fields.toArray(); }
    @Override public PageRefNode getPreviewPageRef() { return previewPageRef; }
    @Override public Schema getSchema() { return (Schema) parent; }
}
