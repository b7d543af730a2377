// Stand-in for the host's API (not the module): a user.
package de.galbevo.firstspirit.access;

public interface User {
}
