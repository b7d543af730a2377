// Stand-in for the host's API (not the module): value of an index field.
package de.galbevo.firstspirit.client.access.editor.lists;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.client.plugin.dataaccess.DataAccessSession;
import java.util.Collection;

public interface Index extends Collection<Index.Record> {

    DataAccessSession<Dataset> createSession(BaseContext context);

    interface Record {

        Object getIdentifier();
    }
}
