// Stand-in for the host's API (not the module): a service that is not there.
package de.galbevo.firstspirit.access;

public class ServiceNotFoundException extends Exception {

    public ServiceNotFoundException(String message) {
        super(message);
    }
}
