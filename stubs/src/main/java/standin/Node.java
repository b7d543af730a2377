// Stand-in for the host (not the module): the base of every store element (ids, tree, names, locks, revisions, references).
package standin;

import de.galbevo.common.util.Listable;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.ReferenceEntry;
import de.galbevo.firstspirit.access.Task;
import de.galbevo.firstspirit.access.User;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.store.ElementMovedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.storage.Revision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A node of a store tree. Subclasses implement exactly the host interface of their kind. */
public abstract class Node implements IDProvider {
    final Proj project;
    final long id;
    final String elementType;
    String uid;
    String name;
    Node parent;
    StoreNode home;
    final List<Node> children = new ArrayList<>();
    final Map<Language, String> displayNames = new HashMap<>();
    /** Lock held by the current user; lockedByOther makes setLock(true) fail. */
    public boolean locked, lockedByOther;
    public boolean deleted;
    final List<Rev> revisions = new ArrayList<>();
    Rev releaseRevision;
    /** Field keys ("EN:headline", "*:url") changed since the last save. */
    final Set<String> changes = new LinkedHashSet<>();
    public final Perm permission = new Perm();
    public Task task;
    /** Outgoing references: target and reference type. */
    final List<Ref> references = new ArrayList<>();
    /** Meta data, made by the meta data form on first use (EditOps). */
    FD meta;

    protected Node(Proj project, String elementType, String uid, String name) {
        this.project = project;
        this.id = project.nextId();
        this.elementType = elementType;
        this.uid = uid;
        this.name = name != null ? name : uid;
        revisions.add(new Rev(project, this, Set.of()));
        project.register(this);
    }

    /** Appends a child and returns it, for building trees. */
    public <T extends Node> T add(T child) {
        child.parent = this;
        children.add(child);
        for (Node node : child.subtree()) node.home = store();
        return child;
    }

    public Node label(String abbreviation, String displayName) {
        displayNames.put(project.getLanguage(abbreviation), displayName);
        return this;
    }

    /** Marks the current revision as released. */
    public void release() {
        releaseRevision = current();
        revisions.get(revisions.size() - 1).snapshot();
    }

    Rev current() { return revisions.get(revisions.size() - 1); }

    /** The store root this node belongs to. */
    public StoreNode store() { return this instanceof StoreNode ? (StoreNode) this : home; }

    /** Whether the node still hangs in a store tree. */
    boolean attached() { return parent == null ? this instanceof StoreNode : parent.attached(); }

    /** Outgoing references; subclasses add implied ones (a page ref refers to its page). */
    List<Ref> outgoing() { return references; }

    public void refer(Node target, int type) { references.add(new Ref(target, type)); }

    @Override public long getId() { return id; }
    @Override public String getUid() { return uid; }
    @Override public boolean hasUid() { return uid != null; }
    @Override public UidType getUidType() { return store().uidType(); }
    @Override public String getName() { return name; }
    @Override public String getElementType() { return elementType; }

    @Override public String getDisplayName(Language language) {
        String value = displayNames.get(language != null ? language : project.getMasterLanguage());
        return value != null ? value : name;
    }

    @Override public void setDisplayName(Language language, String displayName) {
        displayNames.put(language, displayName);
        changes.add("displayName:" + language.getAbbreviation());
    }

    @Override public IDProvider getParent() { return parent; }
    @Override public int getChildIndex(IDProvider child) { return children.indexOf(child); }
    @Override public <T> Listable<T> getChildren(Class<T> type) { return getChildren(type, false); }

    @Override public <T> Listable<T> getChildren(Class<T> type, boolean recursive) {
        List<T> result = new ArrayList<>();
        collect(type, recursive, result);
        return new Listing<>(result);
    }

    private <T> void collect(Class<T> type, boolean recursive, List<T> result) {
        for (Node child : children) {
            if (type.isInstance(child)) result.add(type.cast(child));
            if (recursive) child.collect(type, true, result);
        }
    }

    /** This node and every node below it, depth first. */
    List<Node> subtree() {
        List<Node> all = new ArrayList<>();
        all.add(this);
        for (Node child : children) all.addAll(child.subtree());
        return all;
    }

    @Override public boolean isFolder() { return false; }
    @Override public Store getStore() { return store(); }
    @Override public Project getProject() { return project; }
    @Override public Perm getPermission() { return permission; }

    @Override public ReferenceEntry[] getIncomingReferences() {
        List<ReferenceEntry> result = new ArrayList<>();
        for (Node source : project.nodes()) {
            if (!source.attached()) continue;
            for (Ref ref : source.outgoing()) {
                if (ref.target == this) result.add(new Ref(source, ref.type));
            }
        }
        return result.toArray(new ReferenceEntry[0]);
    }

    @Override public ReferenceEntry[] getOutgoingReferences() { return outgoing().toArray(new ReferenceEntry[0]); }
    @Override public boolean hasIncomingReferences() { return getIncomingReferences().length > 0; }
    @Override public Revision getRevision() { return current(); }
    @Override public Revision getReleaseRevision() { return releaseRevision; }
    @Override public boolean isReleaseSupported() { return true; }
    @Override public boolean isReleased() { return releaseRevision != null && releaseRevision == current(); }
    @Override public Task getTask() { return task; }
    @Override public boolean isWorkflowAllowed(Workflow workflow, User user) { return true; }
    @Override public boolean isLocked() { return locked || lockedByOther; }

    @Override public void setLock(boolean lock) throws LockException { setLock(lock, false); }

    @Override public void setLock(boolean lock, boolean recursive) throws LockException {
        if (lock && lockedByOther) throw new LockException("element " + id + " is locked by another user");
        locked = lock;
        if (recursive) for (Node child : children) child.setLock(lock, true);
    }

    @Override public void moveChild(IDProvider child) {
        Node node = (Node) child;
        if (node.parent != null) node.parent.children.remove(node);
        add(node);
        node.changes.add("moved");
    }

    @Override public void moveChild(IDProvider child, int index) throws LockException, ElementMovedException {
        Node node = (Node) child;
        if (node.lockedByOther) throw new LockException("element " + node.id + " is locked by another user");
        if (node.parent == this && children.indexOf(node) < index) index--; // index counts the child at its old place
        if (node.parent != null) node.parent.children.remove(node);
        node.parent = this;
        children.add(Math.max(0, Math.min(index, children.size())), node);
    }

    @Override public void refresh() { }

    /** Saves: a new revision with a new id, remembering what changed; changed elements below get theirs first and are listed in it. */
    @Override public void save() {
        List<Node> below = new ArrayList<>();
        for (Node node : subtree()) if (node != this && !node.changes.isEmpty()) { node.save(); below.add(node); }
        Rev rev = new Rev(project, this, new LinkedHashSet<>(changes));
        rev.below.addAll(below);
        revisions.add(rev);
        changes.clear();
    }

    @Override public void delete() throws LockException {
        if (lockedByOther) throw new LockException("element " + id + " is locked by another user");
        if (parent != null) parent.children.remove(this);
        parent = null;
        deleted = true;
    }

    @Override public String toString() { return elementType + "#" + id + (uid != null ? "(" + uid + ")" : "(" + name + ")"); }
}
