// Stand-in for the host (not the module): a content2 section, which shows the datasets of a table template on its page.
package standin;

import de.galbevo.firstspirit.access.store.pagestore.Content2Section;
import de.galbevo.firstspirit.forms.FormData;

import java.util.ArrayList;
import java.util.List;

public final class Content2SectionNode extends Node implements Content2Section {
    final TableTemplateNode table;
    /** No fields of its own. */
    private final FD data;

    public Content2SectionNode(Proj project, String name, TableTemplateNode table) {
        super(project, "Content2Section", null, name);
        this.table = table;
        data = new FormImpl(project, List.of()).createFormData();
    }

    /** The datasets shown: the one whose entity has the identifier, or all of the table without one. */
    List<DatasetNode> rows(Object identifier) {
        List<DatasetNode> rows = new ArrayList<>();
        if (table.table == null) return rows;
        for (DatasetNode row : table.table.getChildren(DatasetNode.class)) {
            if (identifier == null || identifier.equals(row.entity.getIdentifier())) rows.add(row);
        }
        return rows;
    }

    @Override public UidType getUidType() { return null; }
    @Override public TableTemplateNode getTemplate() { return table; }
    @Override public TableTemplateNode getTableTemplate() { return table; }
    @Override public FD getFormData() { return data; }
    @Override public void setFormData(FormData formData) { data.assign((FD) formData); }
}
