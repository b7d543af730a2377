// Stand-in for the host's API (not the module): crops a picture.
package de.galbevo.firstspirit.webedit.server;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.Resolution;
import de.galbevo.firstspirit.access.store.mediastore.Media;
import de.galbevo.firstspirit.agency.OperationAgent;
import java.util.List;

public interface CropDialogOperation {

    OperationAgent.OperationType<CropDialogOperation> TYPE = new OperationAgent.OperationType<>();

    void perform();

    void setLanguage(Language language);

    void setMedia(Media media);

    void setResolutions(List<Resolution> resolutions);
}
