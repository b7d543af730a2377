// Stand-in for the host (not the module): the generation context of a render, with its template context chain.
package standin;

import de.galbevo.firstspirit.access.GenerationContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.template.Context;

import java.util.HashMap;
import java.util.Map;

public final class GenCtx extends Ctx implements GenerationContext {
    /** One level of the template context: its variables (#this is the element rendered there) and its parent. */
    public static final class TplCtx implements Context {
        final Context parent;
        public final Map<String, Object> variables = new HashMap<>();

        public TplCtx(Context parent, Object self) {
            this.parent = parent;
            variables.put("#this", self);
        }

        @Override public Object getDefinedVariableValue(String name) { return variables.get(name); }
        @Override public Context getParentContext() { return parent; }
    }

    final Language language;
    final IDProvider node;
    Context context;
    /** The dataset rendered and the number of page parameters. */
    public IDProvider dataset;
    public int pageParams;

    private GenCtx(Host host, IDProvider node, Language language) {
        super(host);
        this.node = node;
        this.language = language;
    }

    /**
     * The context while rendering the element: the node is the page ref or page being rendered; the outer
     * template context has the page as #this, an inner one the section or body.
     */
    static GenCtx of(Host host, IDProvider element, Language language) {
        IDProvider node = element;
        while (node != null && (node instanceof Section || node instanceof Body)) node = node.getParent();
        if (node == null) node = element;
        GenCtx result = new GenCtx(host, node, language);
        IDProvider page = node instanceof PageRef ? ((PageRef) node).getPage() : node;
        result.context = new TplCtx(null, page);
        if (element != null && element != node && element != page) {
            result.context = new TplCtx(result.context, element);
        }
        return result;
    }

    @Override public Language getLanguage() { return language; }
    @Override public Context getContext() { return context; }
    @Override public PageParams getPageParams() { return () -> pageParams; }
    @Override public IDProvider getDataset() { return dataset; }
    @Override public IDProvider getNode() { return node; }
}
