// Stand-in for the host (not the module): a plain folder (template store, media store, workflows).
package standin;

public class FolderNode extends Node {
    public FolderNode(Proj project, String elementType, String uid) { super(project, elementType, uid, uid); }

    @Override public boolean isFolder() { return true; }
}
