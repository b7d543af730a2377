// Stand-in for the host's API (not the module): an element locked by someone else.
package de.galbevo.firstspirit.access.store;

public class LockException extends Exception {

    public LockException(String message) {
        super(message);
    }
}
