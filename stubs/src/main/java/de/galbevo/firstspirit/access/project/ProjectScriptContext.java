// Stand-in for the host's API (not the module): the context of a project script.
package de.galbevo.firstspirit.access.project;

import de.galbevo.firstspirit.access.BaseContext;

public interface ProjectScriptContext extends BaseContext {
    Project getProject();
}
