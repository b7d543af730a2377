// Stand-in for the host's API (not the module): an element that was moved.
package de.galbevo.firstspirit.access.store;

public class ElementMovedException extends Exception {

    public ElementMovedException(String message) {
        super(message);
    }
}
