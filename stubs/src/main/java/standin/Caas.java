// Stand-in for the host (not the module): project app usages (module admin agent) and the services broker with a content-service that writes elements as JSON.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.ServiceNotFoundException;
import de.galbevo.firstspirit.access.ServicesBroker;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.agency.ModuleAdminAgent;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Caas implements ModuleAdminAgent, ServicesBroker {
    /** The content-service interface another module declares; the broker hands out an implementation of it. */
    static final String SERVICE = "com.galbevo.caasconnect.service.CaasConnectService";
    private final Proj project;
    private final Map<String, Set<Project>> usages = new HashMap<>();

    Caas(Proj project) { this.project = project; }

    /** Records that the project uses the module's project app. */
    public void use(String module, String app, Project project) {
        usages.computeIfAbsent(module + "/" + app, k -> new HashSet<>()).add(project);
    }

    @Override public Collection<Project> getProjectAppUsages(String moduleName, String projectAppName) {
        return usages.getOrDefault(moduleName + "/" + projectAppName, Set.of());
    }

    @Override public <T> T getService(Class<T> type) throws ServiceNotFoundException {
        if (!type.getName().equals(SERVICE)) throw new ServiceNotFoundException("no service " + type.getName());
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (!method.getName().equals("toJson")) throw new UnsupportedOperationException(method.getName());
            return write(document((Node) args[0], language((String) args[1])));
        }));
    }

    private Language language(String abbreviation) {
        Language language = project.getLanguage(abbreviation);
        if (language == null) throw new IllegalArgumentException("unknown language " + abbreviation);
        return language;
    }

    /** The document of a page, page ref, dataset or medium; sections only come within their page. */
    Map<String, Object> document(Node node, Language language) {
        if (!(node instanceof PageNode || node instanceof PageRefNode || node instanceof DatasetNode || node instanceof MediaNode)) {
            throw new IllegalArgumentException("no content-service document for " + node);
        }
        Map<String, Object> json = map("displayName", node.getDisplayName(language),
                "locale", map("identifier", language.getAbbreviation(), "language", language.getLocale().getLanguage(), "country", language.getLocale().getCountry()));
        if (node instanceof PageRefNode) json.put("page", item(((PageRefNode) node).page, language));
        if (node instanceof DatasetNode) json.put("entityType", ((DatasetNode) node).entity.type.name());
        if (node instanceof MediaNode) json.put("fileName", node.uid + "." + ((MediaNode) node).extension);
        Map<String, Object> result = item(node, language);
        result.putAll(json);
        return result;
    }

    /** Identifier, type, name, template and field values; bodies and sections as children of their page. */
    private Map<String, Object> item(Node node, Language language) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("identifier", Gids.gid(node).toString());
        json.put("fsType", node.elementType);
        json.put("name", node.name);
        if (node instanceof DataNode) {
            json.put("template", ((DataNode) node).template.uid);
            json.put("formData", fields(((DataNode) node).data, language));
        }
        if (node instanceof PageNode || node instanceof BodyNode) {
            List<Object> children = new ArrayList<>();
            for (Node child : node.children) children.add(item(child, language));
            json.put("children", children);
        }
        return json;
    }

    private Map<String, Object> fields(FD data, Language language) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (Gom gom : data.form.fields) {
            Object value = data.values.get(FD.key(gom, language));
            if (value instanceof Collection) {
                List<Object> cards = new ArrayList<>();
                for (Object card : (Collection<?>) value) {
                    Catalog.Card c = (Catalog.Card) card;
                    cards.add(map("identifier", c.getId(), "template", c.getTemplate().getUid(), "formData", fields((FD) c.getItem(), language)));
                }
                value = cards;
            }
            json.put(gom.name, value);
        }
        return json;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static String write(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(write(entry.getKey().toString())).append(':').append(write(entry.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) out.append(out.length() == 0 ? "[" : ",").append(write(item));
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
