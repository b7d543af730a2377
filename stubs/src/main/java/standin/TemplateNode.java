// Stand-in for the host (not the module): a template with its form source, ruleset and form defaults.
package standin;

import de.galbevo.firstspirit.access.store.templatestore.Template;

public abstract class TemplateNode extends Node implements Template {
    String gomSource;
    String ruleset;
    private FormImpl form;
    private FD defaults;

    TemplateNode(Proj project, String elementType, String uid, String gomSource) {
        super(project, elementType, uid, uid);
        this.gomSource = gomSource;
    }

    /** The parsed form of the template's source. */
    FormImpl form() {
        if (form == null) form = Forms.parse(project, gomSource);
        return form;
    }

    /** Sets a default value of the form (language "*" for language-independent fields). */
    public TemplateNode defaultValue(String language, String field, Object value) {
        getFormDefaults().get(project.getLanguage(language), field).set(value);
        return this;
    }

    @Override public FD getFormDefaults() {
        if (defaults == null) defaults = form().createFormData();
        return defaults;
    }

    @Override public String getGomSource() { return gomSource; }
    @Override public String getRulesetDefinition() { return ruleset; }
    @Override public boolean isReleaseSupported() { return false; }
}
