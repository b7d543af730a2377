// Stand-in for the host's API (not the module): details of one change.
package de.galbevo.firstspirit.storage;

public interface RevisionChangeDetail {
}
