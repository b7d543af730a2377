// Stand-in for the host's API (not the module): the operation behind a revision.
package de.galbevo.firstspirit.storage;

public interface RevisionOperation {

    OperationType getType();

    enum OperationType {
        MODIFY
    }
}
