// Stand-in for the host (not the module): the further input kinds of forms (date, number, toggle, rich text, lists, references, index).
package standin;

import de.galbevo.firstspirit.access.editor.value.DomElement;
import de.galbevo.firstspirit.access.editor.value.Table;
import de.galbevo.firstspirit.access.editor.value.TargetReference;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomCheckbox;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomCombobox;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomDataset;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomDate;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomDom;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomDomTable;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomList;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomNumber;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomRadiobutton;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomReference;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomToggle;
import org.w3c.dom.Element;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;

final class Inputs {
    private Inputs() { }

    /** Adds the tags of these kinds to the form tags. */
    static void register(Map<String, Function<Element, Gom>> tags) {
        tags.put("CMS_INPUT_CHECKBOX", Checkbox::new);
        tags.put("CMS_INPUT_COMBOBOX", Combobox::new);
        tags.put("CMS_INPUT_RADIOBUTTON", Radiobutton::new);
        tags.put("CMS_INPUT_LIST", ListInput::new);
        tags.put("CMS_INPUT_DATE", DateInput::new);
        tags.put("CMS_INPUT_NUMBER", NumberInput::new);
        tags.put("CMS_INPUT_TOGGLE", Toggle::new);
        tags.put("CMS_INPUT_DOM", Dom::new);
        tags.put("CMS_INPUT_DOMTABLE", DomTable::new);
        tags.put("FS_DATASET", DatasetInput::new);
        tags.put("FS_REFERENCE", Reference::new);
        tags.put("FS_INDEX", IndexField::new);
    }

    static final class Checkbox extends Gom implements GomCheckbox { Checkbox(Element e) { super(e); } }
    static final class Combobox extends Gom implements GomCombobox { Combobox(Element e) { super(e); } }
    static final class Radiobutton extends Gom implements GomRadiobutton { Radiobutton(Element e) { super(e); } }
    static final class ListInput extends Gom implements GomList { ListInput(Element e) { super(e); } }
    static final class DatasetInput extends Gom implements GomDataset { DatasetInput(Element e) { super(e); } }

    /** A date, typed as yyyy-mm-dd (midnight UTC). */
    static final class DateInput extends Gom implements GomDate {
        DateInput(Element e) { super(e); }
        @Override Class<?> valueType() { return Date.class; }
        @Override Object parse(String typed) { return Date.from(LocalDate.parse(typed.trim()).atStartOfDay(ZoneOffset.UTC).toInstant()); }
    }

    static final class NumberInput extends Gom implements GomNumber {
        NumberInput(Element e) { super(e); }
        @Override Class<?> valueType() { return Number.class; }
        @Override Object parse(String typed) { return Double.valueOf(typed.trim()); }
    }

    static final class Toggle extends Gom implements GomToggle {
        Toggle(Element e) { super(e); }
        @Override Class<?> valueType() { return Boolean.class; }
        @Override Object parse(String typed) { return Boolean.valueOf(typed.trim()); }
    }

    /** Rich text; its values are not typed in the stand-in's dialogs. */
    static class Dom extends Gom implements GomDom {
        Dom(Element e) { super(e); }
        @Override Class<?> valueType() { return DomElement.class; }
    }

    static final class DomTable extends Dom implements GomDomTable {
        DomTable(Element e) { super(e); }
        @Override Class<?> valueType() { return Table.class; }
    }

    static final class Reference extends Gom implements GomReference {
        Reference(Element e) { super(e); }
        @Override Class<?> valueType() { return TargetReference.class; }
    }

    /** FS_INDEX: a list of records, each naming a dataset by its id; rendered with the datasets' fields. */
    static final class IndexField extends Gom {
        IndexField(Element e) { super(e); }
        @Override Class<?> valueType() { return IndexImpl.class; }
        @Override Object emptyValue() { return new IndexImpl(); }

        @Override String render(Object value, Rendering.Html html) {
            StringBuilder out = new StringBuilder();
            for (Object record : (IndexImpl) value) {
                Long id = ((IndexImpl.Rec) record).getIdentifier();
                Object dataset = html.host.project.store(Store.Type.CONTENTSTORE).getStoreElement(id);
                out.append("<div data-record=\"").append(id).append("\">").append(dataset instanceof DataNode ? html.fields(((DataNode) dataset).data) : "").append("</div>");
            }
            return out.toString();
        }
    }
}
