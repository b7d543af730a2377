// Stand-in for the host's API (not the module): the inline form dialog.
package de.galbevo.cxt.cc.plugin.form;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.client.EditorNode;
import de.galbevo.firstspirit.forms.FormData;

import java.awt.Rectangle;
import java.util.Optional;

public interface ShowInlineFormOperation {
    OperationAgent.OperationType<ShowInlineFormOperation> TYPE = new OperationAgent.OperationType<>();

    void language(Language language);

    void displayLanguage(Language language);

    void dataProvider(DataProvider dataProvider);

    void editorNode(EditorNode editorNode);

    void bounds(Rectangle bounds);

    Optional<FormData> perform();
}
