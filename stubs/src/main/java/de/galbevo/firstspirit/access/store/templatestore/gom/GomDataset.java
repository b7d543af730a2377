// Stand-in for the host's API (not the module): a dataset reference input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomDataset extends GomFormElement {
}
