// Stand-in for the host (not the module): the operation agent, giving a fresh UI operation per request.
package standin;

import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.ui.operations.RequestOperation;
import de.galbevo.firstspirit.ui.operations.ShowFormDialogOperation;
import de.galbevo.firstspirit.webedit.server.ClientScriptOperation;
import de.galbevo.firstspirit.webedit.server.NewSectionOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class Operations implements OperationAgent {
    private final Map<OperationType<?>, Supplier<?>> operations = new HashMap<>();

    Operations(Host host) {
        offer(RequestOperation.TYPE, () -> new RequestOp(host));
        offer(ShowFormDialogOperation.TYPE, () -> new FormDialogOp(host));
        offer(NewSectionOperation.TYPE, () -> new NewSectionOp(host));
        offer(de.galbevo.cxt.cc.plugin.form.ShowInlineFormOperation.TYPE, () -> new InlineFormOp(host));
        offer(ClientScriptOperation.TYPE, () -> (script, wait) -> {
            host.scripts.add(script);
            return null;
        });
        EditOps.offer(this, host);
    }

    /** Offers an operation (or replaces it); null withdraws it. */
    public <T> void offer(OperationType<T> type, Supplier<? extends T> maker) {
        if (maker == null) operations.remove(type);
        else operations.put(type, maker);
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T getOperation(OperationType<T> type) {
        Supplier<?> maker = operations.get(type);
        return maker == null ? null : (T) maker.get();
    }
}
