package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.agency.LanguageAgent;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.webedit.server.TranslationOperation;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Perform the translation operation.
 */
public class TranslateAction {
    @NotNull private final BaseContext _context;
    @NotNull private final Map<String, Language> _languages;
    /**
     * Stays null if the element given is not a data provider, which makes perform return false.
     */
    private DataProvider _element;

    /**
     * Language of the preview descriptor; only set by the descriptor overload, and compared
     * against the target language in perform.
     */
    private Language _elementLanguage;

    private Language _sourceLanguage;
    private Language _targetLanguage;

    /**
     * Create a new TranslateAction instance for the given context.
     *
     * @param context the current context
     * @return a new TranslateAction instance
     */
    public static TranslateAction create(@NotNull final BaseContext context) {//NOSONAR
        return new TranslateAction(context);
    }

    private TranslateAction (@NotNull final BaseContext context) {
        _context = context;
        // Project languages keyed by abbreviation, loaded once at construction.
        _languages = context.requireSpecialist(LanguageAgent.TYPE).getProjectLanguages(false);
    }

    /**
     * Set the element to translate as PreviewIdDescriptor.
     *
     * @param descriptor the descriptor of the element to translate
     * @return the current TranslateAction
     */
    public TranslateAction element(@NotNull final PreviewIdDescriptor descriptor) {
        element(descriptor.getElement());
        _elementLanguage = descriptor.getLanguage();
        return this;
    }

    /**
     * Set the element to translate as IDProvider.
     *
     * @param element the element to translate
     * @return the current TranslateAction
     */
    public TranslateAction element(@NotNull final IDProvider element) {
        if (element instanceof DataProvider) {
            _element = (DataProvider) element;
        }
        return this;
    }

    /**
     * Matches the abbreviation case-insensitively; an unknown one throws instead of returning
     * null.
     */
    private Language getLanguage(@NotNull final String languageAbbreviation) {
        for (Map.Entry<String, Language> entry : _languages.entrySet()) {
            if (languageAbbreviation.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }

        throw new IllegalArgumentException("invalid language abbreviation: '" + languageAbbreviation + '\'');
    }

    /**
     * Set the abbreviation for the source translation language.
     *
     * @param languageAbbreviation the abbreviation of the source translation language
     * @return the current TranslateAction
     */
    public TranslateAction sourceLanguage(@NotNull final String languageAbbreviation) {
        Utils.checkParameter(languageAbbreviation, "source");
        return sourceLanguage(getLanguage(languageAbbreviation));
    }

    /**
     * Set the source translation language.
     *
     * @param language the source translation language
     * @return the current TranslateAction
     */
    public TranslateAction sourceLanguage(@NotNull final Language language) {
        _sourceLanguage = language;
        return this;
    }

    /**
     * Set the abbreviation for the target translation language.
     *
     * @param languageAbbreviation the abbreviation of the target translation language
     * @return the current TranslateAction
     */
    public TranslateAction targetLanguage(@NotNull final String languageAbbreviation) {
        Utils.checkParameter(languageAbbreviation, "target");
        return targetLanguage(getLanguage(languageAbbreviation));
    }

    /**
     * Set the target translation language.
     *
     * @param language the target translation language
     * @return the current TranslateAction
     */
    public TranslateAction targetLanguage(@NotNull final Language language) {
        _targetLanguage = language;
        return this;
    }

    /**
     * Perform the translation operation, if all required parameters are set.
     *
     * @return true, if the operation was successful and the target language is the language of the element
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean perform() {
        // Without an element or both languages nothing is translated and false is returned.
        if (_element == null || _sourceLanguage == null || _targetLanguage == null) {
            return false;
        }

        final TranslationOperation translation = _context.requireSpecialist(OperationAgent.TYPE).getOperation(TranslationOperation.TYPE);
        translation.setElement(_element);
        translation.setSourceLanguage(_sourceLanguage);
        translation.setTargetLanguage(_targetLanguage);

        final boolean success = translation.perform();
        // True only if translation succeeded and the target equals the element's language; a
        // successful translation into another language, or with no element language set, still
        // returns false.
        return success && _targetLanguage.equals(_elementLanguage);
    }
}
