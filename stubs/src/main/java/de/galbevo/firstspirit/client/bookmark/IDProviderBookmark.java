// Stand-in for the host's API (not the module): a bookmark on an element.
package de.galbevo.firstspirit.client.bookmark;

import de.galbevo.firstspirit.access.store.IDProvider;

public interface IDProviderBookmark {

    void delete();

    IDProvider getElement();

    boolean isMaster();

    void save();

    void setElement(IDProvider element);

    void setMaster(boolean master);

    void setName(String name);
}
