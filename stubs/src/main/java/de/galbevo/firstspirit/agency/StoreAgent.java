// Stand-in for the host's API (not the module): the agent that gives the stores.
package de.galbevo.firstspirit.agency;

import de.galbevo.firstspirit.access.store.Store;

public interface StoreAgent {

    SpecialistType<StoreAgent> TYPE = new SpecialistType<>();

    Store getStore(Store.Type type);

    Store getStore(Store.Type type, boolean release);
}
