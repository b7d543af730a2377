/*
 * Reports which of the given preview ids point to elements with unreleased data changes in their
 * page. The constructor resolves each id to a descriptor, drops the ids that do not resolve, and
 * builds a reverse map from element id to preview id. perform then goes from each changed element
 * to its page and reads the page history back to the last release. It keeps modify revisions,
 * collects the nodes whose DATA_XML changed, and maps them back through the reverse map. Because
 * of that map, only ids that were passed in can be returned.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.PreviewIdResolver;
import com.galbevo.tpp.api.TppLogger;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.BasicElementInfo;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.storage.ChangeType;
import de.galbevo.firstspirit.storage.HistoryProvider;
import de.galbevo.firstspirit.storage.Revision;
import de.galbevo.firstspirit.storage.RevisionChangeDetail;
import de.galbevo.firstspirit.storage.RevisionMetaData;
import de.galbevo.firstspirit.storage.RevisionOperation;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class RequestChangeSetAction {
  
  @NotNull
  private final BaseContext context;
  
  @NotNull
  private final Map<String, PreviewIdDescriptor> previewIdDescriptors;
  
  /**
   * Reverse of previewIdDescriptors, keyed by element id; if two preview ids resolve to the same
   * element, only the one the HashMap visits last is kept.
   */
  @NotNull
  private final Map<Long, String> nodeIdToPreviewId;
  
  
  // Constructor ////////////////////////////////////////////////////////////////////////////////////////////
  
  public static RequestChangeSetAction create(
      @NotNull BaseContext context,
      PreviewIdResolver previewIdResolver,
      List<String> previewIds) {
    return new RequestChangeSetAction(context, previewIdResolver, previewIds);
  }
  
  
  private RequestChangeSetAction(
      @NotNull BaseContext context,
      PreviewIdResolver previewIdResolver,
      List<String> previewIds) {
    
    this.context = context;
    
    previewIdDescriptors = new HashMap<>();
    previewIds.forEach(previewId -> {
      previewIdDescriptors.put(previewId, previewIdResolver.resolve(context, previewId, null));
    });
    // Ids that don't resolve (custom: ids, unknown elements) are skipped.
    previewIdDescriptors.values().removeIf(Objects::isNull);
    
    nodeIdToPreviewId = new HashMap<>();
    previewIdDescriptors.forEach((key, value) -> {
      // Relies on every remaining descriptor having an element, since unresolved ids were removed
      // just above.
      nodeIdToPreviewId.put(value.getElement().getId(), key);
    });
  }
  
  
  // API ////////////////////////////////////////////////////////////////////////////////////////////////////
  
  public List<String> perform() {
    // An element counts only if it has a revision that differs from its release revision, or has
    // never been released. Elements with no page are dropped, and the second distinct makes each
    // page's history read once. Changed nodes that are not among the requested ids map to null and
    // are filtered out.
    return previewIdDescriptors
        .values()
        .stream()
        .distinct()
        .map(PreviewIdDescriptor::getElement)
        .filter(e -> e.getRevision() != null)
        .filter(e -> e.getReleaseRevision() == null || !Objects.equals(e.getRevision(), e.getReleaseRevision()))
        .map(Utils::lookupPage)
        .filter(Objects::nonNull)
        .distinct()
        .flatMap(this::findChangedNodeIdsInPage)
        .map(nodeIdToPreviewId::get)
        .distinct()
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }
  
  
  // Implementation /////////////////////////////////////////////////////////////////////////////////////////
  
  private Stream<Long> findChangedNodeIdsInPage(Page page) {
    return createHistorySinceLastRelease(page)
        .stream()
        .filter(this::isOfTypeModify)
        .flatMap(this::considerChangeTypeDataXmlOnly)
        .map(BasicElementInfo::getNodeId);
  }
  
  
  /**
   * Reads the history between the current commit time and the release commit time, or back to
   * HistoryProvider.EVER_SINCE for a page that was never released.
   */
  private List<Revision> createHistorySinceLastRelease(Page page) {
    Revision currentRevision = page.getRevision();
    Date currentRevisionDate = new Date(currentRevision.getCommitOrCreationTime());
    Revision releaseRevision = page.getReleaseRevision();
    Date releaseRevisionDate =
        releaseRevision != null ? new Date(releaseRevision.getCommitOrCreationTime()) : HistoryProvider.EVER_SINCE;
    return page.getHistory(currentRevisionDate, releaseRevisionDate, 0, null);
  }
  
  
  /**
   * A revision without metadata, or whose metadata has no operation, is treated as not a
   * modification.
   */
  private boolean isOfTypeModify(Revision r) {
    Optional<RevisionMetaData> metaDataOption = getMetaData(r);
    if (metaDataOption.isPresent()) {
      RevisionMetaData metaData = metaDataOption.get();
      return metaData.getOperation() != null
          && metaData.getOperation().getType() == RevisionOperation.OperationType.MODIFY;
    }
    return false;
  }
  
  
  /**
   * Yields the changed elements whose change map holds a DATA_XML entry; changes of other types
   * and revisions without metadata give an empty stream.
   */
  private Stream<BasicElementInfo> considerChangeTypeDataXmlOnly(Revision r) {
    Optional<RevisionMetaData> metaDataOption = getMetaData(r);
    if (metaDataOption.isPresent()) {
      RevisionMetaData metaData = metaDataOption.get();
      Map<BasicElementInfo, Map<ChangeType, RevisionChangeDetail>> changedStoreElements = metaData.getChangedStoreElements();
      if (changedStoreElements != null) {
        return changedStoreElements
            .entrySet()
            .stream()
            .filter(e -> e.getValue().containsKey(ChangeType.DATA_XML))
            .map(Map.Entry::getKey);
      }
    }
    return Stream.empty();
  }
  
  
  /**
   * An IOException is logged and treated as missing metadata, so that revision is skipped and the
   * rest of the history is still inspected.
   */
  private Optional<RevisionMetaData> getMetaData(Revision r) {
    try {
      return Optional.ofNullable(r.getMetaData());
    } catch (IOException e) {
      TppLogger.logError(context, "Error while inspecting page history revision!", e);
      return Optional.empty();
    }
  }
  
}
