// Stand-in for the host's API (not the module): an image resolution.
package de.galbevo.firstspirit.access.project;

public interface Resolution {
    String getUid();
}
