// Stand-in for the host's API (not the module): a form has no field of that name.
package de.galbevo.firstspirit.forms;

public class NoSuchFormFieldException extends RuntimeException {

    public NoSuchFormFieldException(String message) {
        super(message);
    }
}
