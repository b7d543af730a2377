/*
 * Fluent builder that creates a new dataset for a table template and returns its rendered preview.
 * Callers chain create, an optional language and a template, then perform. Perform opens the
 * template's form through Utils.createFormData and creates and saves the dataset only after the
 * user confirms. It then renders the dataset in web edit mode, with the template's preview page
 * reference as context and the new entity as #row. The language defaults to the project master
 * language.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.TppLogger;

import de.galbevo.firstspirit.access.AccessSecurityException;
import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.project.TemplateSet;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;
import de.galbevo.firstspirit.agency.RenderingAgent;
import de.galbevo.firstspirit.agency.StoreElementAgent;
import de.galbevo.firstspirit.forms.FormData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateDatasetAction {

    @NotNull
    private final BaseContext _context;
    @NotNull
    private final Project _project;
    @NotNull
    private Language _language;
    @Nullable
    private TableTemplate _template;

    public static CreateDatasetAction create(@NotNull BaseContext context) {
        return new CreateDatasetAction(context);
    }

    private CreateDatasetAction(@NotNull BaseContext context) {
        _context = context;
        _project = Utils.getProject(_context);
        _language = _project.getMasterLanguage();
    }

    /**
     * Matches the abbreviation case-insensitively against the project's languages and takes the
     * first hit; e.g. "EN" selects a language whose abbreviation is "en". An unknown abbreviation
     * throws instead of keeping the previous language.
     */
    public CreateDatasetAction language(@NotNull String languageAbbreviation) {
        Utils.checkParameter(languageAbbreviation, "language");
        for (final Language language : _project.getLanguages()) {
            if (languageAbbreviation.equalsIgnoreCase(language.getAbbreviation())) {
                _language = language;
                return this;
            }
        }
        throw new IllegalArgumentException("invalid language abbreviation: '" + languageAbbreviation + '\'');
    }

    public CreateDatasetAction language(@NotNull Language language) {
        _language = language;
        return this;
    }

    public CreateDatasetAction template(@NotNull String templateUid) {
        _template = _context.requireSpecialist(StoreElementAgent.TYPE).loadStoreElement(templateUid, TableTemplate.UID_TYPE, false);
        // A missing template is only logged, so the chain continues and perform later returns
        // null.
        if (_template == null) {
            TppLogger.logWarning(_context, "template '" + templateUid + "' not found, aborting.");
        }
        return this;
    }

    @Nullable
    public String perform() throws AccessSecurityException {
        if (_template == null) {
            return null;
        }
        // No existing element is passed because the dataset does not exist yet; the form covers
        // all project languages, with the chosen language passed as the last argument.
        final FormData formData = Utils.createFormData(_context, _template, null, _project.getLanguages(), _language);
        if (formData == null) {
            TppLogger.logDebug(_context, "user cancelled, aborting.");
            return null;
        }
        // Creating the dataset only after the dialog means a cancelled dialog leaves nothing
        // behind in the table.
        final Dataset dataset = _template.createDataset();
        dataset.setFormData(formData);
        dataset.save();

        final RenderingAgent agent = _context.requireSpecialist(RenderingAgent.TYPE);
        final TemplateSet templateSet = RenderUtil.getTemplateSet(_project);
        final RenderingAgent.Renderer renderer = agent.createRenderer(dataset);
        final PageRef pageRef = _template.getPreviewPageRef();
        // The preview page reference is optional; without one the renderer gets no page context.
        if (pageRef != null) {
            renderer.context(pageRef);
        }
        renderer.additionalContext("#row", dataset.getEntity());
        return renderer
                .webedit()
                .language(_language)
                .templateSet(templateSet)
                .render();
    }
}
