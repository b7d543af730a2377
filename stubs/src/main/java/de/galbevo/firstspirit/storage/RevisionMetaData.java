// Stand-in for the host's API (not the module): what a revision changed.
package de.galbevo.firstspirit.storage;

import de.galbevo.firstspirit.access.store.BasicElementInfo;
import java.util.Map;

public interface RevisionMetaData {

    Map<BasicElementInfo, Map<ChangeType, RevisionChangeDetail>> getChangedStoreElements();

    RevisionOperation getOperation();
}
