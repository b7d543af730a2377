// Stand-in for the host's API (not the module): a number input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomNumber extends GomFormElement {
}
