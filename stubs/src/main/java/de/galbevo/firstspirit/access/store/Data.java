// Stand-in for the host's API (not the module): form data of an element.
package de.galbevo.firstspirit.access.store;

public interface Data {
}
