// Stand-in for the host's API (not the module): a reference between elements.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.access.store.IDProvider;

public interface ReferenceEntry {
    IDProvider getReferencedElement();

    boolean isType(int type);
}
