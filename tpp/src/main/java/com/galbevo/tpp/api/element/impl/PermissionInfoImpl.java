/*
 * Records ten permission flags of a store element for serialization. create copies them from the
 * element's Permission when the project checks permissions, and otherwise reports every flag as
 * allowed. allowAll and denyAll build objects with all ten flags set to one value through the
 * boolean constructor. All flags are final and fixed at construction.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.element.api.PermissionInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Permission;

import org.jetbrains.annotations.NotNull;

public class PermissionInfoImpl implements PermissionInfo {

    @SerializedName("see")
    private final boolean _canSee;
    @SerializedName("read")
    private final boolean _canRead;
    @SerializedName("change")
    private final boolean _canChange;
    @SerializedName("delete")
    private final boolean _canDelete;
    @SerializedName("appendLeaf")
    private final boolean _canAppendLeaf;
    @SerializedName("deleteLeaf")
    private final boolean _canDeleteLeaf;
    @SerializedName("release")
    private final boolean _canRelease;
    /**
     * Read from canMetaSee and serialized as seeMeta; the meta flags here name their accessors
     * differently from Permission.
     */
    @SerializedName("seeMeta")
    private final boolean _canSeeMeta;
    @SerializedName("changeMeta")
    private final boolean _canChangeMeta;
    @SerializedName("changePermission")
    private final boolean _canChangePermission;

    /**
     * Package-private helper; create uses it when permission checks are off.
     */
    @NotNull
    static PermissionInfo allowAll() {
        return new PermissionInfoImpl(true);
    }

    /**
     * Package-private counterpart of allowAll with every flag false; create does not call it.
     */
    @NotNull
    static PermissionInfo denyAll() {
        return new PermissionInfoImpl(false);
    }

    /**
     * Example: in a project with permission checks off, every element yields an all-true object,
     * whatever its own Permission says; the element's Permission is read only when checks are on.
     */
    @NotNull
    public static PermissionInfo create(@NotNull IDProvider element) {
        if (element.getProject().checkPermissions()) {
            return new PermissionInfoImpl(element.getPermission());
        } else {
            return allowAll();
        }
    }

    private PermissionInfoImpl(boolean value) {
        _canSee = value;
        _canRead = value;
        _canChange = value;
        _canDelete = value;
        _canAppendLeaf = value;
        _canDeleteLeaf = value;
        _canRelease = value;
        _canSeeMeta = value;
        _canChangeMeta = value;
        _canChangePermission = value;
    }

    /**
     * Copies each flag one to one from the Permission, so the object keeps the values read at this
     * moment.
     */
    private PermissionInfoImpl(@NotNull Permission permission) {
        _canSee = permission.canSee();
        _canRead = permission.canRead();
        _canChange = permission.canChange();
        _canDelete = permission.canDelete();

        _canAppendLeaf = permission.canAppendLeaf();
        _canDeleteLeaf = permission.canDeleteLeaf();
        _canRelease = permission.canRelease();
        _canSeeMeta = permission.canMetaSee();
        _canChangeMeta = permission.canMetaChange();
        _canChangePermission = permission.canChangePermission();
    }

    @Override
    public boolean canSee() {
        return _canSee;
    }

    @Override
    public boolean canRead() {
        return _canRead;
    }

    @Override
    public boolean canChange() {
        return _canChange;
    }

    @Override
    public boolean canDelete() {
        return _canDelete;
    }

    @Override
    public boolean canAppendLeaf() {
        return _canAppendLeaf;
    }

    @Override
    public boolean canDeleteLeaf() {
        return _canDeleteLeaf;
    }

    @Override
    public boolean canRelease() {
        return _canRelease;
    }

    @Override
    public boolean canSeeMeta() {
        return _canSeeMeta;
    }

    @Override
    public boolean canChangeMeta() {
        return _canChangeMeta;
    }

    @Override
    public boolean canChangePermission() {
        return _canChangePermission;
    }
}
