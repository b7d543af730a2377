// Stand-in for the host's API (not the module): a section template.
package de.galbevo.firstspirit.access.store.templatestore;

import de.galbevo.firstspirit.access.store.IDProvider;

public interface SectionTemplate extends Template {

    IDProvider.UidType UID_TYPE = IDProvider.UidType.TEMPLATESTORE;
}
