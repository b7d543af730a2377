// Stand-in for the host's API (not the module): an operation could not be set up.
package de.galbevo.firstspirit.ui.operations;

public class OperationSetupException extends Exception {

    private final String key;

    public OperationSetupException(String key, String message) {
        super(message);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
