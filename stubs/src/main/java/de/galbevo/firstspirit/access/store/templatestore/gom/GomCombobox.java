// Stand-in for the host's API (not the module): a combobox input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomCombobox extends GomFormElement {
}
