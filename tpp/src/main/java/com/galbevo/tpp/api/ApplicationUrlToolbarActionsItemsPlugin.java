/*
 * Contributes one web edit toolbar action that points the preview at a URL the user enters. The
 * plugin hands out the action through getItems and keeps no state, so setUp and tearDown do
 * nothing. When run, the action loads a form and a language-specific ruleset from classpath
 * resources and shows them in a dialog prefilled with the project's preview URL. It then sends the
 * trimmed, escaped URL to the browser as a script that sets the preview element's src.
 */
package com.galbevo.tpp.api;

import com.galbevo.moddev.components.annotations.PublicComponent;
import com.galbevo.tpp.api.action.Utils;

import de.galbevo.common.tools.Streams;
import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.agency.FormsAgent;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.client.plugin.toolbar.ToolbarContext;
import de.galbevo.firstspirit.forms.Form;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.forms.FormField;
import de.galbevo.firstspirit.ui.operations.ShowFormDialogOperation;
import de.galbevo.firstspirit.webedit.WebeditUiAgent;
import de.galbevo.firstspirit.webedit.plugin.WebeditToolbarActionsItemsPlugin;
import de.galbevo.firstspirit.webedit.plugin.toolbar.ExecutableToolbarActionsItem;
import de.galbevo.firstspirit.webedit.plugin.toolbar.WebeditToolbarItem;
import de.galbevo.firstspirit.webedit.server.ClientScriptOperation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Toolbar item for the web edit perspective that asks for an application URL, prefilled with the project's
 * preview URL, and loads the entered URL into the web edit's preview frame.
 */
@PublicComponent(name = "ApplicationUrlToolbarActionsItemsPlugin")
public class ApplicationUrlToolbarActionsItemsPlugin implements WebeditToolbarActionsItemsPlugin {

    @Override
    public Collection<? extends WebeditToolbarItem> getItems() {
        // Each call builds a new action instance and returns it in a fixed-size one-element list.
        return Arrays.asList(
                new ApplicationUrlExecutableToolbarActionsItem()
        );
    }

    @Override
    public void setUp(BaseContext baseContext) {

    }

    @Override
    public void tearDown() {

    }

    /**
     * Holds no fields; each method takes what it needs from the passed toolbar context.
     */
    private static class ApplicationUrlExecutableToolbarActionsItem implements ExecutableToolbarActionsItem {
        @Override
        public String getLabel(final ToolbarContext toolbarContext) {
            final WebeditUiAgent webeditUiAgent = toolbarContext.requireSpecialist(WebeditUiAgent.TYPE);
            // Only the exact abbreviation DE yields the German label; every other display language
            // gets English.
            return "DE".equals(webeditUiAgent.getDisplayLanguage().getAbbreviation()) ? "Applikations-URL ändern" : "Change application URL";
        }

        @Override
        public String getIconPath(final ToolbarContext toolbarContext) {
            return null;
        }

        @Override
        public void execute(final ToolbarContext toolbarContext) {
            final WebeditUiAgent webeditUiAgent = toolbarContext.requireSpecialist(WebeditUiAgent.TYPE);

            final String formDefinition;
            final String rulesetDefinition;
            try {
                formDefinition = Streams.toString(getClass().getResourceAsStream("/com/galbevo/tpp/resources/SetApplicationUrlFormDefinition.xml"), StandardCharsets.UTF_8.name());
                // The ruleset file follows the display language the same way as the label: DE
                // loads SetApplicationUrlRulesetDefinition_DE.xml, anything else the _EN variant.
                rulesetDefinition = Streams.toString(getClass().getResourceAsStream("/com/galbevo/tpp/resources/SetApplicationUrlRulesetDefinition"
                        + ("DE".equals(webeditUiAgent.getDisplayLanguage().getAbbreviation()) ? "_DE" : "_EN")
                        + ".xml"), StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                // A read failure is logged and the action ends before any dialog opens.
                TppLogger.logError(toolbarContext, "Could not read the form definition from resource!", e);
                return;
            }

            final FormsAgent formsAgent = toolbarContext.requireSpecialist(FormsAgent.TYPE);
            final Form form = formsAgent.getForm(formDefinition);

            final OperationAgent operationAgent = toolbarContext.requireSpecialist(OperationAgent.TYPE);

            final ShowFormDialogOperation showFormDialogOperation = operationAgent.getOperation(ShowFormDialogOperation.TYPE);
            final Project project = Utils.getProject(toolbarContext);
            final String configuredUrl = project.getWebeditPreviewUrl();
            final FormData formDefaults = form.createFormData();
            // Without a configured preview URL the url field keeps the form's own default.
            if (configuredUrl != null) {
                final FormField urlField = formDefaults.get(null, "url");
                // The appended space is removed again by the trim applied to the dialog result.
                urlField.set(configuredUrl + ' ');
            }
            showFormDialogOperation.setDefaults(formDefaults);
            showFormDialogOperation.setModified(true);
            showFormDialogOperation.setRuleset(rulesetDefinition);

            final ArrayList<Language> languages = new ArrayList<>();
            // The dialog is offered in a single language, the user's current display language.
            languages.add(webeditUiAgent.getDisplayLanguage());

            final FormData formData = showFormDialogOperation.perform(form, languages);
            // A null result from the dialog ends the action with the preview left unchanged.
            if (formData == null) {
                return;
            }

            // Surrounding whitespace is cut, so an entered value of page.html followed by a space
            // becomes page.html.
            final String url = formData.get(null, "url").get().toString().trim();
            // escape the URL so it stays inside the JavaScript string literal
            final String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");

            // Backslashes are doubled before quotes are escaped, so the backslash added before a
            // quote is not doubled again; a'b becomes a\'b. The script descends through two shadow
            // roots to the element with id previewContent and sets its src.
            final String script = "window.CxtHost.client.shadowRoot.querySelector('cc-preview').shadowRoot.querySelector('#previewContent').setAttribute('src', '" + escapedUrl + "');";

            final ClientScriptOperation scriptOperation = operationAgent.getOperation(ClientScriptOperation.TYPE);
            scriptOperation.perform(script, false);
        }

        @Override
        public boolean isEnabled(final ToolbarContext toolbarContext) {
            // Always enabled; whether the action appears at all is decided by isVisible.
            return true;
        }

        @Override
        public boolean isVisible(final ToolbarContext toolbarContext) {
            final Project project = Utils.getProject(toolbarContext);
            // Both the web edit environment and a non-null preview URL are required for the action
            // to show.
            return toolbarContext.is(BaseContext.Env.WEBEDIT) && project.getWebeditPreviewUrl() != null;
        }
    }

}
