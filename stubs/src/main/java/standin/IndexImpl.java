// Stand-in for the host (not the module): an index value, a mutable list of records naming datasets of the content store.
package standin;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.client.access.editor.lists.Index;
import de.galbevo.firstspirit.client.plugin.dataaccess.DataAccessSession;

import java.util.ArrayList;

public final class IndexImpl extends ArrayList<Index.Record> implements Index {
    /** A record: the id of its dataset. */
    public record Rec(Long getIdentifier) implements Index.Record { }

    /** Finds each record's dataset by id in the content store the context offers. */
    @Override public DataAccessSession<Dataset> createSession(BaseContext context) {
        Store store = context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.CONTENTSTORE);
        return identifier -> (Dataset) store.getStoreElement((Long) identifier);
    }

    IndexImpl copy() {
        IndexImpl copy = new IndexImpl();
        copy.addAll(this);
        return copy;
    }
}
