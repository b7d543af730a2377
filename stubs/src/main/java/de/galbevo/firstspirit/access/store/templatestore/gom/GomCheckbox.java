// Stand-in for the host's API (not the module): a checkbox input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomCheckbox extends GomFormElement {
}
