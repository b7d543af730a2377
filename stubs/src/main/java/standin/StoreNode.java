// Stand-in for the host (not the module): the root of a store, which finds its elements by id or uid.
package standin;

import de.galbevo.firstspirit.access.UserService;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;

public class StoreNode extends Node implements Store {
    private final Type type;

    public StoreNode(Proj project, Type type, String elementType) {
        super(project, elementType, null, type.getName());
        this.type = type;
    }

    UidType uidType() { return UidType.valueOf(type.name()); }

    @Override public UidType getUidType() { return uidType(); }
    @Override public Type getType() { return type; }
    @Override public boolean isFolder() { return true; }

    @Override public IDProvider getStoreElement(long id) {
        for (Node node : subtree()) if (node.id == id) return node;
        return null;
    }

    @Override public IDProvider getStoreElement(String uid, UidType uidType) {
        for (Node node : subtree()) if (uid.equals(node.uid) && node.getUidType() == uidType) return node;
        return null;
    }

    @Override public UserService getUserService() { return project; }
}
