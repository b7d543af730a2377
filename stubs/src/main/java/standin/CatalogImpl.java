// Stand-in for the host (not the module): a catalog value, a mutable list of cards.
package standin;

import de.galbevo.firstspirit.access.store.templatestore.Template;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import de.galbevo.firstspirit.forms.FormData;

import java.util.ArrayList;
import java.util.UUID;

public final class CatalogImpl extends ArrayList<Catalog.Card> implements Catalog {
    @Override public Card create(Template template, FormData data) { return new Card(UUID.randomUUID().toString(), template, data); }

    CatalogImpl copy() {
        CatalogImpl copy = new CatalogImpl();
        for (Catalog.Card card : this) copy.add(new Card((String) card.getId(), card.getTemplate(), ((FD) card.getItem()).copy()));
        return copy;
    }

    /** A card: id, template and the form data of the template's form. */
    public static final class Card implements Catalog.Card {
        private final String id;
        private final Template template;
        private FormData item;

        Card(String id, Template template, FormData item) {
            this.id = id;
            this.template = template;
            this.item = item;
        }

        @Override public Object getId() { return id; }
        @Override public FormData getItem() { return item; }
        @Override public Template getTemplate() { return template; }
        @Override public void loadItem(FormData data) { item = data; }
    }
}
