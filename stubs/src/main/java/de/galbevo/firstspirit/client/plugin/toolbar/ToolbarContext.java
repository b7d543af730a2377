// Stand-in for the host's API (not the module): context of a toolbar item.
package de.galbevo.firstspirit.client.plugin.toolbar;

import de.galbevo.firstspirit.access.BaseContext;

public interface ToolbarContext extends BaseContext {
}
