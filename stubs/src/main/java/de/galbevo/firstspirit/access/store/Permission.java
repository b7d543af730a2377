// Stand-in for the host's API (not the module): an element's permissions for the user.
package de.galbevo.firstspirit.access.store;

public interface Permission {
    boolean isAllowed(int permission);

    boolean canSee();

    boolean canRead();

    boolean canChange();

    boolean canDelete();

    boolean canAppendLeaf();

    boolean canDeleteLeaf();

    boolean canRelease();

    boolean canMetaSee();

    boolean canMetaChange();

    boolean canChangePermission();
}
