/*
 * Builds the serializable description of a page body whose children are one entry per template
 * that the page's template allows in that body. create first collects the children, then passes
 * them with the body name and the body's permissions to the private constructor. It is reached
 * from IdProviderInfoImpl when a page is built with children, and it builds each template entry
 * without children, so descent stops one level below the body.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.action.WorkflowMode;
import com.galbevo.tpp.api.element.api.StoreElementInfo;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.templatestore.Template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serializes metadata information about a Body; its children are the templates allowed in the body
 */
public class BodyInfo extends StoreElementInfoImpl {

    @NotNull
    public static BodyInfo create(@NotNull BaseContext context, @Nullable Language language, @NotNull WorkflowMode workflowMode, @NotNull Body body) {
        final Collection<StoreElementInfo> children = buildChildren(context, language, workflowMode, body);
        return new BodyInfo(body, children);
    }

    @NotNull
    private static Collection<StoreElementInfo> buildChildren(@NotNull BaseContext context, @Nullable Language language, @NotNull WorkflowMode workflowMode, @NotNull Body body) {
        final Collection<StoreElementInfo> result = new ArrayList<>();
        // The body's parent must be a Page, or this cast fails; the allowed templates are looked
        // up by the body's name.
        final List<Template> allowedTemplates = ((Page) body.getParent()).getTemplate().getAllowedTemplates(body.getName());
        for (Template template : allowedTemplates) {
            boolean createWithChildren = false;
            boolean calculateWorkflows = true;
            result.add(IdProviderInfoImpl.create(context, template, language, createWithChildren, calculateWorkflows, workflowMode));
        }
        return result;
    }

    private BodyInfo(@NotNull Body body, @NotNull Collection<StoreElementInfo> children) {
        super(body.getName(), PermissionInfoImpl.create(body), children);
    }
}
