/*
 * Declares the ten permission flags that an element info carries to the client, from seeing and
 * reading the element through to changing its permissions.
 */
package com.galbevo.tpp.api.element.api;

import com.galbevo.tpp.api.element.impl.GsonSerializable;

/**
 * Permissions of an element.
 */
public interface PermissionInfo extends GsonSerializable {

    boolean canSee();

    boolean canRead();

    boolean canChange();

    boolean canDelete();

    boolean canAppendLeaf();

    boolean canDeleteLeaf();

    boolean canRelease();

    boolean canSeeMeta();

    boolean canChangeMeta();

    boolean canChangePermission();
}
