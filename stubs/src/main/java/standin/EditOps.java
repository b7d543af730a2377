// Stand-in for the host (not the module): the edit dialogs: element form, meta data form, comparison, translation, crop.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.Resolution;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.mediastore.Media;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.ui.operations.OpenElementDataFormOperation;
import de.galbevo.firstspirit.ui.operations.OpenElementMetaFormOperation;
import de.galbevo.firstspirit.webedit.server.ComparisonDialogOperation;
import de.galbevo.firstspirit.webedit.server.CropDialogOperation;
import de.galbevo.firstspirit.webedit.server.TranslationOperation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Every dialog here saves its element (a new revision) when answered with OK, restore, ok or crop. */
final class EditOps {
    /** The host's meta data form, the same for every element. */
    static final String META_FORM = "<CMS_MODULE>"
            + "<CMS_INPUT_TEXT name=\"author\" useLanguages=\"no\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Author\"/></LANGINFOS></CMS_INPUT_TEXT>"
            + "<CMS_INPUT_TEXT name=\"keywords\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Keywords\"/></LANGINFOS></CMS_INPUT_TEXT>"
            + "</CMS_MODULE>";

    private EditOps() { }

    static void offer(Operations operations, Host host) {
        operations.offer(OpenElementDataFormOperation.TYPE, () -> new DataForm(host));
        operations.offer(OpenElementMetaFormOperation.TYPE, () -> new MetaForm(host));
        operations.offer(ComparisonDialogOperation.TYPE, () -> element -> compare(host, (DataNode) element));
        operations.offer(TranslationOperation.TYPE, () -> new Translation(host));
        operations.offer(CropDialogOperation.TYPE, () -> new Crop(host));
    }

    /** The element's form in the given language (else master), started from the given data (else the element's); lines "<dataset field>.<field>=value" edit a referenced dataset (DatasetFields). */
    static final class DataForm implements OpenElementDataFormOperation {
        private final Host host;
        private FD data;
        private Language language;

        DataForm(Host host) { this.host = host; }

        @Override public void setFormData(FormData data) { this.data = (FD) data; }
        @Override public void setLanguage(Language language) { this.language = language; }
        @Override public void setOpenEditable(boolean editable) { }

        @Override public void perform(DataProvider element) {
            Language shown = language != null ? language : host.project.getMasterLanguage();
            FD start = data != null ? data : (FD) element.getFormData();
            DatasetFields.Edits datasets = new DatasetFields.Edits(start, shown);
            FD answer = host.dialogs.readForm("form", element.getDisplayName(shown), start, shown, datasets);
            if (answer == null) return;
            datasets.save();
            if (datasets.any() && !datasets.own) return; // only the referenced datasets were edited
            element.setFormData(answer);
            element.save();
        }
    }

    /** The meta data form of any element, in the display language. */
    static final class MetaForm implements OpenElementMetaFormOperation {
        private final Host host;

        MetaForm(Host host) { this.host = host; }

        @Override public void setOpenEditable(boolean editable) { }

        @Override public void perform(IDProvider element) {
            Node node = (Node) element;
            if (node.meta == null) {
                node.meta = Forms.parse(host.project, META_FORM).createFormData();
                node.meta.owner = node;
            }
            FD answer = host.dialogs.readForm("form", "Metadata of " + node.getDisplayName(host.displayLanguage), node.meta, host.displayLanguage);
            if (answer == null) return;
            node.meta.assign(answer);
            node.save();
        }
    }

    /** Lists the values that differ from the previous revision; "restore" brings that revision's values back. */
    static void compare(Host host, DataNode node) {
        int count = node.revisions.size();
        Rev previous = count < 2 ? null : node.revisions.get(count - 2);
        FD before = previous == null ? null : previous.data != null ? previous.data : node.template.getFormDefaults();
        List<String> differences = new ArrayList<>();
        if (before != null) {
            Set<String> keys = new LinkedHashSet<>(before.values.keySet());
            keys.addAll(node.data.values.keySet());
            for (String key : keys) {
                String was = show(before.values.get(key)), is = show(node.data.values.get(key));
                if (!was.equals(is)) differences.add(key + " \"" + was + "\" -> \"" + is + "\"");
            }
        }
        String title = node.getDisplayName(host.displayLanguage) + ", revision " + node.current().getId()
                + (before == null ? ": no earlier revision" : " against " + previous.getId() + ": " + (differences.isEmpty() ? "no differences" : String.join("; ", differences)));
        host.dialogs.prompt("compare", title, differences.isEmpty() ? List.of() : List.of("restore"));
        if ("restore".equals(host.dialogs.answer()) && !differences.isEmpty()) {
            node.setFormData(before.copy());
            node.save();
        }
    }

    private static String show(Object value) {
        if (!(value instanceof Catalog)) return Objects.toString(value, "");
        List<String> cards = new ArrayList<>();
        for (Catalog.Card card : (Catalog) value) cards.add(card.getId() + "=" + ((FD) card.getItem()).values);
        return cards.toString();
    }

    /** "ok" copies the source language's values of the language-dependent fields into the target language. */
    static final class Translation implements TranslationOperation {
        private final Host host;
        private DataNode element;
        private Language source, target;

        Translation(Host host) { this.host = host; }

        @Override public void setElement(DataProvider element) { this.element = (DataNode) element; }
        @Override public void setSourceLanguage(Language language) { source = language; }
        @Override public void setTargetLanguage(Language language) { target = language; }

        @Override public boolean perform() {
            host.dialogs.prompt("translate", element.getDisplayName(host.displayLanguage) + " from " + source + " to " + target, List.of("ok"));
            if (!"ok".equals(host.dialogs.answer())) return false;
            FD data = element.data;
            for (Gom gom : data.form.fields) {
                if (!gom.useLanguages) continue;
                Object value = data.values.get(FD.key(gom, source));
                data.get(target, gom.name).set(value instanceof CatalogImpl ? ((CatalogImpl) value).copy() : value);
            }
            element.save();
            return true;
        }
    }

    /** "crop" saves the picture (a new revision) for the resolutions given. */
    static final class Crop implements CropDialogOperation {
        private final Host host;
        private MediaNode media;
        private Language language;
        private List<Resolution> resolutions = List.of();

        Crop(Host host) { this.host = host; }

        @Override public void setLanguage(Language language) { this.language = language; }
        @Override public void setMedia(Media media) { this.media = (MediaNode) media; }
        @Override public void setResolutions(List<Resolution> resolutions) { this.resolutions = resolutions; }

        @Override public void perform() {
            List<String> names = new ArrayList<>();
            for (Resolution resolution : resolutions) names.add(resolution.getUid());
            host.dialogs.prompt("crop", media.getDisplayName(language) + " (" + media.uid + "." + media.extension + ") for " + String.join(", ", names), List.of("crop"));
            if (!"crop".equals(host.dialogs.answer())) return;
            for (String name : names) media.changes.add("crop:" + name);
            media.save();
        }
    }
}
