// Stand-in for the host's API (not the module): a module web app.
package de.galbevo.firstspirit.module;

import de.galbevo.firstspirit.module.descriptor.WebAppDescriptor;

public interface WebApp {

    void init(WebAppDescriptor descriptor, WebEnvironment environment);

    void createWar();

    void installed();

    void uninstalling();

    void updated(String oldVersion);
}
