// Stand-in for the host's API (not the module): kinds of change in a revision.
package de.galbevo.firstspirit.storage;

public enum ChangeType {
    DATA_XML
}
