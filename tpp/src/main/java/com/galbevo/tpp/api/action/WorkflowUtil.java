/*
 * Picks the element a workflow should run on for a given element and mode. It also collects status
 * information for an element together with the page, page reference and sections that a change to
 * it touches. getWorkflowElement stands alone, while getStatusOfAffectedElements calls
 * getAffectedElements and wraps each element it returns in an IdProviderInfo.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.element.api.IdProviderInfo;
import com.galbevo.tpp.api.element.impl.IdProviderInfoImpl;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class WorkflowUtil {

    @NotNull
    public static IDProvider getWorkflowElement(final @NotNull IDProvider element, final @NotNull WorkflowMode workflowMode) {
        // A null page means the element sits outside any page, so neither mode has a page or
        // reference to map it to.
        final Page page = Utils.lookupPage(element);
        if (page == null) {
            // element is not inside a page. Always use the element itself as workflow element
            return element;
        }

        // In PAGE_REF_DRIVEN mode a page without any reference falls through to the element
        // itself, and any mode other than the two named here also returns the element.
        if (WorkflowMode.PAGE_REF_DRIVEN == workflowMode) {
            final Optional<PageRef> firstPageRef = Utils.getFirstPageRef(page);
            if (firstPageRef.isPresent()) {
                // If element is rendered as PageRef, use PageRef as workflow element
                return firstPageRef.get();
            }
        }
        else if (WorkflowMode.PAGE_DRIVEN == workflowMode) {
            return page;
        }
        return  element;
    }

    @NotNull
    static Collection<IDProvider> getAffectedElements(final @NotNull IDProvider element) {
        // The element comes first. A page adds its sections after it, and a page reference adds
        // the referenced page followed by that page's sections. A reference whose page is null
        // contributes only itself.
        final List<IDProvider> affected = new ArrayList<>();
        affected.add(element);

        if (element instanceof Page) {
            affected.addAll(element.getChildren(Section.class, true).toList());
        }

        if (element instanceof PageRef) {
            final Page referencedPage = ((PageRef) element).getPage();

            if (referencedPage != null) {
                affected.add(referencedPage);
                affected.addAll(referencedPage.getChildren(Section.class, true).toList());
            }
        }

        return affected;
    }

    static Collection<IdProviderInfo> getStatusOfAffectedElements(final @NotNull IDProvider element, final @NotNull BaseContext context, final @NotNull Language language, final @NotNull WorkflowMode workflowMode) {
        final List<IdProviderInfo> result = new ArrayList<>();
        Collection<IDProvider> affectedElements = getAffectedElements(element);

        // One info is created per affected element, in the same order, without children but with
        // workflows calculated.
        boolean createWithChildren = false;
        boolean calculateWorkflows = true;

        for (IDProvider affectedElement : affectedElements) {
          result.add(IdProviderInfoImpl.create(context, affectedElement, language, createWithChildren, calculateWorkflows, workflowMode));
        }
        return result;
    }
}
