// Stand-in for the host's API (not the module): a web app's declaration.
package de.galbevo.firstspirit.module.descriptor;

public interface WebAppDescriptor {
}
