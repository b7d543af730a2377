// Stand-in for the host's API (not the module): an element of a store.
package de.galbevo.firstspirit.access.store;

public interface StoreElement {
    StoreElement getParent();

    void save();
}
