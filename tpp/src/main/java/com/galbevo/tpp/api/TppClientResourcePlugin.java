/*
 * Supplies browser resources for the web editor: the receiver script is listed unconditionally,
 * while the stylesheet is added only if the project for the setUp context has a preview URL. setUp
 * must run before getStylesheetUrls, since the flag read there is computed in setUp.
 */
package com.galbevo.tpp.api;

import com.galbevo.moddev.components.annotations.PublicComponent;
import com.galbevo.tpp.api.action.Utils;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.webedit.plugin.ClientResourcePlugin;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Injects the fs-tpp-receiver.js-Resource.
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@PublicComponent(name = "TppClientResourcePlugin")
public class TppClientResourcePlugin implements ClientResourcePlugin {

  private boolean _tppContext;

  @Override
  public void setUp(@NotNull BaseContext context) {
    // Reset first so a repeated setUp for a project without a preview URL does not keep an earlier
    // true.
    _tppContext = false;
    Project project = Utils.getProject(context);
    if (project.getWebeditPreviewUrl() != null) {
      _tppContext = true;
    }
  }

  @Override
  public void tearDown() {

  }

  @Override
  public List<String> getScriptUrls() {
    return Collections.singletonList("fs-tpp-receiver.js");
  }

  @Override
  public List<String> getStylesheetUrls() {
    if (_tppContext) {
      return Collections.singletonList("style.css");
    } else {
      return Collections.emptyList();
    }
  }
}
