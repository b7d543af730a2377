// Stand-in for the host (not the module): form elements of a form definition, one nested class per tag.
package standin;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomText;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomTextarea;
import de.galbevo.firstspirit.access.store.templatestore.gom.lists.GomCatalog;
import de.galbevo.firstspirit.client.access.editor.CatalogEditorValue;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class Gom implements GomFormElement {
    final String name;
    final boolean useLanguages;
    /** Labels per language abbreviation; "*" is the fallback. */
    final Map<String, String> labels = new HashMap<>();

    Gom(Element element) {
        name = element.getAttribute("name");
        useLanguages = !"no".equalsIgnoreCase(element.getAttribute("useLanguages"));
        NodeList infos = element.getElementsByTagName("LANGINFO");
        for (int i = 0; i < infos.getLength(); i++) {
            Element info = (Element) infos.item(i);
            labels.put(info.getAttribute("lang"), info.getAttribute("label"));
        }
    }

    @Override public String name() { return name; }
    @Override public boolean usesLanguages() { return useLanguages; }

    @Override public String label(String language) {
        String label = labels.get(language);
        if (label == null) label = labels.get("*");
        return label != null ? label : name;
    }

    /** The Java type of the field's value. */
    Class<?> valueType() { return String.class; }

    /** The value of a new, empty field. */
    Object emptyValue() { return null; }

    /** Turns a value typed in a dialog (field=value) into the field's value. */
    Object parse(String typed) { return typed; }

    /** Writes a value for the stand-in renderer. */
    String render(Object value, Rendering.Html html) { return value == null ? "" : Rendering.escape(value.toString()); }

    @Override public Object getDefaultValue() { return emptyValue(); }

    /** CMS_INPUT_TEXT: a one-line text. */
    static class Text extends Gom implements GomText {
        Text(Element element) { super(element); }
    }

    /** CMS_INPUT_TEXTAREA: a multi-line text. */
    static final class Textarea extends Text implements GomTextarea {
        Textarea(Element element) { super(element); }
    }

    /** FS_CATALOG: a list of cards, each from one of the allowed section templates. */
    static final class CatalogField extends Gom implements GomCatalog {
        final Set<String> templates = new LinkedHashSet<>();

        CatalogField(Element element) {
            super(element);
            NodeList list = element.getElementsByTagName("TEMPLATE");
            for (int i = 0; i < list.getLength(); i++) templates.add(((Element) list.item(i)).getAttribute("uid"));
        }

        @Override public Set<String> templates() { return templates; }
        @Override public IDProvider.UidType templatesUidType() { return IDProvider.UidType.TEMPLATESTORE; }
        @Override Class<?> valueType() { return CatalogImpl.class; }
        @Override Object emptyValue() { return new CatalogImpl(); }
        @Override public Object getDefaultValue() { return (CatalogEditorValue) () -> this; }

        @SuppressWarnings("unchecked")
        @Override String render(Object value, Rendering.Html html) {
            StringBuilder out = new StringBuilder();
            for (Catalog.Card card : (java.util.Collection<Catalog.Card>) value) {
                out.append("<div data-card=\"").append(card.getId()).append("\" data-template=\"").append(card.getTemplate().getUid()).append("\">")
                        .append(html.fields(card.getItem())).append("</div>");
            }
            return out.toString();
        }
    }
}
