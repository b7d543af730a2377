// Stand-in for the host's API (not the module): the agent that gives the current user.
package de.galbevo.firstspirit.agency;

import de.galbevo.firstspirit.access.User;

public interface UserAgent {

    SpecialistType<UserAgent> TYPE = new SpecialistType<>();

    User getUser();
}
