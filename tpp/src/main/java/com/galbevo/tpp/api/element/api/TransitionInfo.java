/*
 * Exposes one transition to the client: its numeric id, uid, display name and the info of the
 * state it leads to.
 */
package com.galbevo.tpp.api.element.api;

import com.galbevo.tpp.api.element.impl.GsonSerializable;

import org.jetbrains.annotations.NotNull;

/**
 * A workflow transition the user may take.
 */
public interface TransitionInfo extends GsonSerializable {

    long getId();

    @NotNull
    String getUid();

    @NotNull
    String getDisplayName();

    @NotNull
    TransitionTargetInfo getTarget();
}
