// Stand-in for the host's API (not the module): basic facts about an element.
package de.galbevo.firstspirit.access.store;

public interface BasicElementInfo {
    long getNodeId();
}
