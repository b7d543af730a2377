// Stand-in for the host's API (not the module): a radio button input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomRadiobutton extends GomFormElement {
}
