// Stand-in for the host (not the module): one running host with its project, agents, dialogs and template functions.
package standin;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.ServicesBroker;
import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.agency.FormsAgent;
import de.galbevo.firstspirit.agency.LanguageAgent;
import de.galbevo.firstspirit.agency.ModuleAdminAgent;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.agency.RenderingAgent;
import de.galbevo.firstspirit.agency.SpecialistType;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.agency.StoreElementAgent;
import de.galbevo.firstspirit.agency.TaskAgent;
import de.galbevo.firstspirit.agency.UserAgent;
import de.galbevo.firstspirit.client.bookmark.BookmarkAgent;
import de.galbevo.firstspirit.common.GidAgent;
import de.galbevo.firstspirit.webedit.WebeditUiAgent;
import de.galbevo.firstspirit.workflow.WorkflowAgent;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Host {
    public final Proj project;
    /** Dialog answers are read from here; dialog prompts go to out; log lines to log. */
    final BufferedReader in;
    final PrintStream out;
    public PrintStream log = System.err;
    /** Every script sent through ClientScriptOperation, in order. */
    public final List<String> scripts = new ArrayList<>();
    /** Template functions by name, e.g. "previewId" → the module's Preview-ID-Function. */
    public final Map<String, Executable> functions = new HashMap<>();
    /** The web edit UI's display language. */
    public Language displayLanguage;
    /** Environments the contexts report through is(Env); WEBEDIT by default. */
    public final Set<BaseContext.Env> env = EnumSet.of(BaseContext.Env.WEBEDIT);
    final Map<SpecialistType<?>, Object> agents = new HashMap<>();
    public final Operations operations;
    public final Dialogs dialogs;
    /** Project app usages and services (content service). */
    public final Caas caas;

    public Host(Proj project, BufferedReader in, PrintStream out) {
        this.project = project;
        this.in = in;
        this.out = out;
        this.displayLanguage = project.getMasterLanguage();
        this.dialogs = new Dialogs(this);
        this.operations = new Operations(this);
        Stores stores = new Stores(project);
        offer(LanguageAgent.TYPE, new Languages(project));
        offer(StoreAgent.TYPE, stores);
        offer(StoreElementAgent.TYPE, stores);
        offer(OperationAgent.TYPE, operations);
        offer(RenderingAgent.TYPE, new Rendering(this));
        offer(FormsAgent.TYPE, new Forms(project));
        offer(UserAgent.TYPE, () -> project.user);
        offer(BookmarkAgent.TYPE, new Bookmarks(this));
        offer(WebeditUiAgent.TYPE, () -> displayLanguage);
        Workflows workflows = new Workflows(this);
        offer(WorkflowAgent.TYPE, workflows);
        offer(TaskAgent.TYPE, workflows);
        caas = new Caas(project);
        offer(ModuleAdminAgent.TYPE, caas);
        offer(ServicesBroker.TYPE, caas);
        offer(GidAgent.TYPE, new Gids(project));
    }

    /** Offers an agent (or replaces it); contexts hand it out for its type. */
    public <S> void offer(SpecialistType<S> type, S agent) { agents.put(type, agent); }

    /** Withdraws an agent: requestSpecialist then gives null, requireSpecialist fails. */
    public void withdraw(SpecialistType<?> type) { agents.remove(type); }

    /** A project script context (also a toolbar context), as the host gives to components. */
    public Ctx context() { return new Ctx(this); }

    /** A generation context for rendering the element in the language (null: master). */
    public GenCtx generationContext(IDProvider element, Language language) {
        return GenCtx.of(this, element, language != null ? language : project.getMasterLanguage());
    }
}
