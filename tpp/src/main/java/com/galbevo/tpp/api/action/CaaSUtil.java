/*
 * Maps an edited store element to the page-level element that holds it and saves that element.
 */
package com.galbevo.tpp.api.action;

import de.galbevo.firstspirit.access.store.StoreElement;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;

import org.jetbrains.annotations.NotNull;

public class CaaSUtil {

    /**
     * A Section directly under a Body resolves to the Body's parent, a Body under a Page resolves
     * to that Page, and a Page or PageRef resolves to itself. Anything else, such as a Section
     * outside a Body, is left alone, and any exception from save is discarded.
     */
    public static void ensureUpdate(@NotNull StoreElement element) {
        StoreElement caasTarget = null;
        if (element instanceof Section && element.getParent() instanceof Body) {
            caasTarget = element.getParent().getParent();
        } else if (element instanceof Body && element.getParent() instanceof Page) {
            caasTarget = element.getParent();
        } else if (element instanceof Page || element instanceof PageRef) {
            caasTarget = element;
        }
        if (caasTarget != null) {
            try {
                caasTarget.save();
            } catch (Exception ignored) {
            }
        }
    }

}
