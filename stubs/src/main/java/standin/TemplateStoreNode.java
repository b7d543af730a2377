// Stand-in for the host (not the module): the template store root with its workflows and schemes folders.
package standin;

import de.galbevo.firstspirit.access.store.templatestore.TemplateStoreRoot;

public final class TemplateStoreNode extends StoreNode implements TemplateStoreRoot {
    public final FolderNode workflows, schemes;

    public TemplateStoreNode(Proj project) {
        super(project, Type.TEMPLATESTORE, "TemplateStoreRoot");
        workflows = add(new FolderNode(project, "WorkflowFolder", "workflows"));
        schemes = add(new FolderNode(project, "SchemeFolder", "schemes"));
    }

    @Override public FolderNode getSchemes() { return schemes; }
    @Override public FolderNode getWorkflows() { return workflows; }
    @Override public boolean isReleaseSupported() { return false; }
}
