// Stand-in for the host's API (not the module): adds items to the web client's toolbar.
package de.galbevo.firstspirit.webedit.plugin;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.webedit.plugin.toolbar.WebeditToolbarItem;
import java.util.Collection;

public interface WebeditToolbarActionsItemsPlugin {

    Collection<? extends WebeditToolbarItem> getItems();

    void setUp(BaseContext context);

    void tearDown();
}
