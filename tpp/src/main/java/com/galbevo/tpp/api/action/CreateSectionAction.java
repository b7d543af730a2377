package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.TppLogger;

import de.galbevo.firstspirit.access.AccessSecurityException;
import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.ElementMovedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.templatestore.SectionTemplate;
import de.galbevo.firstspirit.access.store.templatestore.Template;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.agency.StoreElementAgent;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.webedit.server.NewSectionOperation;

import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action to create sections for page or page body and append it to the end
 *
 */
public class CreateSectionAction {

    /**
     * Defines the position where a section is placed in relation to the sibling's section.
     */
    public enum ChildPosition {
        FIRST, LAST, BEFORE, AFTER, INDEX
    }

    @NotNull
    private final BaseContext _context;
    @NotNull
    private final Project _project;
    @Nullable
    private String _templateUid;
    @Nullable
    private String _sectionName;
    @Nullable
    private Integer _positionIndex;

    @Nullable
    private IDProvider _parent;
    @Nullable
    private IDProvider _sibling;
    @Nullable
    private ChildPosition _position;
    @NotNull
    private Language _language;
    @Nullable
    private String _body;

    /**
     * Start point for creating a new section. At least a context is required.
     *
     * @param context Context
     * @return CreateSectionAction
     */
    public static CreateSectionAction create(@NotNull final BaseContext context) {
        return new CreateSectionAction(context);
    }

    private CreateSectionAction(@NotNull final BaseContext context) {
        _context = context;
        // The project is resolved once here, so language lookups and the default master language
        // always refer to the context's project.
        _project = Utils.getProject(_context);
        // Defaults to the master language until one of the language setters replaces it.
        _language = _project.getMasterLanguage();
    }

    /**
     * Add the page or section body where to add the section to.
     * <p/>
     * <b>sibling</b> set, it's derived from sibling's parent. Otherwise setting parent is mandatory.
     *
     * @param parent {@link PageRef} or {@link Page} or {@link Body}. Where to add the section.
     * @return Current action
     */
    public CreateSectionAction parent(@NotNull final IDProvider parent) {
        // sanitize site store element
        if (parent instanceof PageRef) {
            // A site store reference is reduced to its page, so later steps only ever see a Page.
            _parent = ((PageRef) parent).getPage();
        } else if (parent instanceof Page) {
            _parent = parent;
        } else if (parent instanceof Body) {
            // body set, derived name string from this object
            _parent = parent.getParent();
            // The body name is remembered and the parent moves up to the body's page, so getBody()
            // can look the body up again by name.
            _body = parent.getName();
        } else {
            // Any other element type, a Section included, is rejected immediately rather than at
            // perform().
            throw new IllegalArgumentException("The parent needs to be a PageRef, Page or Body Object. Parent is '"
                    + parent.getElementType() + "'.");
        }
        return this;
    }

    /**
     * Add the section where to add a sibling to. If set a parent could be left empty
     *
     * @param sibling {@link Section} or {@code null} to append to the body.
     * @return Current action
     */
    public CreateSectionAction sibling(@Nullable final IDProvider sibling) {
        _sibling = sibling;
        if (_sibling != null) {
            // body set, derived from sibling's parent
            _body = _sibling.getParent().getName();
        }
        return this;
    }

    /**
     * Place the child at the position in reference to the child section.
     * <p/>
     * Default is {@link CreateSectionAction.ChildPosition#LAST}, or {@link CreateSectionAction.ChildPosition#AFTER} if a sibling is set
     * <ul>
     * <li>{@code first} - Place as first element of the page</li>
     * <li>{@code last} - Place as last element of the page</li>
     * <li>{@code before} - before the section</li>
     * <li>{@code after} - behind the section</li>
     * <li>{@code index} - at specific index. Set positionIndex to specify this index</li>
     * </ul>

     * @param position String Parameter as one in the list above
     * @return Current action
     */
    public CreateSectionAction position(@Nullable final String position) {
        if (position != null) {
            // The match ignores case, so "after" and "AFTER" both work; an unknown name throws
            // IllegalArgumentException from valueOf. Null keeps the earlier value.
            _position = ChildPosition.valueOf(position.toUpperCase(Locale.ROOT));
        }
        return this;
    }

    /**
     * Add the position index of the new child just only if the {@link ChildPosition} is set to {@literal index}. Otherwise it's skipped.
     *
     * @param positionIndex String Index
     * @return Current action
     */
    public CreateSectionAction positionIndex(@Nullable final String positionIndex) {
        if (positionIndex != null) {
            // A non-numeric string throws NumberFormatException here, not at perform().
            _positionIndex = Integer.parseInt(positionIndex);
        }
        return this;
    }

    /**
     * Add the page body where to add the section to.
     * <p/>
     * <b>sibling</b> set, use sibling to get the body.
     *
     * @param body Body name
     * @return Current action
     */
    public CreateSectionAction body(@Nullable final String body) {
        if (body != null) {
            // Null is ignored, so a name derived earlier from a Body parent or a sibling is kept.
            _body = body;
        }
        return this;
    }

    /**
     * Uid of the section template to add to the page or page body.
     * <p/>
     * If not set, create section without template. in this case uses the design dialog for section to choose template.
     *
     * @param templateUid Template uid
     * @return Current action
     */
    public CreateSectionAction template(@Nullable final String templateUid) {
        _templateUid = templateUid;
        return this;
    }

    /**
     * Set section's name (only used when a template is set; defaults to the template uid).
     *
     * @param sectionName string
     * @return Current action
     */
    public CreateSectionAction sectionName(@Nullable final String sectionName) {
        _sectionName = sectionName;
        return this;
    }

    /**
     * Needed to edit content of the new section. Simply the returned html should match the current language
     * Set the language by abbreviation.
     *
     * @param languageAbbreviation {@link Language} Language abbreviation (e.g. en_US, en, de)
     * @return Current action
     */
    public CreateSectionAction language(@NotNull final String languageAbbreviation) {
        Utils.checkParameter(languageAbbreviation, "language");
        for (final Language language : _project.getLanguages()) {
            // The abbreviation must match a project language ignoring case; the first match wins.
            if (languageAbbreviation.equalsIgnoreCase(language.getAbbreviation())) {
                _language = language;
                return this;
            }
        }
        // Reached only when no project language matches; the previous language stays unchanged.
        throw new IllegalArgumentException("invalid language abbreviation: '" + languageAbbreviation + '\'');
    }

    /**
     * Needed to edit content of the new section. Simply the returned html should match the current language
     * Set the language as object of {@link Language}.
     *
     * @param language {@link Language} of already found language
     * @return Current action
     */
    public CreateSectionAction language(@NotNull final Language language) {
        _language = language;
        return this;
    }

    /**
     * Creates the section and opens the dialog to collect the user content for the new section. If the original html of the new created section is available, it
     * get's returned.
     *
     * @return HTML String or {@code null}
     * @throws LockException           Lock failed
     * @throws ElementDeletedException Element is deleted
     * @throws ElementMovedException   Element is moved
     */
    @Nullable
    public String perform() throws LockException, ElementDeletedException, ElementMovedException, AccessSecurityException {
        // check parameter
        validateParameter();
        // The permission is checked on the resolved page before anything is created, so a denied
        // request changes nothing.
        Utils.checkPermission(_context, getPage(), Utils.Permission.CREATE_SECTION, 4);
        // create section with or w/o template
        final Section<?> section;
        if (_templateUid != null) {
            section = createSection(_templateUid);
        } else {
            section = createSection();
        }
        // render the new section
        if (section != null) {
            // Rendering uses the selected language, so the returned HTML matches the language the
            // content was edited in.
            return RenderAction.render(_context, section, _language);
        }
        return null;
    }

    @Nullable
    private Section<?> createSection() throws LockException, ElementMovedException {
        // create section store element
        final OperationAgent operationAgent = _context.requireSpecialist(OperationAgent.TYPE);
        // Without a template the dialog itself lets the user pick the template; a null result
        // means the user cancelled.
        final NewSectionOperation operation = operationAgent.getOperation(NewSectionOperation.TYPE);
        final Section<?> newSection = operation
                .body(getBody())
                .preselectedLanguage(_language)
                .perform();
        if (newSection != null) {
            // The new section is only moved when the dialog returned one; a cancelled dialog
            // leaves nothing to move.
            moveSection(getBody(), newSection);
        }
        return newSection;
    }

    @Nullable
    private Section<?> createSection(final String templateUid) throws LockException, ElementDeletedException, ElementMovedException {
        // get page body, where to add the section
        final Page page = getPage();
        final Body body = getBody();
        // get section template to create the section from
        final StoreElementAgent storeElementAgent = _context.requireSpecialist(StoreElementAgent.TYPE);
        final SectionTemplate template = storeElementAgent.loadStoreElement(templateUid, SectionTemplate.UID_TYPE, false);
        if (template == null) {
            TppLogger.logWarning(_context, "template '" + templateUid + "' not found, aborting.");
            // A missing template is logged and yields null, so perform() also returns null rather
            // than throwing.
            return null;
        }
        // The page stays locked while the section is created, filled and possibly deleted again;
        // the finally block always releases it.
        page.setLock(true);
        try {

            // create new section from template and move
            final Section<?> section = addSection(body, template);

            // get section user content/form data from the user
            final FormData formData = Utils.createFormData(_context, template, section, _project.getLanguages(), _language);
            if (formData == null) {
                // user abort
                section.setLock(true);
                section.delete();
                TppLogger.logDebug(_context, "user cancelled, aborting.");
                return null;
            }

            // set form data
            section.setFormData(formData);
            // Form data is only persisted after the user confirmed the dialog.
            section.save();

            return section;
        } finally {
            page.setLock(false);
        }
    }

    private void validateParameter() {
        // check parameters
        if (ChildPosition.INDEX == _position && _positionIndex == null) {
            throw new IllegalArgumentException("position with value " + ChildPosition.INDEX + " but no positionIndex is given.");
        }
        if (_parent == null && _sibling == null) {
            throw new IllegalArgumentException("Neither a page as parent nor a section as sibling was given by template");
        }
        if (_sibling != null && !(_sibling instanceof Section)) {
            throw new IllegalArgumentException("Sibling has to be a Section.");
        }
        if (_sibling == null && _body == null) {
            // With neither sibling nor body name this call fails on the null value, so the page
            // check below is only reached if it does not throw.
            Utils.checkParameter(null, "body");
            if (!(_parent instanceof Page)) {
                throw new IllegalArgumentException("Parent has to be a page.");
            }
        }
    }

    @NotNull
    private Page getPage() {
        if (_sibling != null) {
            // If body is derived from sibling we have to identify parent.
            return (Page) Objects.requireNonNull(_sibling.getParent().getParent(), "invalid node structure");
        } else {
            return Objects.requireNonNull((Page)_parent, "missing parameter 'page'");
        }
    }

    @NotNull
    private Body getBody() {
        if (_sibling != null) {
            // Any sibling check happens in validateParameter(); here the sibling's direct parent
            // is taken as the body.
            return (Body) _sibling.getParent();
        } else if (_body != null) {
            final Page page = getPage();
            // An unknown body name fails with NullPointerException naming the body.
            return Objects.requireNonNull(page.getBodyByName(_body), "invalid body name '" + _body + '\'');
        } else {
            throw new IllegalArgumentException("missing body name");
        }
    }

    private Section<?> addSection(@NotNull final Body body, @NotNull final Template template) throws LockException, ElementDeletedException, ElementMovedException {
        // section name defaults to the template uid
        final String sectionName = _sectionName != null
                ? _sectionName
                : template.getUid();
        // create new section in memory
        final Section<?> section = body.createSection(sectionName, template);
        return moveSection(body, section);
    }

    private Section<?> moveSection(@NotNull final Body body, @NotNull final Section<?> section) throws LockException, ElementMovedException {
        // we need to calculate the position and move the created section.
        final int last = body.getChildCount();
        final int index;
        if (_sibling != null) {
            // Example: with a sibling at index 2, BEFORE inserts at 2 and AFTER at 3; FIRST and
            // LAST ignore the sibling.
            int siblingIndex = body.getChildIndex(_sibling);
            if (_position != null) {
                switch (_position) {
                    case FIRST:
                        index = 0;
                        break;
                    case LAST:
                        index = last;
                        break;
                    case INDEX:
                        // INDEX without an index becomes -1; validateParameter() rejects that case
                        // before perform() gets here.
                        index = (_positionIndex == null ? -1 : _positionIndex);
                        break;
                    case BEFORE:
                        index = siblingIndex;
                        break;
                    default:
                        // Covers AFTER, the only value left once FIRST, LAST, INDEX and BEFORE are
                        // handled.
                        index = siblingIndex + 1;
                        break;
                }
            } else {
                // sibling set but no position. Expect position = AFTER
                index = siblingIndex + 1;
            }
        } else {
            // no sibling: position within the body, at the end by default.
            if (_position != null) {
                switch (_position) {
                    case FIRST:
                        index = 0;
                        break;
                    case LAST:
                        index = last;
                        break;
                    case INDEX:
                        index = (_positionIndex == null ? -1 : _positionIndex);
                        break;
                    default:
                        // Without a sibling, BEFORE and AFTER have no reference and fall back to
                        // appending at the end.
                        index = last;
                        break;
                }
            } else {
                index = last;
            }
        }
        body.moveChild(section, index);
        // Runs after every move, so the moved section is handed on for an update in both creation
        // paths.
        CaaSUtil.ensureUpdate(section);
        return section;
    }
}
