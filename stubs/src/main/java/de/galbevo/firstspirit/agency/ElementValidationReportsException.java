// Stand-in for the host's API (not the module): an element failed validation.
package de.galbevo.firstspirit.agency;

public class ElementValidationReportsException extends RuntimeException {

    public ElementValidationReportsException(String message) {
        super(message);
    }
}
