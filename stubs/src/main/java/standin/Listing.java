// Stand-in for the host (not the module): a list of child elements.
package standin;

import de.galbevo.common.util.Listable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class Listing<T> implements Listable<T> {
    private final List<T> items;

    Listing(List<T> items) { this.items = items; }

    @Override public T getFirst() { return items.isEmpty() ? null : items.get(0); }
    @Override public List<T> toList() { return new ArrayList<>(items); }
    @Override public Iterator<T> iterator() { return toList().iterator(); }
}
