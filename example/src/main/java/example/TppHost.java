// Stand-in for the host's part (not the module): reads "<component name> <json>" lines, calls the module's component, prints the result.
package example;

import com.galbevo.moddev.components.annotations.PublicComponent;
import com.galbevo.moddev.components.annotations.WebAppComponent;
import com.galbevo.moddev.components.annotations.WebResource;
import com.galbevo.tpp.api.TppApi;
import com.google.gson.Gson;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.contentstore.Content2;
import de.galbevo.firstspirit.access.store.pagestore.Content2Section;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;
import de.galbevo.firstspirit.module.WebApp;
import de.galbevo.firstspirit.module.WebEnvironment;
import de.galbevo.firstspirit.module.descriptor.WebAppDescriptor;
import de.galbevo.firstspirit.webedit.plugin.ClientResourcePlugin;
import de.galbevo.firstspirit.webedit.plugin.WebeditToolbarActionsItemsPlugin;
import de.galbevo.firstspirit.webedit.plugin.toolbar.ExecutableToolbarActionsItem;
import de.galbevo.firstspirit.webedit.plugin.toolbar.WebeditToolbarItem;
import de.galbevo.or.schema.Entity;
import standin.Ctx;
import standin.Host;
import standin.Proj;
import standin.Sample;
import standin.SiteStoreNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class TppHost {
    /**
     * Gson reads untyped JSON numbers as Double, which is why ids and entity keys are tested with
     * instanceof Double below.
     */
    private static final Gson GSON = new Gson();
    /**
     * Shared with the components through the contexts it hands out; toolbar reads its scripts list
     * and the constructor fills its functions map.
     */
    private final Host host;
    /**
     * Jar file or class folder that TppApi was loaded from; entries() reads from it each time it
     * is called.
     */
    private final File moduleLocation;
    /** Component classes of the module by annotation name and by simple class name. */
    private final Map<String, Class<?>> components = new HashMap<>();

    /**
     * The override for Preview-ID-Function must come after the scan, so it replaces whatever class
     * the scan stored under that name.
     */
    TppHost(Host host) throws Exception {
        this.host = host;
        moduleLocation = new File(TppApi.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (String name : classNames()) {
            // Passing false loads each class without running its static initialisers, so scanning
            // has no side effects in the module.
            Class<?> type = Class.forName(name, false, TppApi.class.getClassLoader());
            PublicComponent component = type.getAnnotation(PublicComponent.class);
            WebAppComponent webApp = type.getAnnotation(WebAppComponent.class);
            // On duplicate names the later put wins, so a class is reachable by its annotation
            // name(s) and its simple name, and a clash between classes goes to the one scanned
            // last.
            if (component != null) components.put(component.name(), type);
            if (webApp != null) components.put(webApp.name(), type);
            if (component != null || webApp != null) components.put(type.getSimpleName(), type);
        }
        // Two classes declare this name; the host uses the fuller one.
        components.put("Preview-ID-Function", com.galbevo.tpp.api.action.PreviewIdFunction.class);
        // The registered previewId function is one instance made here, while each call() builds a
        // new instance.
        host.functions.put("previewId", (Executable) instance("Preview-ID-Function"));
    }

    /**
     * Options change the sample project and host before TppHost is built, so the components see
     * the changed state from the first command on.
     */
    public static void main(String[] args) throws Exception {
        Proj project = Sample.create();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Host host = new Host(project, in, System.out);
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--no-preview-url" -> project.previewUrl = null;
                case "--no-start-node" -> ((SiteStoreNode) project.store(Store.Type.SITESTORE)).startNode = null;
                case "--not-webedit" -> host.env.clear();
                // Takes the next argument as a language abbreviation; with no next argument the
                // ++i index runs past the array and the program fails.
                case "--display-language" -> host.displayLanguage = project.getLanguage(args[++i]);
                // Takes the next argument as a numeric page-store id and marks that element as
                // locked by someone else.
                case "--locked-by-other" -> ((standin.Node) project.store(Store.Type.PAGESTORE).getStoreElement(Long.parseLong(args[++i]))).lockedByOther = true;
                case "--caas" -> host.caas.use("CaasConnect", "CaaS Connect Project App", project);
                // Any unknown option ends the program before any command is read.
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        TppHost tppHost = new TppHost(host);
        // Reads commands until end of input or the first blank line.
        for (String line = in.readLine(); line != null && !line.isBlank(); line = in.readLine()) {
            String trimmed = line.trim();
            int space = trimmed.indexOf(' ');
            String name = space < 0 ? trimmed : trimmed.substring(0, space);
            // For example "Foo {\"a\":1}" gives name Foo and json {"a":1}, while "Foo" alone gives
            // json {}.
            String json = space < 0 ? "{}" : trimmed.substring(space + 1);
            try {
                System.out.println(tppHost.call(name, json));
            } catch (Exception e) {
                // A failure prints as one line starting with "! " and the loop goes on to the next
                // command.
                System.out.println("! " + e);
            }
            // Flushing after each command lets a reader on the other end see every result as soon
            // as it is written.
            System.out.flush();
        }
    }

    @SuppressWarnings("unchecked")
    String call(String name, String json) throws Exception {
        Map<String, Object> params = GSON.fromJson(json, Map.class);
        // Gson gives null for input such as "null", so an empty map is used instead.
        if (params == null) params = new LinkedHashMap<>();
        // Preview-ID-Function is handled apart, because its parameters name elements that must
        // first be looked up.
        if (name.equals("Preview-ID-Function")) return previewId(params);
        Object component = instance(name);
        Ctx context = host.context();
        if (component instanceof Executable) {
            params.put("context", context);
            // String.valueOf turns a null result into the text "null".
            return String.valueOf(((Executable) component).execute(params));
        }
        if (component instanceof ClientResourcePlugin) {
            ClientResourcePlugin plugin = (ClientResourcePlugin) component;
            // setUp runs before the URLs are read and tearDown after, matching the plugin
            // lifecycle.
            plugin.setUp(context);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("scripts", new ArrayList<>(plugin.getScriptUrls()));
            result.put("stylesheets", new ArrayList<>(plugin.getStylesheetUrls()));
            plugin.tearDown();
            return GSON.toJson(result);
        }
        if (component instanceof WebeditToolbarActionsItemsPlugin) return toolbar((WebeditToolbarActionsItemsPlugin) component, context);
        if (component instanceof WebApp) return webApp((WebApp) component);
        throw new IllegalArgumentException("don't know how to call " + name);
    }

    private Object instance(String name) throws Exception {
        // Unknown names fail with the list of known ones; the class needs a no-argument
        // constructor or newInstance throws.
        Class<?> type = components.get(name);
        if (type == null) throw new IllegalArgumentException("no component named '" + name + "'; known: " + components.keySet());
        return type.getDeclaredConstructor().newInstance();
    }

    /** Evaluates the function for the element named by store and id (or uid) in a generation context of it. */
    private String previewId(Map<String, Object> params) throws Exception {
        // Store.Type.forName accepts either the enum name or its lower-case form, ignoring case.
        Store store = params.containsKey("store") ? host.project.store(Store.Type.forName(String.valueOf(params.get("store")))) : null;
        // An id is preferred over a uid; for example {"store":"pagestore","id":12} arrives as 12.0
        // and looks up element 12.
        IDProvider element = store == null ? null : find(store, params.containsKey("id") ? params.get("id") : params.get("uid"));
        Language language = params.containsKey("language") ? host.project.getLanguage(String.valueOf(params.get("language"))) : null;
        Map<String, Object> call = new HashMap<>();
        // Element and language may each be null when their parameters are absent.
        call.put("context", host.generationContext(element, language));
        if (params.containsKey("element")) {
            Object given = params.get("element");
            // A numeric element is resolved in the same store; any other value is passed on
            // unchanged.
            call.put("element", given instanceof Double && store != null ? find(store, given) : given);
        }
        // The entity is looked up through the element found by id or uid, not through the element
        // parameter.
        if (params.get("entity") instanceof Double) call.put("entity", entity(element, ((Double) params.get("entity")).longValue()));
        // The cast requires the function to return a String; any other result type throws
        // ClassCastException.
        return (String) ((Executable) instance("Preview-ID-Function")).execute(call);
    }

    /** The row with the key in the table the element shows: a content-store table, a content2 section, or a page (ref) with one. */
    private static Entity entity(IDProvider element, long key) {
        // A content-store table queries its own schema session by entity type name and key.
        if (element instanceof Content2 table) return table.getSchema().getSession().find(table.getEntityType().getName(), key);
        TableTemplate template = null;
        if (element instanceof PageRef ref) {
            // A page reference's content parameters supply the table template; the lookup then
            // goes on with the page it refers to.
            template = ref.getContent2Params() != null ? ref.getContent2Params().getTableTemplate() : null;
            element = ref.getPage();
        }
        // Uses the element itself when it is a content2 section, else the first such section found
        // recursively among its children.
        Content2Section section = element instanceof Content2Section c2s ? c2s : element == null ? null : element.getChildren(Content2Section.class, true).getFirst();
        // A template from the page reference takes precedence over the section's.
        if (template == null && section != null) template = section.getTableTemplate();
        return template == null ? null : template.getSchema().getSession().find(template.getEntityType().getName(), key);
    }

    private static IDProvider find(Store store, Object key) {
        // longValue truncates, so 12.7 looks up id 12; a null key finds nothing, and any other
        // value is used as a uid of the store's uid type.
        if (key instanceof Double) return store.getStoreElement(((Double) key).longValue());
        return key == null ? null : store.getStoreElement(String.valueOf(key), store.getUidType());
    }

    /** Each item: label, visible, enabled; a visible, enabled item is executed and the scripts it sent are printed. */
    private String toolbar(WebeditToolbarActionsItemsPlugin plugin, Ctx context) {
        // Each info line is printed as soon as it is built, so these lines come before the
        // returned result.
        plugin.setUp(context);
        List<Object> items = new ArrayList<>();
        for (WebeditToolbarItem item : plugin.getItems()) {
            // Items of other kinds are skipped and leave no entry in the result.
            if (!(item instanceof ExecutableToolbarActionsItem)) continue;
            ExecutableToolbarActionsItem executable = (ExecutableToolbarActionsItem) item;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("label", executable.getLabel(context));
            info.put("visible", executable.isVisible(context));
            info.put("enabled", executable.isEnabled(context));
            System.out.println(GSON.toJson(info));
            // Remembering the list size lets the subList below hold only the scripts this item's
            // execution added.
            int before = host.scripts.size();
            if (executable.isVisible(context) && executable.isEnabled(context)) executable.execute(context);
            items.add(Map.of("scripts", new ArrayList<>(host.scripts.subList(before, host.scripts.size()))));
        }
        plugin.tearDown();
        // A single item gives a JSON object instead of an array; no items gives [].
        return GSON.toJson(items.size() == 1 ? items.get(0) : items);
    }

    /** Runs the lifecycle and tells for each declared web resource whether the module's jar holds it. */
    private String webApp(WebApp app) throws Exception {
        // Runs the lifecycle in a fixed order, with empty anonymous descriptor and environment and
        // version "0".
        app.init(new WebAppDescriptor() { }, new WebEnvironment() { });
        app.createWar();
        app.installed();
        app.updated("0");
        app.uninstalling();
        // Expects the class to carry WebAppComponent; the lookups below read its webXml and
        // resources.
        WebAppComponent annotation = app.getClass().getAnnotation(WebAppComponent.class);
        List<String> entries = entries();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("lifecycle", "init, createWar, installed, updated, uninstalling");
        result.put("webXml", Map.of("path", annotation.webXml(), "present", present(entries, annotation.webXml())));
        List<Object> resources = new ArrayList<>();
        for (WebResource resource : annotation.webResources()) {
            resources.add(Map.of("name", resource.name(), "path", resource.path(), "present", present(entries, resource.path())));
        }
        result.put("resources", resources);
        return GSON.toJson(result);
    }

    private static boolean present(List<String> entries, String path) {
        // A path ending in "/" counts as present when some entry lies strictly below it, so "web/"
        // matches "web/app.js" but not a lone "web/" entry; any other path must match an entry
        // exactly.
        return entries.stream().anyMatch(e -> path.endsWith("/") ? e.startsWith(path) && e.length() > path.length() : e.equals(path));
    }

    /** Entry names of the module's jar (or class folder). */
    private List<String> entries() throws Exception {
        List<String> names = new ArrayList<>();
        // A file is read as a jar; otherwise the folder is walked for regular files only.
        if (moduleLocation.isFile()) {
            try (JarFile jar = new JarFile(moduleLocation)) {
                jar.stream().forEach(e -> names.add(e.getName()));
            }
        } else {
            Path base = moduleLocation.toPath();
            try (Stream<Path> files = Files.walk(base)) {
                // Relative paths use '/' so folder entries compare like jar entry names.
                files.filter(Files::isRegularFile).forEach(f -> names.add(base.relativize(f).toString().replace(File.separatorChar, '/')));
            }
        }
        return names;
    }

    private List<String> classNames() throws Exception {
        List<String> classes = new ArrayList<>();
        for (String entry : entries()) {
            // Keeps top-level classes under the module's package prefix; names with '$' (nested
            // and anonymous classes) are skipped.
            if (entry.endsWith(".class") && !entry.contains("$") && entry.startsWith("com/galbevo/tpp/")) {
                // Drops the six characters of ".class" and turns slashes into dots, so
                // "com/galbevo/tpp/api/TppApi.class" becomes "com.galbevo.tpp.api.TppApi".
                classes.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
            }
        }
        return classes;
    }
}
