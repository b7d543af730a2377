// Stand-in for the host's API (not the module): the agent that loads elements by uid.
package de.galbevo.firstspirit.agency;

import de.galbevo.firstspirit.access.store.IDProvider;

public interface StoreElementAgent {

    SpecialistType<StoreElementAgent> TYPE = new SpecialistType<>();

    <T extends IDProvider> T loadStoreElement(String uid, IDProvider.UidType uidType, boolean release);
}
