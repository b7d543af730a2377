// Stand-in for the host (not the module): the rendering agent, writing elements as small HTML fragments of their field values.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.TemplateSet;
import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.agency.RenderingAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Rendering implements RenderingAgent {
    private static final Pattern PREVIEW_ID = Pattern.compile("\\$CMS_VALUE\\(previewId\\(([^)]*)\\)\\)\\$");
    private static final Pattern REF = Pattern.compile("\\$CMS_REF\\((\\w+)\\s*,\\s*res:\"([^\"]*)\"\\)\\$");
    private final Host host;

    Rendering(Host host) { this.host = host; }

    @Override public Renderer createRenderer(IDProvider element) { return new R(host, element, null); }
    @Override public Renderer createRenderer(String templateText) { return new R(host, null, templateText); }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes elements in one language; each element's data-preview-id comes from the "previewId" function. */
    static final class Html {
        final Host host;
        final Language language;
        /** The identifier of the dataset rendered (datasetIdentifier); content2 sections show only its row. */
        Object row;

        Html(Host host, Language language) {
            this.host = host;
            this.language = language;
        }

        String element(Node node) {
            if (node instanceof PageRefNode) return element(((PageRefNode) node).page);
            StringBuilder out = new StringBuilder("<div").append(attribute("data-preview-id", previewId(node)))
                    .append(attribute("data-type", node.elementType)).append(attribute(node.hasUid() ? "data-uid" : "data-name", node.hasUid() ? node.uid : node.name));
            if (node instanceof DataNode) out.append(attribute("data-template", ((DataNode) node).template.uid));
            out.append(">");
            if (node instanceof DataNode) out.append(fields(((DataNode) node).data));
            if (node instanceof PageNode || node instanceof BodyNode) for (Node child : node.children) out.append(element(child));
            if (node instanceof Content2SectionNode) for (DatasetNode row : ((Content2SectionNode) node).rows(row)) out.append(element(row));
            if (node instanceof MediaNode) out.append("<img src=\"/media/").append(node.uid).append('.').append(((MediaNode) node).extension).append("\"/>");
            return out.append("</div>").toString();
        }

        String fields(de.galbevo.firstspirit.forms.FormData formData) {
            FD data = (FD) formData;
            StringBuilder out = new StringBuilder();
            for (Gom gom : data.form.fields) {
                Object value = data.values.get(FD.key(gom, language));
                out.append("<div data-field=\"").append(gom.name).append("\">").append(value == null ? "" : gom.render(value, this)).append("</div>");
            }
            return out.toString();
        }

        /** A content2 section rendered for one dataset asks as its template does: no element, one page parameter, the row's dataset. */
        String previewId(IDProvider element) {
            Map<String, Object> params = new HashMap<>();
            GenCtx context = host.generationContext(element, language);
            if (row != null && element instanceof Content2SectionNode) {
                context.pageParams = 1;
                context.dataset = ((Content2SectionNode) element).rows(row).stream().findFirst().orElse(null);
            } else params.put("element", element);
            return call(params, context);
        }

        /** Calls the previewId template function, if one is registered; "" otherwise. */
        String call(Map<String, Object> params, GenCtx context) {
            Executable function = host.functions.get("previewId");
            if (function == null) return "";
            params.put("context", context);
            Object result = function.execute(params);
            return result == null ? "" : result.toString();
        }

        private static String attribute(String name, String value) { return " " + name + "=\"" + escape(value) + "\""; }
    }

    static final class R implements Renderer {
        private final Host host;
        private final IDProvider element;
        private final String template;
        private final Map<String, Object> additional = new HashMap<>();
        private IDProvider context, linkRoot;
        private Object datasetIdentifier;
        private Language language;
        private TemplateSet templateSet;

        R(Host host, IDProvider element, String template) {
            this.host = host;
            this.element = element;
            this.template = template;
        }

        @Override public Renderer additionalContext(String name, Object value) { additional.put(name, value); return this; }
        @Override public Renderer context(IDProvider element) { context = element; return this; }
        @Override public Renderer datasetIdentifier(Object identifier) { datasetIdentifier = identifier; return this; }
        @Override public Renderer language(Language language) { this.language = language; return this; }
        @Override public Renderer linkRoot(IDProvider root) { linkRoot = root; return this; }
        @Override public Renderer redirectTemplateLogToDefaultLog() { return this; }
        @Override public Renderer skipProjectProperties() { return this; }
        @Override public Renderer templateSet(TemplateSet templateSet) { this.templateSet = templateSet; return this; }
        @Override public Renderer webedit() { return this; }

        @Override public String render() {
            Html html = new Html(host, language != null ? language : host.project.getMasterLanguage());
            html.row = datasetIdentifier;
            return element != null ? renderElement(html) : renderTemplate(html);
        }

        /** Pages, page refs and datasets in a page context as a document (language, template set, context); other elements as a fragment. */
        private String renderElement(Html html) {
            Node node = (Node) element;
            if (!(node instanceof PageNode || node instanceof PageRefNode || node instanceof DatasetNode && context != null)) return html.element(node);
            StringBuilder out = new StringBuilder("<html lang=\"").append(html.language.getLocale().getLanguage()).append('"');
            if (templateSet != null) out.append(" data-template-set=\"").append(templateSet instanceof Proj.TSet ? ((Proj.TSet) templateSet).name() : templateSet).append('"');
            if (context != null) out.append(" data-context=\"").append(context.getUid() != null ? context.getUid() : context.getName()).append('"');
            if (node instanceof PageRefNode) out.append(" data-page-ref=\"").append(node.uid).append("\" data-preview-id=\"").append(html.previewId(node)).append('"');
            if (datasetIdentifier != null) out.append(" data-dataset=\"").append(escape(datasetIdentifier.toString())).append('"');
            return out.append('>').append(html.element(node)).append("</html>").toString();
        }

        /** Evaluates the template expressions the module uses; other text stays as it is. */
        private String renderTemplate(Html html) {
            Matcher matcher = PREVIEW_ID.matcher(template);
            StringBuilder out = new StringBuilder();
            while (matcher.find()) {
                Map<String, Object> params = new HashMap<>();
                for (String argument : matcher.group(1).split(",")) {
                    String[] pair = argument.split(":", 2);
                    if (pair.length == 2) params.put(pair[0].trim(), additional.get(pair[1].trim()));
                }
                Object subject = params.get("element");
                IDProvider contextElement = subject instanceof IDProvider ? (IDProvider) subject : linkRoot;
                matcher.appendReplacement(out, Matcher.quoteReplacement(html.call(params, host.generationContext(contextElement, html.language))));
            }
            matcher.appendTail(out);
            matcher = REF.matcher(out.toString());
            out = new StringBuilder();
            while (matcher.find()) {
                Object media = additional.get(matcher.group(1));
                String url = media instanceof MediaNode
                        ? "/media/" + ((MediaNode) media).uid + "_" + matcher.group(2) + "." + ((MediaNode) media).extension : "";
                matcher.appendReplacement(out, Matcher.quoteReplacement(url));
            }
            matcher.appendTail(out);
            return out.toString();
        }
    }
}
