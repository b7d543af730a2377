/*
 * Describes a store element by its identity, naming, release state, workflow and bookmark status;
 * only the uid and its uid type may be null, while every other object-valued getter is declared
 * non-null.
 */
package com.galbevo.tpp.api.element.api;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdProviderInfo extends StoreElementInfo {

  @NotNull
  Store.Type getStoreType();

  @Nullable
  IDProvider.UidType getUidType();

  @NotNull
  String getElementType();

  long getId();

  @NotNull
  String getDisplayName();

  @Nullable
  String getUid();

  boolean getReleased();

  boolean getSupportsRelease();

  @NotNull
  WorkflowInfo getWorkflowInfo();

  boolean getBookmark();

}
