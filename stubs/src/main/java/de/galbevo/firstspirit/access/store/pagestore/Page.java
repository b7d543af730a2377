// Stand-in for the host's API (not the module): a page-store page.
package de.galbevo.firstspirit.access.store.pagestore;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;
import de.galbevo.firstspirit.storage.Revision;
import java.util.Date;
import java.util.List;

public interface Page extends DataProvider {

    IDProvider.UidType UID_TYPE = IDProvider.UidType.PAGESTORE;

    void addTranslated(Language language);

    Body getBodyByName(String name);

    List<Revision> getHistory(Date from, Date until, int maxCount, Object filter);

    PageTemplate getTemplate();

    void removeTranslated(Language language);
}
