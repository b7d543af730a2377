// Stand-in for the host (not the module): an element's permissions, all allowed unless a flag is cleared.
package standin;

import de.galbevo.firstspirit.access.store.Permission;

import java.util.HashSet;
import java.util.Set;

public final class Perm implements Permission {
    public boolean see = true, read = true, change = true, delete = true, appendLeaf = true, deleteLeaf = true,
            release = true, metaSee = true, metaChange = true, changePermission = true;
    /** Permission bits (as passed to isAllowed) that are denied. */
    public final Set<Integer> denied = new HashSet<>();

    @Override public boolean isAllowed(int permission) { return !denied.contains(permission); }
    @Override public boolean canSee() { return see; }
    @Override public boolean canRead() { return read; }
    @Override public boolean canChange() { return change; }
    @Override public boolean canDelete() { return delete; }
    @Override public boolean canAppendLeaf() { return appendLeaf; }
    @Override public boolean canDeleteLeaf() { return deleteLeaf; }
    @Override public boolean canRelease() { return release; }
    @Override public boolean canMetaSee() { return metaSee; }
    @Override public boolean canMetaChange() { return metaChange; }
    @Override public boolean canChangePermission() { return changePermission; }
}
