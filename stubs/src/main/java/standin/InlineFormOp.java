// Stand-in for the host (not the module): the inline form on one field; form protocol, OK writes the value and saves the element.
package standin;

import de.galbevo.cxt.cc.plugin.form.ShowInlineFormOperation;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.client.EditorNode;
import de.galbevo.firstspirit.client.EditorNodeImpl;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import de.galbevo.firstspirit.forms.FormData;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.List;
import java.util.Optional;

final class InlineFormOp implements ShowInlineFormOperation {
    private final Host host;
    private Language language;
    private DataNode element;
    private List<Serializable> path = List.of();
    private Rectangle bounds = new Rectangle();

    InlineFormOp(Host host) { this.host = host; }

    @Override public void language(Language language) { this.language = language; }
    @Override public void displayLanguage(Language language) { }
    @Override public void dataProvider(DataProvider dataProvider) { element = (DataNode) dataProvider; }
    @Override public void editorNode(EditorNode editorNode) { path = ((EditorNodeImpl) editorNode).path(); }
    @Override public void bounds(Rectangle bounds) { this.bounds = bounds; }

    /** Follows the node path (field names, card ids) to one field and shows it alone; empty on cancel. */
    @Override public Optional<FormData> perform() {
        FD data = element.getFormData();
        Gom field = null;
        Object value = null;
        for (Serializable segment : path) {
            if (value instanceof Catalog) {
                FD item = null;
                for (Catalog.Card card : (Catalog) value) if (card.getId().equals(segment)) item = (FD) card.getItem();
                if (item == null) throw new IllegalArgumentException("stand-in: no card " + segment);
                data = item;
                value = null;
            } else {
                field = data.form.findEditor(segment.toString());
                if (field == null) throw new IllegalArgumentException("stand-in: no field " + segment);
                value = data.get(language, field.name).get();
            }
        }
        if (field == null) throw new IllegalArgumentException("stand-in: empty editor node");
        String key = FD.key(field, language);
        FD shown = new FD(new FormImpl(host.project, List.of(field)), null);
        shown.values.put(key, data.values.get(key));
        String title = field.label(language.getAbbreviation()) + " at " + bounds.x + "," + bounds.y + " " + bounds.width + "x" + bounds.height;
        FD typed = host.dialogs.readForm("inline", title, shown, language);
        if (typed == null) return Optional.empty();
        data.get(language, field.name).set(typed.values.get(key));
        element.changes.add(FD.key(field, language));
        element.save();
        return Optional.of(typed);
    }
}
