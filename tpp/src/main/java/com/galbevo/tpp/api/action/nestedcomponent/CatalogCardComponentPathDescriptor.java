/*
 * Describes a path that ends on one card of a catalog. Its form data is the card's item, and it
 * keeps the card and its catalog so actions can edit, remove or replace that card.
 */
package com.galbevo.tpp.api.action.nestedcomponent;

import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;

public class CatalogCardComponentPathDescriptor extends ComponentPathDescriptor {

    Catalog.Card card;
    Catalog catalog;

    CatalogCardComponentPathDescriptor(Catalog.Card card, GomFormElement editor, Catalog catalog) {
        super(card.getItem());
        this.card = card;
        this.editor = editor;
        this.catalog = catalog;
    }

    Catalog.Card getCard() {
        return card;
    }

    Catalog getCatalog() {
        return catalog;
    }
}
