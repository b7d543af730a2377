/*
 * Holds the element, language and optional entity from which a preview id is built, plus an entity
 * id that can be set later.
 */
package com.galbevo.tpp.api;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.or.schema.Entity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreviewIdDescriptor {

  @NotNull
  private final IDProvider _element;
  @NotNull
  private final Language _language;
  @Nullable
  private final Entity _entity;
  /**
   * The constructor does not set this field; it stays null until setEntityId is called.
   */
  @Nullable
  private String _entityId;

  public PreviewIdDescriptor(@NotNull IDProvider element, @NotNull Language language, @Nullable Entity entity) {
    _element = element;
    _language = language;
    _entity = entity;
  }

  @NotNull
  public Language getLanguage() {
    return _language;
  }

  @NotNull
  public IDProvider getElement() {
    return _element;
  }

  @Nullable
  public Entity getEntity() {
    return _entity;
  }

  public void setEntityId(@Nullable String entityId) {
    _entityId = entityId;
  }

  @Nullable
  public String getEntityId() {
    return _entityId;
  }
}
