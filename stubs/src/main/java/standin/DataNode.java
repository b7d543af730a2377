// Stand-in for the host (not the module): an element holding form data of its template's form (pages, sections).
package standin;

import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.forms.FormData;

import java.util.List;

public abstract class DataNode extends Node implements DataProvider {
    final TemplateNode template;
    FD data;

    DataNode(Proj project, String elementType, String uid, String name, TemplateNode template) {
        super(project, elementType, uid, name);
        this.template = template;
        data = template.getFormDefaults().copy();
        data.owner = this;
    }

    /** Sets a field value while building (language null or "*" for language-independent fields). */
    public DataNode value(String language, String field, Object value) {
        data.get(language == null ? null : project.getLanguage(language), field).set(value);
        changes.clear();
        return this;
    }

    /** Outgoing references, with the content references of its dataset fields. */
    @Override List<Ref> outgoing() { return DatasetFields.references(data, super.outgoing()); }

    @Override public FD getFormData() { return data; }

    @Override public void setFormData(FormData formData) {
        if (formData != data) data.assign((FD) formData);
    }
}
