// Stand-in for the host's API (not the module): a list input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomList extends GomFormElement {
}
