// Stand-in for the host (not the module): the context handed to components (project script and toolbar context).
package standin;

import de.galbevo.firstspirit.access.project.ProjectScriptContext;
import de.galbevo.firstspirit.agency.SpecialistType;
import de.galbevo.firstspirit.client.plugin.toolbar.ToolbarContext;

public class Ctx implements ProjectScriptContext, ToolbarContext {
    final Host host;

    Ctx(Host host) { this.host = host; }

    @Override public boolean is(Env env) { return host.env.contains(env); }

    @SuppressWarnings("unchecked")
    @Override public <S> S requireSpecialist(SpecialistType<S> type) {
        Object agent = host.agents.get(type);
        if (agent == null) throw new IllegalStateException("stand-in: this agent is not offered");
        return (S) agent;
    }

    @SuppressWarnings("unchecked")
    @Override public <S> S requestSpecialist(SpecialistType<S> type) { return (S) host.agents.get(type); }

    @Override public void logDebug(String message) { host.log.println("[debug] " + message); }
    @Override public void logInfo(String message) { host.log.println("[info] " + message); }
    @Override public void logWarning(String message) { host.log.println("[warning] " + message); }
    @Override public void logError(String message) { host.log.println("[error] " + message); }
    @Override public void logError(String message, Throwable throwable) { host.log.println("[error] " + message + " - " + throwable); }
    @Override public Proj getProject() { return host.project; }
}
