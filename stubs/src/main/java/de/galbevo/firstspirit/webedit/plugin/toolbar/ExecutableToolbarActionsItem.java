// Stand-in for the host's API (not the module): a toolbar item that runs an action.
package de.galbevo.firstspirit.webedit.plugin.toolbar;

import de.galbevo.firstspirit.client.plugin.toolbar.ToolbarContext;

public interface ExecutableToolbarActionsItem extends WebeditToolbarItem {

    String getLabel(ToolbarContext context);

    String getIconPath(ToolbarContext context);

    void execute(ToolbarContext context);

    boolean isEnabled(ToolbarContext context);

    boolean isVisible(ToolbarContext context);
}
