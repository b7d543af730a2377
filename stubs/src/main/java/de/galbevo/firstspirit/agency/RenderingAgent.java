// Stand-in for the host's API (not the module): the agent that renders elements and template text.
package de.galbevo.firstspirit.agency;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.project.TemplateSet;
import de.galbevo.firstspirit.access.store.IDProvider;

public interface RenderingAgent {

    SpecialistType<RenderingAgent> TYPE = new SpecialistType<>();

    RenderingAgent.Renderer createRenderer(IDProvider element);

    RenderingAgent.Renderer createRenderer(String templateText);

    interface Renderer {

        RenderingAgent.Renderer additionalContext(String name, Object value);

        RenderingAgent.Renderer context(IDProvider element);

        RenderingAgent.Renderer datasetIdentifier(Object identifier);

        RenderingAgent.Renderer language(Language language);

        RenderingAgent.Renderer linkRoot(IDProvider root);

        RenderingAgent.Renderer redirectTemplateLogToDefaultLog();

        String render();

        RenderingAgent.Renderer skipProjectProperties();

        RenderingAgent.Renderer templateSet(TemplateSet templateSet);

        RenderingAgent.Renderer webedit();
    }
}
