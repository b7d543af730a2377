// Stand-in for the host (not the module): a parsed form, the list of its form elements.
package standin;

import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.forms.Form;

import java.util.ArrayList;
import java.util.List;

public final class FormImpl implements Form {
    final Proj project;
    final List<Gom> fields;

    FormImpl(Proj project, List<Gom> fields) {
        this.project = project;
        this.fields = fields;
    }

    @Override public FD createFormData() { return new FD(this, null); }

    @Override public Gom findEditor(String name) {
        for (Gom field : fields) if (field.name.equals(name)) return field;
        return null;
    }

    @Override public Iterable<GomFormElement> forms() { return new ArrayList<>(fields); }
}
