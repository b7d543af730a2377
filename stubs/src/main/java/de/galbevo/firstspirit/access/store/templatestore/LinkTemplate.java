// Stand-in for the host's API (not the module): a link template.
package de.galbevo.firstspirit.access.store.templatestore;

public interface LinkTemplate extends Template {
}
