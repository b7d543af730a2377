/*
 * Describes one workflow transition for serialization: its id, uid, display name and target.
 * create builds the target through TransitionTargetInfoImpl only when the transition has one, and
 * picks a display name with a fallback, before calling the private constructor.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.element.api.TransitionInfo;
import com.galbevo.tpp.api.element.api.TransitionTargetInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.workflow.model.Transition;
import de.galbevo.firstspirit.workflow.model.WorkflowElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransitionInfoImpl implements TransitionInfo {

    @SerializedName("id")
    private final long _id;
    @SerializedName("displayName")
    private final String _displayName;
    @SerializedName("uid")
    private final String _uid;
    @SerializedName("target")
    private final TransitionTargetInfo _target;

    @NotNull
    public static TransitionInfoImpl create(@Nullable Language language, @NotNull Transition transition) {
        final TransitionTargetInfo target;
        final WorkflowElement workflowTarget = transition.getTarget();
        // A transition without a target serializes with target null, which getTarget then returns.
        if (workflowTarget != null) {
            target = TransitionTargetInfoImpl.create(language, workflowTarget);
        } else {
            target = null;
        }
        String displayName = transition.getDisplayName(language);
        // A display name that is null or empty in the given language is replaced by the uid; for
        // example, a transition with uid "approve" and no name shows as "approve".
        if (displayName == null || displayName.equals("")) {
            displayName = transition.getUid();
        }
        return new TransitionInfoImpl(transition.getID(), displayName, transition.getUid(), target);
    }

    /**
     * Private, so create is the only way to build one.
     */
    private TransitionInfoImpl(long id, @NotNull String displayName, @NotNull String uid, @Nullable TransitionTargetInfo target) {
        _id = id;
        _displayName = displayName;
        _uid = uid;
        _target = target;
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    @NotNull
    public String getUid() {
        return _uid;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    @Nullable
    public TransitionTargetInfo getTarget() {
        return _target;
    }
}
