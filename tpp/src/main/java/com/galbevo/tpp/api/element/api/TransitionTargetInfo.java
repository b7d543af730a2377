package com.galbevo.tpp.api.element.api;

import com.galbevo.tpp.api.element.impl.GsonSerializable;

import org.jetbrains.annotations.NotNull;

/**
 * The workflow state a transition leads to.
 */
public interface TransitionTargetInfo extends GsonSerializable {

    long getId();

    @NotNull
    String getUid();

    /**
     * A target is a state, so unlike a transition it has no further target.
     */
    @NotNull
    String getDisplayName();
}
