// Stand-in for the host's API (not the module): a media-store element.
package de.galbevo.firstspirit.access.store.mediastore;

import de.galbevo.firstspirit.access.store.IDProvider;

public interface Media extends IDProvider {

    IDProvider.UidType UID_TYPE = IDProvider.UidType.MEDIASTORE;
}
