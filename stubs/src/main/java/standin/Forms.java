// Stand-in for the host (not the module): the forms agent, parsing the small XML form language into form elements.
package standin;

import de.galbevo.firstspirit.agency.FormsAgent;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class Forms implements FormsAgent {
    /** Form tag → form element class. Adding a tag is one line here. */
    static final Map<String, Function<Element, Gom>> TAGS = new HashMap<>();

    static {
        TAGS.put("CMS_INPUT_TEXT", Gom.Text::new);
        TAGS.put("CMS_INPUT_TEXTAREA", Gom.Textarea::new);
        TAGS.put("FS_CATALOG", Gom.CatalogField::new);
        Inputs.register(TAGS);
    }

    private final Proj project;

    Forms(Proj project) { this.project = project; }

    @Override public FormImpl getForm(String gomSource) { return parse(project, gomSource); }

    /** Parses a form source; an empty or missing source gives an empty form. */
    static FormImpl parse(Proj project, String gomSource) {
        List<Gom> fields = new ArrayList<>();
        if (gomSource != null && !gomSource.isBlank()) {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(gomSource.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                NodeList nodes = root.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    if (!(nodes.item(i) instanceof Element)) continue;
                    Element element = (Element) nodes.item(i);
                    Function<Element, Gom> maker = TAGS.get(element.getTagName());
                    if (maker == null) throw new IllegalArgumentException("stand-in: unknown form tag " + element.getTagName());
                    fields.add(maker.apply(element));
                }
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException("stand-in: cannot parse form: " + e.getMessage(), e);
            }
        }
        return new FormImpl(project, fields);
    }
}
