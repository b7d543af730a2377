// Stand-in for the host (not the module): a medium (picture or file) of the media store.
package standin;

import de.galbevo.firstspirit.access.store.mediastore.Media;

public final class MediaNode extends Node implements Media {
    /** File extension, e.g. "png". */
    public final String extension;

    public MediaNode(Proj project, String uid, String extension) {
        super(project, "Media", uid, uid);
        this.extension = extension;
    }
}
