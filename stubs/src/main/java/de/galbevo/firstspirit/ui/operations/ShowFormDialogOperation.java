// Stand-in for the host's API (not the module): shows a form in a dialog.
package de.galbevo.firstspirit.ui.operations;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.forms.Form;
import de.galbevo.firstspirit.forms.FormData;
import java.util.List;

public interface ShowFormDialogOperation {

    OperationAgent.OperationType<ShowFormDialogOperation> TYPE = new OperationAgent.OperationType<>();

    FormData perform(Form form, List<Language> languages);

    void setContextElement(IDProvider element);

    void setDefaults(FormData defaults);

    void setDisabled(boolean disabled);

    void setFormData(FormData data);

    void setModified(boolean modified);

    void setMultiLanguage(boolean multiLanguage);

    void setOkText(String text);

    void setPreselectedLanguage(Language language);

    void setRuleset(String ruleset);

    void setTitle(String title);

    void setUiStyle(Store.Type style);

    void setValidation(boolean validation);
}
