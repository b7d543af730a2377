// Stand-in for the host's API (not the module): a rich-text input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomDom extends GomFormElement {
}
