// Stand-in for the host's API (not the module): a user group.
package de.galbevo.firstspirit.access.project;

import de.galbevo.firstspirit.access.User;

public interface Group {
    boolean isMember(User user);
}
