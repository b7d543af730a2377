// Stand-in for the host (not the module): the gid agent, a gid for every element (from project, store and id) and every entity (a dataset has its entity's).
package standin;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.common.GidAgent;
import de.galbevo.or.schema.Entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class Gids implements GidAgent {
    private final Proj project;

    Gids(Proj project) { this.project = project; }

    /** A name-based uuid, so an element keeps its gid across sessions. */
    static UUID gid(String name) { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }

    static UUID gid(Node node) {
        return node instanceof DatasetNode ? ((DatasetNode) node).entity.getGid() : gid(node.project.getId() + "/" + node.store().getType() + "/" + node.id);
    }

    @Override public UUID getGid(IDProvider element) { return gid((Node) element); }

    @Override public IDProvider findIDProvider(String gid, boolean release) {
        for (Node node : project.nodes()) if (!(node instanceof DatasetNode) && node.attached() && gid(node).toString().equals(gid)) return node;
        return null;
    }

    /** Datasets are found through their entities. */
    @Override public Entity findEntity(String gid) {
        for (Node node : project.nodes()) if (node instanceof DatasetNode && node.attached() && gid(node).toString().equals(gid)) return ((DatasetNode) node).entity;
        return null;
    }
}
