// Stand-in for the host's API (not the module): where a web app runs.
package de.galbevo.firstspirit.module;

public interface WebEnvironment {
}
