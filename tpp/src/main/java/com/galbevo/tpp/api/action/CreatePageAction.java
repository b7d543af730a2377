/*
 * Fluent builder that creates a page in the page store plus a matching page reference in the site
 * store, then returns the rendered preview of that reference. Callers set template and uid, both
 * required at perform, and optionally path, language and flags. Perform resolves the same path in
 * both stores, creating missing folders, and checks permissions. It then creates the page,
 * optionally lets the user fill in its form, and finally creates the reference. A duplicate uid
 * surfaces as PageAlreadyInStoreException carrying a preview id, and a cancelled dialog deletes
 * the new page and yields null.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.TppLogger;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.DuplicateReferenceNameException;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.PageFolder;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.sitestore.SiteStoreFolder;
import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.agency.StoreElementAgent;
import de.galbevo.firstspirit.forms.FormData;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreatePageAction {

    private final BaseContext context;
    private final Project project;
    private String templateUid;

    /**
     * Used as page uid, reference uid and display name in every project language.
     */
    private String uid;
    /**
     * Slash-separated folder path applied in both stores; empty means the store root.
     */
    private String path;
    /**
     * When true, path segments are matched against folder uids, otherwise against master-language
     * display names.
     */
    private boolean isUidPath;

    private boolean forceUid;
    /**
     * Null until set; perform falls back to the master language.
     */
    private Language language;

    private boolean showFormDialog = true;

    /**
     * Thrown when a uid is already taken, holding the preview id of the node reported by the
     * duplicate error.
     */
    public static class PageAlreadyInStoreException extends RuntimeException {
        private static final long serialVersionUID = 134599361788461482L;
        String pagePreviewId;
        boolean isException = true;
        public PageAlreadyInStoreException(String pagePreviewId) {
            this.pagePreviewId = pagePreviewId;
        }
        public String getPagePreviewId() {
            return this.pagePreviewId;
        }
    }

    public static CreatePageAction create(@NotNull BaseContext context) {
        return new CreatePageAction(context);
    }

    private CreatePageAction(BaseContext context) {
        this.context = context;
        this.path = "";
        this.project = Utils.getProject(context);
    }

    public CreatePageAction template(@NotNull String templateUid) {
        this.templateUid = Utils.checkParameter(templateUid, "template");
        return this;
    }

    public CreatePageAction path(@NotNull String path) {
        this.path = Utils.checkParameter(path, "path");
        return this;
    }


    public CreatePageAction setIsUidPath(boolean isUidPath) {
        this.isUidPath = isUidPath;
        return this;
    }

    public CreatePageAction uid(@NotNull String uid) {
        this.uid = Utils.checkParameter(uid, "uid");
        return this;
    }

    /**
     * Same case-insensitive first-match lookup as in the dataset action; unknown abbreviations
     * throw.
     */
    public CreatePageAction language(@NotNull String languageAbbreviation) {
        Utils.checkParameter(languageAbbreviation, "language");
        for (Language projectLanguage : this.project.getLanguages()) {
            if (languageAbbreviation.equalsIgnoreCase(projectLanguage.getAbbreviation())) {
                this.language = projectLanguage;
                return this;
            }
        }
        throw new IllegalArgumentException("invalid language abbreviation: '" + languageAbbreviation + '\'');
    }

    /**
     * @param forceUid ensures, that the returned preview id has the right uid
     */
    public CreatePageAction forceUid(boolean forceUid) {
        this.forceUid = forceUid;
        return this;
    }

    /**
     * Show a form Dialog to edit the new page element.
     */
    public CreatePageAction showFormDialog(boolean showFormDialog) {
        this.showFormDialog = showFormDialog;
        return this;
    }

    @Nullable
    public String perform() throws LockException, ElementDeletedException {
        Utils.checkParameter(templateUid, "template");
        Utils.checkParameter(uid, "uid");

        if (this.language == null) {
            this.language = this.project.getMasterLanguage();
        }

        final PageTemplate template = context.requireSpecialist(StoreElementAgent.TYPE).loadStoreElement(templateUid, PageTemplate.UID_TYPE, false);
        if (template == null) {
            TppLogger.logWarning(context, "template '" + templateUid + "' not found, aborting.");
            return null;
        }
        // Both stores are walked with the same path, so the page and its reference end up in
        // parallel folder structures; missing folders are created along the way.
        IDProvider pageStoreFolder = getFolder(context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.PAGESTORE), path);
        SiteStoreFolder siteStoreFolder = (SiteStoreFolder) getFolder(context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.SITESTORE), path);

        Utils.checkPermission(context, pageStoreFolder, Utils.Permission.CREATE_PAGE, 16);
        Utils.checkPermission(context, siteStoreFolder, Utils.Permission.CREATE_PAGE, 8, 16);

        final Page page;
        try {
            Map<Language, String> displayNames = new HashMap<>();
            for (final Language lang : this.project.getLanguages()) {
                displayNames.put(lang, this.uid);
            }
            // Every display name is the uid, and the inverse of forceUid is passed on. A
            // DuplicateReferenceNameException from here is turned into a preview id for the
            // conflicting page-store node.
            page = ((PageFolder) pageStoreFolder).createPage(uid, template, !forceUid, displayNames);
        } catch (DuplicateReferenceNameException e) {
            final String previewId = CreatePreviewIdAction.getPreviewId(context, Store.Type.PAGESTORE.getName(), e.getNodeId(), language);
            throw new PageAlreadyInStoreException(previewId);
        }

        if (showFormDialog) {
            // The master language is removed from the translated set before the dialog;
            // updateTranslatedLanguages then adds back only the languages that received content.
            page.removeTranslated(this.project.getMasterLanguage());
            final FormData formData = Utils.createFormData(context, template, page, this.project.getLanguages(), language);
            if (formData == null) {
                TppLogger.logDebug(context, "user cancelled, aborting.");
                // No page reference exists yet, so deleting the page undoes everything this call
                // created.
                delete(page);
                return null;
            }
            updateTranslatedLanguages(page, formData);
            setFormData(formData, page);
        }

        final PageRef pageRef;
        try {
            pageRef = siteStoreFolder.createPageRef(uid, page, !forceUid);
        } catch (DuplicateReferenceNameException e) {
            // The page is deleted first so the failed reference does not leave a page without a
            // reference behind.
            delete(page);
            final String previewId = CreatePreviewIdAction.getPreviewId(context, Store.Type.SITESTORE.getName(), e.getNodeId(), language);
            throw new PageAlreadyInStoreException(previewId);
        }
        setName(pageRef, uid);

        return RenderAction.render(context, pageRef, language);
    }

    /**
     * A language is added when at least one language-dependent form element has a non-empty value
     * in it. E.g. with de and en, a language-dependent title filled only in en marks just en.
     * Values in language-independent fields never count.
     */
    void updateTranslatedLanguages(Page page, FormData formData) {
        this.project.getLanguages().stream()
                .filter(
                        lang -> StreamSupport.stream(formData.getForm().forms().spliterator(), false)
                                .anyMatch(gomFormElement -> !formData.get(lang, gomFormElement.name()).isEmpty() && gomFormElement.usesLanguages())
                )
                .forEach(page::addTranslated);
    }

    private void delete(Page page) throws LockException, ElementDeletedException {
        page.setLock(true);
        page.delete();
    }

    private void setFormData(FormData formData, Page page) throws LockException, ElementDeletedException {
        // The lock is released in finally so a failed save does not leave the page locked.
        page.setLock(true);
        try {
            page.setFormData(formData);
            page.save();
        } finally {
            page.setLock(false);
        }
    }

    /**
     * Resolves the path recursively one segment at a time, creating folders that do not exist.
     * E.g. "/news/sports" drops the leading slash, resolves "news" under node, then "sports" under
     * that. A trailing slash ends with an empty rest that returns the last folder, and an empty
     * path returns node itself.
     */
    private IDProvider getFolder(IDProvider node, String path) throws LockException, ElementDeletedException {
        if (path.isEmpty()) {
            return node;
        }
        if (path.startsWith("/")) {
            return getFolder(node, path.substring(1));
        }
        int delimiter = path.indexOf('/');
        if (delimiter == -1) {
            return getChildFolder(node, path);
        }

        IDProvider child = getChildFolder(node, path.substring(0, delimiter));
        return getFolder(child, path.substring(delimiter + 1));
    }

    /**
     * Returns the first folder child whose uid or master-language display name, depending on
     * isUidPath, equals name. Otherwise a new folder named name is created under the parent, and
     * any parent that is not a PageFolder is treated as a SiteStoreFolder. The new folder's
     * display names are then set to name in all languages.
     */
    private IDProvider getChildFolder(IDProvider parent, String name) throws LockException, ElementDeletedException {
        for (IDProvider child : parent.getChildren(IDProvider.class)) {
            if (child.isFolder()) {
                final boolean matchingChildUidPath = isUidPath && name.equals(child.getUid());
                final boolean matchingChildDisplayName = !isUidPath && name.equals(child.getDisplayName(this.project.getMasterLanguage()));
                if (matchingChildUidPath || matchingChildDisplayName) {
                    return child;
                }
            }
        }
        IDProvider folder;
        if (parent instanceof PageFolder) {
            Utils.checkPermission(context, parent, Utils.Permission.CREATE_PAGE, 8);
            folder = ((PageFolder) parent).createPageFolder(name, true);
        } else {
            Utils.checkPermission(context, parent, Utils.Permission.CREATE_PAGE, 8);
            folder = ((SiteStoreFolder) parent).createPageRefFolder(name, true);
        }
        setName(folder, name);
        return folder;
    }

    private void setName(IDProvider node, String name) throws LockException, ElementDeletedException {
        // Locks around the display-name update and always unlocks in finally, even when save
        // fails.
        node.setLock(true, false);
        try {
            for (Language language : this.project.getLanguages()) {
                node.setDisplayName(language, name);
            }
            node.save();
        } finally {
            node.setLock(false, false);
        }
    }
}
