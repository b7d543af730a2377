/*
 * Captures a workflow element's id, display name and uid once, at creation, as an immutable value
 * that Gson writes under the keys id, displayName and uid. The static factory reads all three
 * values from the target element and hands them to the private constructor, which only stores
 * them.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.element.api.TransitionTargetInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.workflow.model.WorkflowElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents the target info of a workflow step.
 *  {@see TransitionTargetInfo}
 *
 */
public class TransitionTargetInfoImpl
        implements TransitionTargetInfo {
  @SerializedName ("id")
  private final long _id;

  @SerializedName ("displayName")
  private final String _displayName;

  @SerializedName ("uid")
  private final String _uid;

  @NotNull
  public static TransitionTargetInfoImpl create(@Nullable final Language language, @NotNull final WorkflowElement target) {
    // The display name is resolved for the given language here and is never looked up again. A
    // null language is passed to getDisplayName unchanged.
    return new TransitionTargetInfoImpl(target.getID(), target.getDisplayName(language), target.getUid());
  }

  private TransitionTargetInfoImpl(final long id, @NotNull final String displayName, @NotNull final String uid) {
    _id = id;
    _displayName = displayName;
    _uid = uid;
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
}
