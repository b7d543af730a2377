// Stand-in for the host (not the module): dataset fields (FS_DATASET) of element forms: the references they make and the answer lines that edit their datasets.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.server.reference.ContentReferenceEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A dataset field holds a dataset; its element refers to the dataset's table (Content2) and row (entity). */
final class DatasetFields {
    private DatasetFields() { }

    /** An outgoing reference to a content-store table, naming one of its rows. */
    static final class ContentRef extends Ref implements ContentReferenceEntry {
        final RowEntity entity;

        ContentRef(Content2Node table, RowEntity entity) {
            super(table, 0);
            this.entity = entity;
        }

        @Override public RowEntity getReferencedObject() { return entity; }
    }

    /** The given references and one for each dataset the data holds. */
    static List<Ref> references(FD data, List<Ref> given) {
        List<Ref> all = new ArrayList<>(given);
        for (Object value : data.values.values()) {
            if (value instanceof DatasetNode dataset && dataset.getTableTemplate().table != null) all.add(new ContentRef(dataset.getTableTemplate().table, dataset.entity));
        }
        return all;
    }

    /** Takes answer lines "<dataset field>.<field>=value" of an element form; save() saves the datasets they edited. */
    static final class Edits implements Predicate<String> {
        private final FD form;
        private final Language language;
        private final Map<DatasetNode, FD> typed = new LinkedHashMap<>();
        /** Whether a line typed a field of the form itself. */
        boolean own;

        Edits(FD form, Language language) {
            this.form = form;
            this.language = language;
        }

        @Override public boolean test(String line) {
            int eq = line.indexOf('='), dot = line.indexOf('.');
            if (eq < 0) return false;
            if (dot < 0 || dot > eq) {
                own |= form.form.findEditor(line.substring(0, eq).trim()) != null;
                return false;
            }
            Gom field = form.form.findEditor(line.substring(0, dot).trim());
            if (field == null || !(form.values.get(FD.key(field, language)) instanceof DatasetNode dataset)) return false;
            Gom gom = dataset.data.form.findEditor(line.substring(dot + 1, eq).trim());
            if (gom == null) return false;
            typed.computeIfAbsent(dataset, d -> d.data.copy()).values.put(FD.key(gom, language), gom.parse(line.substring(eq + 1)));
            return true;
        }

        boolean any() { return !typed.isEmpty(); }

        void save() {
            typed.forEach((dataset, data) -> {
                dataset.setFormData(data);
                dataset.save();
            });
        }
    }
}
