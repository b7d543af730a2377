// Stand-in for the host (not the module): copying store elements, behind AccessUtil.copyStoreElement.
package standin;

import de.galbevo.firstspirit.access.store.IDProvider;

public final class Copies {
    private Copies() { }

    /** Copies a section (name, display names, form data) and appends the copy to the target. */
    public static IDProvider copy(IDProvider source, IDProvider target) {
        if (!(source instanceof SectionNode)) throw new UnsupportedOperationException("stand-in: only sections are copied, not " + source);
        SectionNode section = (SectionNode) source;
        SectionNode copy = new SectionNode(section.project, section.name, section.template);
        copy.displayNames.putAll(section.displayNames);
        copy.data = section.data.copy();
        copy.data.owner = copy;
        return ((Node) target).add(copy);
    }
}
