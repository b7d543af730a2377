// Stand-in for the host's API (not the module): a reference name already in use.
package de.galbevo.firstspirit.access;

public class DuplicateReferenceNameException extends Exception {

    private final long nodeId;

    public DuplicateReferenceNameException(String message, long nodeId) {
        super(message);
        this.nodeId = nodeId;
    }

    public long getNodeId() {
        return nodeId;
    }
}
