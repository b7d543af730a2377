// Stand-in for the host's API (not the module): creates a section through a dialog.
package de.galbevo.firstspirit.webedit.server;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.ElementMovedException;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.agency.OperationAgent;

public interface NewSectionOperation {

    OperationAgent.OperationType<NewSectionOperation> TYPE = new OperationAgent.OperationType<>();

    NewSectionOperation body(Body body);

    NewSectionOperation preselectedLanguage(Language language);

    Section<?> perform() throws LockException, ElementMovedException;
}
