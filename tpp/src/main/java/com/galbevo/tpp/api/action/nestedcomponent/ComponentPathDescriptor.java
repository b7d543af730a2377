/*
 * Walks a component path, a list of form field names and numeric indices, through an element's
 * form data and reports what it ends on. A name segment reads that field's value and finds its
 * editor. An index segment picks an entry of the value last read, switching the descriptor, and
 * with it the form data later names resolve against, to a catalog card or an index record's
 * dataset. A negative index ends on the value itself. Callers check isInvalid before reading
 * getEditor or subclass data.
 */
package com.galbevo.tpp.api.action.nestedcomponent;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import de.galbevo.firstspirit.client.access.editor.lists.Index;
import de.galbevo.firstspirit.client.plugin.dataaccess.DataAccessSession;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.forms.NoSuchFormFieldException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

class ComponentPathDescriptor {
    private final FormData formData;
    private boolean validPath;
    @Nullable
    protected GomFormElement editor;

    /**
     * Same as the five-argument build, but records no editor node path.
     */
    static ComponentPathDescriptor build(final BaseContext context, final DataProvider element, final List<String> componentPath, final Language language) {
        return build(context, element, componentPath, language, null);
    }

    static ComponentPathDescriptor build(final BaseContext context, final DataProvider element, List<String> componentPath, final Language language, EditorNodePath editorNodePath) {
        ComponentPathDescriptor result = new ComponentPathDescriptor(element.getFormData());
        // Marking the starting descriptor invalid makes an empty path come back invalid. Every
        // failure below also marks whichever descriptor is current before returning.
        result.markPathAsInvalid();
        if (componentPath.isEmpty()) {
            return result;
        }
        Object next = null;
        GomFormElement editor = null;
        // Check if last element in path is numeric
        // If not, append -1 so the component itself is described
        if (!isNumeric(componentPath.get(componentPath.size() - 1))) {
            componentPath = new ArrayList<>(componentPath); // copy componentPath to prevent modification of the original list
            // For example, ["sections", "2", "title"] becomes ["sections", "2", "title", "-1"].
            // "sections" reads the catalog and its editor, "2" switches to the third card's item,
            // "title" reads that field from the card, and "-1" wraps the title value with its
            // editor.
            componentPath.add("-1");
        }
        // next holds the value read by the last name segment. Index segments never change next, so
        // each index applies to the value of the name before it.
        for (String pathSegment : componentPath) {
            if (isNumeric(pathSegment)) {
                int currentIndex = Integer.parseInt(pathSegment);
                try {
                    // A Collection value at a negative index becomes an
                    // IncompleteComponentPathDescriptor. Any other value, including null, becomes
                    // a GenericComponentPathDescriptor.
                    if (currentIndex < 0 && next instanceof Collection<?>) {
                        result = new IncompleteComponentPathDescriptor(editor, next);
                    } else if (currentIndex < 0) {
                        result = new GenericComponentPathDescriptor(editor, next);
                    } else {
                        if (next != null) {
                            if (next instanceof Catalog) {
                                // Cards are taken by position. Index 5 in a catalog of two cards
                                // throws an ArrayIndexOutOfBoundsException, and the catch below
                                // turns that into an invalid path.
                                final Object component = ((Catalog)next).toArray()[currentIndex];
                                result = new CatalogCardComponentPathDescriptor((Catalog.Card)component, editor, (Catalog)next);
                                if (editorNodePath != null) {
                                    // The node path records the card's id, not its position.
                                    editorNodePath.add(((Catalog.Card) component).getId().toString());
                                }
                            } else if (next instanceof Index) {
                                Index index = (Index)next;
                                // A record only carries an identifier, so its dataset is loaded
                                // through a session. The dataset's form data becomes the
                                // descriptor's, so later names resolve inside that dataset.
                                DataAccessSession<Dataset> dataAccessSession = index.createSession(context);
                                Index.Record record = (Index.Record)index.toArray()[currentIndex];
                                Dataset dataset = dataAccessSession.getData(record.getIdentifier());
                                result = new IndexRecordComponentPathDescriptor(index, record, editor, dataset.getFormData());
                                if (editorNodePath != null) {
                                    // The dataset becomes the node path's new base, which clears
                                    // the segments recorded so far.
                                    editorNodePath.setBaseElement(dataset);
                                }
                            } else {
                                // a value that is neither catalog nor index has no entries
                                result.markPathAsInvalid();
                                return result;
                            }
                        } else {
                            // numeric segment without a preceding component
                            result.markPathAsInvalid();
                            // stop parsing field, we cannot translate rest of path
                            return result;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    result.markPathAsInvalid();
                    return result;
                }
            } else {
                // path is a name
                try {
                    // An unknown field name makes the whole path invalid.
                    next = result.getFormData().get(language, pathSegment).get();
                } catch (NoSuchFormFieldException e) {
                    result.markPathAsInvalid();
                    return result;
                }
                // The editor may be null, which isInvalid reports as a missing editor.
                editor = result.getFormData().getForm().findEditor(pathSegment);
                if (editorNodePath != null) {
                    editorNodePath.add(pathSegment);
                }
            }
        }
        return result;
    }

    /**
     * Accepts a sign or digit followed only by digits, so "-1" and "3" count as indices, while
     * "title" counts as a field name.
     */
    private static boolean isNumeric(String current) {
        return current.substring(1).chars().allMatch(Character::isDigit) && (current.charAt(0) == '-' || Character.isDigit(current.charAt(0)));
    }

    ComponentPathDescriptor(final FormData formData) {
        this.formData = formData;
        this.editor = null;
        validPath = true;
    }

    public FormData getFormData() {
        return formData;
    }

    public boolean isInvalid() {
        return !validPath || editor == null;
    }

    /**
     * Only meaningful when isInvalid is true; a valid descriptor throws IllegalStateException.
     */
    public String getValidationMessage() {
        if (!validPath) {
            return "Action was given invalid path";
        } else if (editor == null) {
            return "No editor was found for path";
        }
        throw new IllegalStateException("path is valid");
    }

    private void markPathAsInvalid() {
        this.validPath = false;
    }

    public Optional<GomFormElement> getEditor() {
        return Optional.ofNullable(editor);
    }

    @SuppressWarnings("WeakerAccess")
    public GomFormElement getEditorNonNull() {
        if (editor == null) throw new IllegalStateException("No editor was found for path");
        return editor;
    }
}
