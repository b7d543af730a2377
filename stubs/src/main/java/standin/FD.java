// Stand-in for the host (not the module): form data, field values per language ("*" for language-independent fields).
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.forms.FormField;
import de.galbevo.firstspirit.forms.NoSuchFormFieldException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FD implements FormData {
    final FormImpl form;
    /** The element whose data this is; its changes are recorded there. May be null. */
    Node owner;
    /** key "EN:headline" or "*:url" → value. */
    final Map<String, Object> values = new LinkedHashMap<>();

    FD(FormImpl form, Node owner) {
        this.form = form;
        this.owner = owner;
    }

    static String key(Gom field, Language language) {
        return (field.useLanguages && language != null ? language.getAbbreviation() : "*") + ":" + field.name;
    }

    @Override public Field get(Language language, String name) {
        Gom field = form.findEditor(name);
        if (field == null) throw new NoSuchFormFieldException("no field '" + name + "'");
        return new Field(field, key(field, language));
    }

    @Override public FormImpl getForm() { return form; }

    /** A copy with the same values (catalogs copied card by card), without owner. */
    FD copy() {
        FD copy = new FD(form, null);
        values.forEach((k, v) -> copy.values.put(k, v instanceof CatalogImpl ? ((CatalogImpl) v).copy() : v instanceof IndexImpl ? ((IndexImpl) v).copy() : v));
        return copy;
    }

    /** Takes over the other data's values, recording the keys that differ as changes of the owner. */
    void assign(FD other) {
        for (Map.Entry<String, Object> entry : other.values.entrySet()) {
            if (!java.util.Objects.equals(values.get(entry.getKey()), entry.getValue())) changed(entry.getKey());
            values.put(entry.getKey(), entry.getValue());
        }
    }

    void changed(String key) { if (owner != null) owner.changes.add(key); }

    public final class Field implements FormField {
        final Gom gom;
        final String key;

        Field(Gom gom, String key) {
            this.gom = gom;
            this.key = key;
        }

        @Override public Object get() {
            Object value = values.get(key);
            if (value == null && gom.emptyValue() != null) {
                value = gom.emptyValue();
                values.put(key, value);
            }
            return value;
        }

        @Override public String getName() { return gom.name; }
        @Override public Class<?> getType() { return gom.valueType(); }

        @Override public boolean isEmpty() {
            Object value = values.get(key);
            return value == null || "".equals(value) || (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty());
        }

        @Override public void set(Object value) {
            values.put(key, value);
            changed(key);
        }
    }
}
