/*
 * Opens the image crop dialog for one media element and, if the crop changed the image, returns it
 * rendered as preview HTML. The script entry point pulls the context, the element, the language
 * and the resolution names out of the parameter map, fills the fields through the fluent setters,
 * then calls perform. The setters can also be chained by hand. The context has to be set before
 * the language and resolution setters, because both look up the project through it, and perform
 * needs all four fields set.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.moddev.components.annotations.PublicComponent;
import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.project.ProjectScriptContext;
import de.galbevo.firstspirit.access.project.Resolution;
import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.mediastore.Media;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.agency.RenderingAgent;
import de.galbevo.firstspirit.agency.StoreElementAgent;
import de.galbevo.firstspirit.webedit.server.CropDialogOperation;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

@PublicComponent(name = "CropAction")
public class CropImage implements Executable {

    private Media _element;
    private List<Resolution> _resolutions;
    private Language _language;
    private BaseContext _context;

    @Override
    @Nullable
    public Object execute(Map<String, Object> params) {
        // Both writers are passed on but never used by the three-argument overload, so output goes
        // only through the logger.
        return execute(params, new PrintWriter(System.out, true), new PrintWriter(System.err, true));
    }

    @Override
    @Nullable
    public Object execute(Map<String, Object> params, Writer out, Writer err) {
        final ProjectScriptContext context = (ProjectScriptContext) params.get("context");
        final String previewId = (String) params.get("previewId");
        final String uid = (String) params.get("uid");

        // One of the two identifiers is enough. When both are given, the preview id wins and the
        // uid is ignored.
        if (uid == null && previewId == null) {
            TppLogger.logWarning(context, "CropImage: missing parameter previewId");
            return null;
        }

        if (previewId != null) {
            // The preview id is resolved to a descriptor, and its element is cast to Media without
            // a type check.
            final PreviewIdDescriptor previewIdDescriptor = Utils.getPreviewIdDescriptor(context, previewId, null);
            if (previewIdDescriptor == null) {
                TppLogger.logWarning(context, "CropImage: invalid preview id povided");
                return null;
            }
            media((Media) previewIdDescriptor.getElement());
        } else {
            final StoreElementAgent storeElementAgent = context.requireSpecialist(StoreElementAgent.TYPE);
            // A uid that matches no media sets the element to null, which perform later reports as
            // not found.
            media(storeElementAgent.loadStoreElement(uid, Media.UID_TYPE, false));
        }

        // Assigned here, before the language and resolution setters run, because those setters
        // call Utils.getProject on this context.
        _context = context;
        language((String) params.get("language"));
        resolutions(params.get("resolution"));
        return perform();
    }

    @Nullable
    public String perform() {
        if (_element == null) {
            TppLogger.logWarning(_context, "CropImage: element not found");
            return null;
        }

        // Logs through the context itself, unlike the other messages, which go through TppLogger.
        _context.logDebug("CropImage: " + _element);

        // remember revision of the image
        final long revision = _element.getRevision().getId();
        // open the editor to crop the image
        OperationAgent operationAgent = _context.requireSpecialist(OperationAgent.TYPE);

        // The dialog is given the image, the language and the allowed resolutions, and perform
        // blocks until the user closes it.
        CropDialogOperation cropDialog = operationAgent.getOperation(CropDialogOperation.TYPE);
        cropDialog.setMedia(_element);
        cropDialog.setLanguage(_language);
        cropDialog.setResolutions(_resolutions);
        cropDialog.perform();

        // check if the revision has changed
        if (revision != _element.getRevision().getId()) {
            RenderingAgent renderingAgent = _context.requireSpecialist(RenderingAgent.TYPE);
            // Rendering uses only the first resolution. setResolutions never leaves the list
            // empty, so get(0) is always valid once resolutions() has been called.
            final String firstResUid = _resolutions.get(0).getUid();
            return renderingAgent
                    .createRenderer("$CMS_REF(element, res:\"" + firstResUid + "\")$")
                    .linkRoot(_element)
                    .language(_language)
                    .webedit()
                    .additionalContext("element", _element)
                    .skipProjectProperties()
                    .redirectTemplateLogToDefaultLog()
                    .render();
        }
        // An unchanged revision id means the user cancelled or saved nothing, so there is no new
        // HTML to return.
        return null;
    }

    public CropImage context(final BaseContext context) {
        _context = context;
        return this;
    }

    public CropImage media(final Media media) {
        _element = media;
        return this;
    }

    public CropImage language(final String languageAbbreviation) {
        final Project project = Utils.getProject(_context);
        if (languageAbbreviation == null) {
            // A null abbreviation falls back to the master language instead of failing.
            return language(project.getMasterLanguage());
        }
        // Any abbreviation the project does not know, such as a misspelled one, makes this throw
        // instead of falling back.
        final Language language = project.getLanguage(languageAbbreviation);
        if (language == null) {
            throw new IllegalArgumentException("invalid language '" + languageAbbreviation + '\'');
        }
        return language(language);
    }

    public CropImage language(final Language language) {
        _language = language;
        return this;
    }

    private void setResolutions(final Stream<String> names) {
        final Project project = Utils.getProject(_context);
        // Names the project does not know are dropped silently. For example, ["thumb", "nosuch"]
        // leaves only the resolution named thumb, if the project has one.
        _resolutions = names.map(project::getResolutionByName)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // If no name matched, as with ["nosuch"] or no names at all, the original resolution is
        // used, so the list always holds at least one entry.
        if (_resolutions.isEmpty()) {
            _resolutions.add(project.getOriginalResolution());
        }
    }

    public CropImage resolutions(final Object resolutionParam) {
        // A single string means one name, a list means one name per element converted with
        // toString, and anything else, including null, means no names, which leads to the
        // original-resolution fallback.
        if (resolutionParam instanceof String) {
            setResolutions(Stream.of((String)resolutionParam));
        } else if (resolutionParam instanceof List) {
            setResolutions(((List<?>) resolutionParam).stream().map(Object::toString));
        } else {
            setResolutions(Stream.empty());
        }
        return this;
    }
}
