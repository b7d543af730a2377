// Stand-in for the host's API (not the module): an iterable list of elements.
package de.galbevo.common.util;

import java.util.List;

public interface Listable<T> extends Iterable<T> {
    T getFirst();

    List<T> toList();
}
