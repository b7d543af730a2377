// Stand-in for the host's API (not the module): an element that was deleted.
package de.galbevo.firstspirit.access.store;

public class ElementDeletedException extends Exception {

    public ElementDeletedException(String message) {
        super(message);
    }
}
