package com.galbevo.tpp.api.element.api;

import com.galbevo.tpp.api.element.impl.GsonSerializable;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Workflows of an element: those it may start, the open one and its allowed transitions.
 */
public interface WorkflowInfo extends GsonSerializable {

    /**
     * In WorkflowInfoImpl, allowed workflows and transitions are never both non-empty; an open
     * task fills only the transitions.
     */
    @NotNull
    Collection<IdProviderInfo> getAllowedWorkflows();

    @Nullable
    IdProviderInfo getAllowedDeleteWorkflow();

    @Nullable
    StoreElementInfo getOpenWorkflow();

    @NotNull
    Collection<TransitionInfo> getAllowedTransitions();
}
