// Stand-in for the host's API (not the module): the context of a client script.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.access.project.Group;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.StoreElement;

public interface ClientScriptContext extends BaseContext {
    User getUser();

    Group[] getUserGroups();

    StoreElement getStoreElement();

    IDProvider getElement();

    UserService getUserService();

    Project getProject();

    Connection getConnection();

    Object getProperty(String name);

    void setProperty(String name, Object value);

    void removeProperty(String name);

    String[] getProperties();
}
