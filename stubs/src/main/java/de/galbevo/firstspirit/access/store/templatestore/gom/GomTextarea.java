// Stand-in for the host's API (not the module): a text area input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomTextarea extends GomText {
}
