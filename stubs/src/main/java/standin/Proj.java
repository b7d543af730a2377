// Stand-in for the host (not the module): the project with its languages, settings, stores and users.
package standin;

import de.galbevo.firstspirit.access.Connection;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.User;
import de.galbevo.firstspirit.access.UserService;
import de.galbevo.firstspirit.access.project.Group;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.project.Resolution;
import de.galbevo.firstspirit.access.project.TemplateSet;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Proj implements Project, UserService {
    /** A resolution of pictures (width x height, 0 for the original). */
    public record Res(String uid, int width, int height) implements Resolution {
        @Override public String getUid() { return uid; }
    }

    /** A template set (presentation channel). */
    public record TSet(String name) implements TemplateSet { }

    /** A group of users. */
    public record Grp(String name, Set<User> members) implements Group {
        @Override public boolean isMember(User user) { return members.contains(user); }
    }

    private final long id;
    private final String name;
    private final List<Language> languages = new ArrayList<>();
    public String previewUrl;
    public boolean checkPermissions = true;
    public final List<TemplateSet> templateSets = new ArrayList<>();
    public TemplateSet webEditTemplateSet;
    public final List<Res> resolutions = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public Workflow deleteWorkflow;
    final Map<Store.Type, StoreNode> stores = new EnumMap<>(Store.Type.class);
    private final List<Node> nodes = new ArrayList<>();
    public final Usr user = new Usr("editor");
    private long nextId = 1, nextRevision = 1, clock = 1_704_067_200_000L; // 2024-01-01, one minute a step

    public Proj(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Lang addLanguage(Lang language) {
        languages.add(language);
        return language;
    }

    long nextId() { return nextId++; }
    long nextRevision() { return nextRevision++; }
    long tick() { return clock += 60_000; }
    void register(Node node) { nodes.add(node); }
    List<Node> nodes() { return new ArrayList<>(nodes); }

    public <T extends StoreNode> T addStore(T store) {
        stores.put(store.getType(), store);
        return store;
    }

    public StoreNode store(Store.Type type) { return stores.get(type); }

    @Override public long getId() { return id; }
    @Override public String getName() { return name; }
    @Override public boolean checkPermissions() { return checkPermissions; }

    @Override public Language getMasterLanguage() {
        return languages.stream().filter(Language::isMasterLanguage).findFirst().orElse(languages.get(0));
    }

    @Override public Language getLanguage(String abbreviation) {
        return languages.stream().filter(l -> l.getAbbreviation().equalsIgnoreCase(abbreviation)).findFirst().orElse(null);
    }

    @Override public List<Language> getLanguages() { return new ArrayList<>(languages); }
    @Override public List<Group> getGroups() { return groups; }
    @Override public Workflow getDeleteWorkflow() { return deleteWorkflow; }

    @Override public Resolution getOriginalResolution() {
        return resolutions.stream().filter(r -> r.width() == 0).findFirst().orElse(null);
    }

    @Override public Resolution getResolutionByName(String name) {
        return resolutions.stream().filter(r -> r.uid().equals(name)).findFirst().orElse(null);
    }

    @Override public List<TemplateSet> getTemplateSets() { return templateSets; }
    @Override public TemplateSet getWebEditTemplateSet() { return webEditTemplateSet; }
    @Override public String getWebeditPreviewUrl() { return previewUrl; }
    @Override public Project getProject() { return this; }
    @Override public Connection getConnection() { return () -> user; }
}
