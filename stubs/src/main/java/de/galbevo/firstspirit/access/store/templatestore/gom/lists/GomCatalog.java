// Stand-in for the host's API (not the module): a catalog input.
package de.galbevo.firstspirit.access.store.templatestore.gom.lists;

import de.galbevo.firstspirit.access.store.IDProvider;
import java.util.Set;

public interface GomCatalog {

    Set<String> templates();

    IDProvider.UidType templatesUidType();
}
