// Stand-in for the host's API (not the module): value of a catalog field.
package de.galbevo.firstspirit.client.access.editor.lists;

import de.galbevo.firstspirit.access.store.templatestore.Template;
import de.galbevo.firstspirit.forms.FormData;
import java.util.Collection;

public interface Catalog extends Collection<Catalog.Card> {

    Card create(Template template, FormData data);

    interface Card {

        Object getId();

        FormData getItem();

        Template getTemplate();

        void loadItem(FormData data);
    }
}
