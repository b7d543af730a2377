// Stand-in for the host (not the module): a dataset, one row of a content-store table, with form data of its table template.
package standin;

import de.galbevo.firstspirit.access.store.contentstore.Dataset;

public final class DatasetNode extends DataNode implements Dataset {
    final RowEntity entity;

    DatasetNode(Proj project, TableTemplateNode template, RowEntity entity) {
        super(project, "Dataset", null, entity.toString(), template);
        this.entity = entity;
    }

    @Override public RowEntity getEntity() { return entity; }
    @Override public TableTemplateNode getTableTemplate() { return (TableTemplateNode) template; }
}
