/*
 * Carries the outcome of a workflow action to the client as JSON. Gson writes the info of each
 * affected element into one list under the key affectedElements.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.element.api.IdProviderInfo;
import com.galbevo.tpp.api.element.impl.GsonSerializable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Result of a workflow action: the status of every element the workflow affects.
 */
public class WorkflowActionResult implements GsonSerializable {

    @SerializedName("affectedElements")
    private final List<IdProviderInfo> _affectedElements;

    /**
     * The elements are copied into a new list, so later changes to the caller's collection do not
     * reach the result; a null collection throws here.
     */
    public WorkflowActionResult(@NotNull Collection<IdProviderInfo> affectedElements) {
        _affectedElements = new ArrayList<>(affectedElements);
    }
}
