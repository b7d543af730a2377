// Stand-in for the host's API (not the module): a toggle input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomToggle extends GomFormElement {
}
