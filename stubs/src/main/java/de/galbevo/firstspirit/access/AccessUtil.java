// Stand-in for the host's API (not the module): static access helpers.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.access.store.IDProvider;

public final class AccessUtil {

    private AccessUtil() {
    }

    public static IDProvider copyStoreElement(IDProvider source, IDProvider target) {
        return standin.Copies.copy(source, target);
    }
}
