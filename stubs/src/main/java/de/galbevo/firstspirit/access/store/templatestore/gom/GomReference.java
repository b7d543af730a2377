// Stand-in for the host's API (not the module): an element reference input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomReference extends GomFormElement {
}
