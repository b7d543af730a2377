// Stand-in for the host's API (not the module): adds scripts and stylesheets to the web client.
package de.galbevo.firstspirit.webedit.plugin;

import de.galbevo.firstspirit.access.BaseContext;
import java.util.List;

public interface ClientResourcePlugin {

    void setUp(BaseContext context);

    void tearDown();

    List<String> getScriptUrls();

    List<String> getStylesheetUrls();
}
