// Stand-in for the host's API (not the module): a toolbar item.
package de.galbevo.firstspirit.webedit.plugin.toolbar;

public interface WebeditToolbarItem {
}
