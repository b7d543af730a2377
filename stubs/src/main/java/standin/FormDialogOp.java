// Stand-in for the host (not the module): the form dialog; answers are field=value lines, an empty line for OK.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.forms.Form;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.ui.operations.ShowFormDialogOperation;

import java.util.List;

final class FormDialogOp implements ShowFormDialogOperation {
    private final Host host;
    private FD defaults, data;
    private Language preselected;
    private String title;

    FormDialogOp(Host host) { this.host = host; }

    /** Shows data (else defaults, else an empty form); returns the typed data on OK, null on cancel. */
    @Override public FormData perform(Form form, List<Language> languages) {
        FD start = ((FormImpl) form).createFormData();
        FD given = data != null ? data : defaults;
        if (given != null) start.values.putAll(given.copy().values);
        Language language = preselected != null ? preselected
                : languages != null && !languages.isEmpty() ? languages.get(0) : host.project.getMasterLanguage();
        return host.dialogs.readForm("form", title != null ? title : "(untitled)", start, language);
    }

    @Override public void setContextElement(IDProvider element) { }
    @Override public void setDefaults(FormData defaults) { this.defaults = (FD) defaults; }
    @Override public void setDisabled(boolean disabled) { }
    @Override public void setFormData(FormData data) { this.data = (FD) data; }
    @Override public void setModified(boolean modified) { }
    @Override public void setMultiLanguage(boolean multiLanguage) { }
    @Override public void setOkText(String text) { }
    @Override public void setPreselectedLanguage(Language language) { this.preselected = language; }
    @Override public void setRuleset(String ruleset) { }
    @Override public void setTitle(String title) { this.title = title; }
    @Override public void setUiStyle(Store.Type style) { }
    @Override public void setValidation(boolean validation) { }
}
