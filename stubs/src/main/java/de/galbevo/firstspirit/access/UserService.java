// Stand-in for the host's API (not the module): a user's view of a project.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.access.project.Project;

public interface UserService {
    Project getProject();

    Connection getConnection();
}
