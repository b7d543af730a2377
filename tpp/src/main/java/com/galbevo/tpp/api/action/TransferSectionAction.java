/*
 * Moves, copies or references a page store section next to a target section or into a target body,
 * and tells callers which targets would accept a given section. perform resolves both ids,
 * replaces a section reference by the section it refers to, and turns a page target into its first
 * body. It then asks getSectionInstanceToMove for the element to insert, which checks the template
 * rules in isDropAllowed and makes the copy or reference. isAllowed runs the same template check
 * over a list of target ids without changing anything.
 */
package com.galbevo.tpp.api.action;

import de.galbevo.common.base.Logging;
import de.galbevo.firstspirit.access.AccessUtil;
import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Content2Section;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.PageStoreRoot;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.pagestore.SectionReference;
import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;
import de.galbevo.firstspirit.access.store.templatestore.TemplateBody;
import de.galbevo.firstspirit.agency.StoreAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransferSectionAction {
  /**
   * Used as the logging category for Logging.logWarning in getSectionInstanceToMove.
   */
  private static final Class<TransferSectionAction> LOGGER = TransferSectionAction.class;

  public enum Position {
    BEFORE,
    AFTER,
  }

  public enum Mode {
    MOVE,
    COPY,
    REFERENCE,
  }

  public static boolean perform(BaseContext context,
                                @Nullable String sourceElementId,
                                @Nullable String targetElementId,
                                @Nullable String position,
                                @Nullable String modeString){

    // Any missing argument returns false before the page store is touched.
    if(sourceElementId == null || targetElementId == null || position == null || modeString ==null){
      return false;
    }

    //Get pagestore
    final PageStoreRoot pageStore = (PageStoreRoot) context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.PAGESTORE);

    IDProvider sourceElement = getPageStoreElementById(pageStore, sourceElementId);
    // Ids that do not parse or resolve give null and fail the instanceof check too, so they are
    // reported here as type "null".
    if(!(sourceElement instanceof Section) || sourceElement instanceof Content2Section){
      context.logWarning("Could not transfer source, of type " + (sourceElement == null ? "null" : sourceElement.getElementType()));
      return false;
    }

    IDProvider targetElement = getPageStoreElementById(pageStore, targetElementId);
    if(targetElement == null){
      context.logWarning("Could not find target with id " + targetElementId);
      return false;
    }

    Section<?> sectionToMove = (Section<?>)sourceElement;
    // A reference source is replaced by the section it refers to, so every mode acts on that
    // section and not on the reference element.
    if(sourceElement instanceof SectionReference){
      sectionToMove = ((SectionReference<?>)sourceElement).getReference();
    }

    if(targetElement instanceof Page){
      // A page target is turned into its first body, so the section is appended to that body
      // below.
      targetElement = targetElement.getChildren(Body.class).getFirst();
    }

    try {

      // An unknown mode or position string throws IllegalArgumentException from valueOf, which the
      // catch below logs before returning false.
      Mode mode = Mode.valueOf(modeString.toUpperCase(Locale.ROOT));

      if(targetElement instanceof Section){
        // The position is read before a copy or reference is made, so a wrong one leaves none behind.
        final Position sectionPosition = Position.valueOf(position.toUpperCase());
        // A section target's parent is cast to Body, since the new section is inserted among its
        // siblings.
        sectionToMove = getSectionInstanceToMove(sectionToMove, (Body) targetElement.getParent(), mode);

        if(sectionToMove != null){
          //Make sure to set the before or after position
          int childIndex = targetElement.getParent().getChildIndex(targetElement);
          if(Position.AFTER == sectionPosition){
            childIndex++;
          }

          //Move the section
          targetElement.getParent().moveChild(sectionToMove, childIndex);

          CaaSUtil.ensureUpdate(targetElement);

          return true;
        }

        return false;
      }

      if(targetElement instanceof Body){
        // For a body target the template check also allows a body that already holds sections,
        // because getSectionInstanceToMove passes false for allowOnlyEmptyBody.
        sectionToMove = getSectionInstanceToMove(sectionToMove, (Body) targetElement, mode);

        if(sectionToMove == null){
          return false;
        }

        //Move the section
        targetElement.moveChild(sectionToMove);

        CaaSUtil.ensureUpdate(targetElement);

        return true;
      }

      // Targets that are neither sections nor bodies after the page mapping are refused.
      context.logWarning("Could not transfer source to target, with type " + targetElement.getElementType());
      return false;

    } catch (Exception e){
      // Any failure, including a parse error in mode or position, is logged with its message and
      // ends in false below.
      context.logError(e.getMessage(), e);
    }

    return false;
  }

  @Nullable
  private static Section<?> getSectionInstanceToMove(Section<?> source, Body target, Mode mode) throws Exception {

    if (!isDropAllowed(source,target,false)) {
      Logging.logWarning("Transfer Section (id=" + source.getId() + ") to Body (id=" + target.getId() + ") is not allowed!", LOGGER);
      return null;
    }

    switch (mode) {
      case MOVE:
        return source;
      case COPY:
        return (Section<?>) AccessUtil.copyStoreElement(source, target);
      case REFERENCE:
        return target.createSectionReference(source.getName(), source);
      default:
        throw new Exception("Unknown Mode '" + mode + "'!");
    }
  }

  /**
   * A page target is checked against its first body, which must then be empty. A section target is
   * checked against its parent body whether or not that body is empty. A body target is checked
   * directly. The test is whether the page template allows the source's section template in the
   * template body of the same name; any other target type is refused.
   */
  private static boolean isDropAllowed(Section<?> source, IDProvider target, boolean allowOnlyEmptyBody){

    //If target is of type page, use the first body
    if(target instanceof Page){
      Body firstBodyNode = target.getChildren(Body.class).getFirst();
      return isDropAllowed(source, firstBodyNode, true);

      //If target is of type section we are able to override the position of a section
    } else if(target instanceof Section){
      return isDropAllowed(source, target.getParent(), false);
    }

    //When target is of type body, we need to check if the template allows the source in this body
    else if(target instanceof Body){
      if(allowOnlyEmptyBody && target.getChildren(Section.class).getFirst() != null){
        return false;
      }

      // The body's parent is taken to be a page, and the template body is found by the body's
      // name.
      PageTemplate pageTemplate = ((Page)target.getParent()).getTemplate();
      TemplateBody templateBody = pageTemplate.getBody(target.getName());

      return pageTemplate.isTemplateAllowed(templateBody, source.getTemplate());
    }

    return false;
  }

  @Nullable
  private static IDProvider getPageStoreElementById(PageStoreRoot pageStore, String pageStoreElementId){
    try {
      //Parse the string id
      long id = Long.parseLong(pageStoreElementId);
      // Lookup target within pagestore
      return pageStore.getStoreElement(id);
    } catch (Exception e){
      return null;
    }
  }

  @NotNull
  public static List<Long> isAllowed(BaseContext context, @Nullable String sourceElementId, @Nullable List<String> targetElementIds) {

    if(sourceElementId == null || targetElementIds == null){
      return Collections.emptyList();
    }

    //Get pagestore
    final PageStoreRoot pageStore = (PageStoreRoot) context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.PAGESTORE);

    IDProvider sourceElement = getPageStoreElementById(pageStore, sourceElementId);
    if(!(sourceElement instanceof Section) || sourceElement instanceof Content2Section){
      return Collections.emptyList();
    }

    Section<?> sourceSection = sourceElement instanceof SectionReference ? ((SectionReference<?>) sourceElement).getReference() : (Section<?>) sourceElement;

    List<Long> allowed = new ArrayList<>();

    for (String targetElementId : targetElementIds) {
      IDProvider targetElement = getPageStoreElementById(pageStore, targetElementId);
      if (targetElement != null) {
        if (isDropAllowed(sourceSection, targetElement, true)) {
          allowed.add(targetElement.getId());
        }
      }
    }

    return allowed;
  }
}
