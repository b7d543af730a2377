// Stand-in for the host's API (not the module): a link target value.
package de.galbevo.firstspirit.access.editor.value;

import de.galbevo.firstspirit.access.store.IDProvider;

public interface TargetReference {
    IDProvider get();
}
