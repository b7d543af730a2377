// Stand-in for the host (not the module): a content-store table (Content2) holding the datasets of one table template.
package standin;

import de.galbevo.firstspirit.access.store.contentstore.Content2;
import de.galbevo.firstspirit.access.store.templatestore.Schema;
import de.galbevo.or.schema.Entity;

public final class Content2Node extends Node implements Content2 {
    final TableTemplateNode template;

    public Content2Node(Proj project, String uid, TableTemplateNode template) {
        super(project, "Content2", uid, uid);
        this.template = template;
        template.table = this;
    }

    @Override public DatasetNode getDataset(Entity entity) { return template.getDataset(entity); }
    @Override public RowEntity.Type getEntityType() { return template.getEntityType(); }
    @Override public Schema getSchema() { return template.getSchema(); }
}
