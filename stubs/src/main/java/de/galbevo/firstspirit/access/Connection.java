// Stand-in for the host's API (not the module): a connection to the server.
package de.galbevo.firstspirit.access;

public interface Connection {
    User getUser();
}
