// Stand-in for the host's API (not the module): reads the data behind identifiers.
package de.galbevo.firstspirit.client.plugin.dataaccess;

public interface DataAccessSession<T> {

    T getData(Object identifier);
}
