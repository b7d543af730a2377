// Stand-in for the host's API (not the module): the agent that knows module use in projects.
package de.galbevo.firstspirit.agency;

import de.galbevo.firstspirit.access.project.Project;
import java.util.Collection;

public interface ModuleAdminAgent {

    SpecialistType<ModuleAdminAgent> TYPE = new SpecialistType<>();

    Collection<Project> getProjectAppUsages(String moduleName, String projectAppName);
}
