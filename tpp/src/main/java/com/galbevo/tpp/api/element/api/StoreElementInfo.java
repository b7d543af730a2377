/*
 * Describes a store element for the client as a tree: each info holds its own name and permissions
 * and the infos of its children, so one object can carry a whole subtree.
 */
package com.galbevo.tpp.api.element.api;

import com.galbevo.tpp.api.element.impl.GsonSerializable;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Store element information: name, permissions and children.
 */
public interface StoreElementInfo extends GsonSerializable {

    /**
     * Null is allowed, as in the shared unknown-element info of StoreElementInfoImpl.
     */
    @Nullable
    String getName();

    @NotNull
    PermissionInfo getPermissionInfo();

    @NotNull
    Collection<StoreElementInfo> getChildren();
}
