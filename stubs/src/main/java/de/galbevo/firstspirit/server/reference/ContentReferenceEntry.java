// Stand-in for the host's API (not the module): a reference to a dataset.
package de.galbevo.firstspirit.server.reference;

import de.galbevo.firstspirit.access.ReferenceEntry;
import de.galbevo.or.schema.Entity;

public interface ContentReferenceEntry extends ReferenceEntry {

    Entity getReferencedObject();
}
