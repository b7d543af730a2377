// Stand-in for the host (not the module): the store agent and the store element agent.
package standin;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.agency.StoreElementAgent;

final class Stores implements StoreAgent, StoreElementAgent {
    private final Proj project;

    Stores(Proj project) { this.project = project; }

    /** The release state is not kept apart: both give the same store. */
    @Override public Store getStore(Store.Type type) { return project.store(type); }
    @Override public Store getStore(Store.Type type, boolean release) { return project.store(type); }

    @SuppressWarnings("unchecked")
    @Override public <T extends IDProvider> T loadStoreElement(String uid, IDProvider.UidType uidType, boolean release) {
        Store.Type type = uidType == IDProvider.UidType.WORKFLOW ? Store.Type.TEMPLATESTORE : Store.Type.valueOf(uidType.name());
        StoreNode store = project.store(type);
        return store == null ? null : (T) store.getStoreElement(uid, uidType);
    }
}
