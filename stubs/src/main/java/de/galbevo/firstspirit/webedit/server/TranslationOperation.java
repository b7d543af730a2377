// Stand-in for the host's API (not the module): translates an element.
package de.galbevo.firstspirit.webedit.server;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.agency.OperationAgent;

public interface TranslationOperation {

    OperationAgent.OperationType<TranslationOperation> TYPE = new OperationAgent.OperationType<>();

    boolean perform();

    void setElement(DataProvider element);

    void setSourceLanguage(Language language);

    void setTargetLanguage(Language language);
}
