// Stand-in for the host (not the module): a reference between two elements (type 2 = page ref to page).
package standin;

import de.galbevo.firstspirit.access.ReferenceEntry;
import de.galbevo.firstspirit.access.store.IDProvider;

/** Outgoing: target is the referenced element. Incoming: target is the referring element. */
class Ref implements ReferenceEntry {
    final Node target;
    final int type;

    Ref(Node target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override public IDProvider getReferencedElement() { return target; }
    @Override public boolean isType(int type) { return this.type == type; }
}
