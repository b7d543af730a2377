package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.action.BookmarkUtil;
import com.galbevo.tpp.api.action.WorkflowMode;
import com.galbevo.tpp.api.element.api.IdProviderInfo;
import com.galbevo.tpp.api.element.api.PermissionInfo;
import com.galbevo.tpp.api.element.api.StoreElementInfo;
import com.galbevo.tpp.api.element.api.WorkflowInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;
import de.galbevo.firstspirit.access.store.templatestore.TemplateBody;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link com.galbevo.tpp.api.element.api.IdProviderInfo}. It extends
 * {@link StoreElementInfoImpl} by information defined in
 * {@link com.galbevo.tpp.api.element.api.IdProviderInfo}.
 */
public class IdProviderInfoImpl extends StoreElementInfoImpl implements IdProviderInfo {

  /**
   * The type of the store the IDProvider belongs to.
   */
  @SerializedName("storeType")
  private final Store.Type _storeType;

  /**
   * The type of unique id of the corresponding element in the store.
   */
  @SerializedName("uidType")
  private final IDProvider.UidType _uidType;

  /**
   * The type of the corresponding element
   */
  @SerializedName("elementType")
  private final String _elementType;

  /**
   * The id of the represented object
   */
  @SerializedName("id")
  private final long _id;

  /**
   * The display name of the represented object in the language of the context
   */
  @SerializedName("displayName")
  private final String _displayName;

  /**
   * The unique id of the corresponding element in its store
   */
  @SerializedName("uid")
  private final String _uid;

  /**
   * The information if corresponding element is released. Is <code>true</code> if released or releases are not
   * supported
   */
  @SerializedName("released")
  private final boolean _released;

  /**
   * Information if release concept in store of corresponding element is supported or not
   */
  @SerializedName("releaseSupported")
  private final boolean _supportsRelease;

  /**
   * The information about workflows of corresponding element
   */
  @SerializedName("workflows")
  private final WorkflowInfo _workflowInfo;

  /**
   * The abbreviation of the language of the context, or of the project's master language if language independent.
   */
  @SerializedName("language")
  private final String _language;

  /**
   * The information if the element is bookmarked for current user.
   */
  @SerializedName("bookmark")
  private final boolean _bookmark;

  /**
   * Creates a IdProviderInfoImpl instance out of an {@link IDProvider}.
   *
   * @param context           the context instance
   * @param element           the store element which builds the basis of the information
   * @param language          the current language. Can be <code>null</code> if language independent.
   * @param createWithChildren if true, store element info children were created.
   * @param calculateWorkflows if true, workflow runs will be calculated
   * @param workflowMode       the mode used to determine the workflow information
   * @return new <code>IdProviderInfo</code> instance
   */
  @NotNull
  public static IdProviderInfo create(@NotNull BaseContext context, @NotNull IDProvider element, @Nullable Language language,
                                      boolean createWithChildren, boolean calculateWorkflows, @NotNull WorkflowMode workflowMode) {
    String name = element.getName();
    PermissionInfo permissionInfo = PermissionInfoImpl.create(element);
    Store.Type storeType = element.getStore().getType();

    // Elements without a uid keep both uid and uidType null; the two fields are set together, so
    // either both are present or neither.
    IDProvider.UidType uidType = null;
    String uid = null;
    if (element.hasUid()) {
      uid = element.getUid();
      uidType = element.getUidType();
    }

    String elementType = element.getElementType();
    long id = element.getId();
    // With a null language the display name is taken as language independent, while the stored
    // language is still the master language.
    String displayName = element.getDisplayName(language);
    boolean releaseSupported = true;
    // Defaults to true so that an element whose store has no release concept reports itself as
    // released, matching the contract of the "released" field.
    boolean released = true;
    // isReleased is only queried when releases are supported; otherwise released stays true and
    // releaseSupported becomes false.
    if (element.isReleaseSupported()) {
      releaseSupported = true;
      released = element.isReleased();
    } else {
      releaseSupported = false;
    }

    // Children stay an empty list unless requested and the element is a Page, so other element
    // types never carry children even when createWithChildren is true.
    Collection<StoreElementInfo> children = Collections.emptyList();
    if (createWithChildren && element instanceof Page) {
      children = buildPageChildren(context, element, language, workflowMode);
    }

    boolean isBookmarked = BookmarkUtil.isBookmarked(context, element);

    //Get workflow details
    WorkflowInfoImpl workflowInfo = WorkflowInfoImpl.create(context, element, language, calculateWorkflows, workflowMode);

    // The language is never null once constructed: a language-independent element falls back to
    // the project's master language, so the serialized "language" always carries an abbreviation.
    return new IdProviderInfoImpl(name, language != null ? language : element.getProject().getMasterLanguage(),
            permissionInfo, children, storeType, uidType, elementType, id, displayName, uid, released, releaseSupported,
            workflowInfo, isBookmarked);
  }

  /**
   * Creates children for a Page.
   */
  @NotNull
  private static Collection<StoreElementInfo> buildPageChildren(@NotNull BaseContext context, @NotNull IDProvider element,
                                                                @Nullable Language language, @NotNull WorkflowMode workflowMode) {
    Collection<StoreElementInfo> result = new ArrayList<>();
    // The cast holds because the only caller invokes this after an instanceof Page check.
    Page page = (Page) element;
    PageTemplate pageTemplate = page.getTemplate();
    List<? extends TemplateBody> bodies = pageTemplate.getBodies();
    // One child per body of the page's template, in the order the template returns them; a
    // template without bodies yields an empty collection.
    for (TemplateBody body : bodies) {
      result.add(BodyInfo.create(context, language, workflowMode, body, pageTemplate));
    }
    return result;
  }

  /**
   * Private so that instances come only from create, which supplies a non-null language and the
   * defaulted release flags.
   */
  private IdProviderInfoImpl(@NotNull final String name,
                             @NotNull final Language language,
                             @NotNull final PermissionInfo permissionInfo,
                             @NotNull final Collection<StoreElementInfo> children,
                             @NotNull final Store.Type storeType,
                             @Nullable final IDProvider.UidType uidType,
                             @NotNull final String elementType,
                             final long id,
                             @NotNull final String displayName,
                             @Nullable final String uid,
                             final boolean released,
                             final boolean supportsRelease,
                             @NotNull final WorkflowInfo workflowInfo,
                             final boolean bookmark) {
    super(name, permissionInfo, children);
    // Only the abbreviation is kept, so the Language object itself is not serialized.
    _language = language.getAbbreviation();
    _storeType = storeType;
    _uidType = uidType;
    _elementType = elementType;
    _id = id;
    _displayName = displayName;
    _uid = uid;
    _released = released;
    _supportsRelease = supportsRelease;
    _workflowInfo = workflowInfo;
    _bookmark = bookmark;
  }

  @Override
  @NotNull
  public Store.Type getStoreType() {
    return _storeType;
  }

  @Override
  @Nullable
  public IDProvider.UidType getUidType() {
    return _uidType;
  }

  @Override
  @NotNull
  public String getElementType() {
    return _elementType;
  }

  @Override
  public long getId() {
    return _id;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return _displayName;
  }

  @Override
  @Nullable
  public String getUid() {
    return _uid;
  }

  @Override
  public boolean getReleased() {
    return _released;
  }

  @Override
  public boolean getSupportsRelease() {
    return _supportsRelease;
  }

  @Override
  @NotNull
  public WorkflowInfo getWorkflowInfo() {
    return _workflowInfo;
  }

  @Override
  public boolean getBookmark() {
    return _bookmark;
  }
}
