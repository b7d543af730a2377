/*
 * Holds a store element's name, permissions and child infos in final fields, which Gson writes
 * under name, permissions and children. The getters return the stored values unchanged. A static
 * factory hands out one fixed instance for elements that cannot be found.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.element.api.PermissionInfo;
import com.galbevo.tpp.api.element.api.StoreElementInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serializes the name, permissions and children of a store element.
 */
public class StoreElementInfoImpl implements StoreElementInfo {

    /**
     * Created once when the class loads and shared by every caller of unknownElement, so it must
     * not be altered. Its children are Collections.emptyList(), which is immutable.
     */
    private static final StoreElementInfo UNKNOWN_ELEMENT = new StoreElementInfoImpl(null, PermissionInfoImpl.denyAll(), Collections.emptyList());

    @SerializedName("name")
    private final String _name;

    @SerializedName("permissions")
    private final PermissionInfo _permissionInfo;

    @SerializedName("children")
    private final Collection<StoreElementInfo> _children;

    /**
     * The shared info for an element that could not be found: no name, no permissions, no children.
     */
    @NotNull
    public static StoreElementInfo unknownElement() {
        return UNKNOWN_ELEMENT;
    }

    /**
     * Package-private, so instances are made within this package. The children collection is kept
     * as given, not copied, so later changes the caller makes to it show up in the serialized
     * output.
     */
    StoreElementInfoImpl(@Nullable String name, @NotNull PermissionInfo permissionInfo, @NotNull Collection<StoreElementInfo> children) {
        _name = name;
        _permissionInfo = permissionInfo;
        _children = children;
    }

    @Override
    @Nullable
    public String getName() {
        return _name;
    }

    @Override
    @NotNull
    public PermissionInfo getPermissionInfo() {
        return _permissionInfo;
    }

    @Override
    @NotNull
    public Collection<StoreElementInfo> getChildren() {
        // Returns the stored collection itself; for the unknown element that is the immutable
        // empty list, so adding to it throws.
        return _children;
    }
}
