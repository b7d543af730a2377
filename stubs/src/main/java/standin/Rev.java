// Stand-in for the host (not the module): a revision, made by every save, with what it changed.
package standin;

import de.galbevo.firstspirit.access.store.BasicElementInfo;
import de.galbevo.firstspirit.storage.ChangeType;
import de.galbevo.firstspirit.storage.Revision;
import de.galbevo.firstspirit.storage.RevisionChangeDetail;
import de.galbevo.firstspirit.storage.RevisionMetaData;
import de.galbevo.firstspirit.storage.RevisionOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Rev implements Revision {
    private final long id;
    private final long time;
    final Node node;
    /** Field keys changed by this revision ("EN:headline"). */
    public final Set<String> changed;
    /** Changed elements below the node, saved with it. */
    final List<Node> below = new ArrayList<>();
    /** The element's form data as of this revision; null when not recorded (a new element's first revision). */
    FD data;

    Rev(Proj project, Node node, Set<String> changed) {
        this.id = project.nextRevision();
        this.time = project.tick();
        this.node = node;
        this.changed = changed;
        snapshot();
    }

    /** Records the element's form data as this revision's, if not yet recorded. */
    void snapshot() {
        if (data == null && node instanceof DataNode && ((DataNode) node).data != null) data = ((DataNode) node).data.copy();
    }

    @Override public long getId() { return id; }
    @Override public long getCommitOrCreationTime() { return time; }

    @Override public RevisionMetaData getMetaData() {
        BasicElementInfo info = () -> node.id;
        Map<ChangeType, RevisionChangeDetail> detail = changed.isEmpty() ? Map.of() : Map.of(ChangeType.DATA_XML, new RevisionChangeDetail() { });
        return new RevisionMetaData() {
            @Override public Map<BasicElementInfo, Map<ChangeType, RevisionChangeDetail>> getChangedStoreElements() {
                Map<BasicElementInfo, Map<ChangeType, RevisionChangeDetail>> elements = new HashMap<>(Map.of(info, detail));
                for (Node child : below) elements.put(() -> child.id, Map.of(ChangeType.DATA_XML, new RevisionChangeDetail() { }));
                return elements;
            }
            @Override public RevisionOperation getOperation() { return () -> RevisionOperation.OperationType.MODIFY; }
        };
    }
}
