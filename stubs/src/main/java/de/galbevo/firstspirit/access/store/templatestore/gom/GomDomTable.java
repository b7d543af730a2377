// Stand-in for the host's API (not the module): a rich-text table input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomDomTable extends GomDom {
}
