/*
 * Registers the preview web application with the module system through its annotation. The
 * annotation supplies a web.xml and three bundled resources: the Gson library, limited to versions
 * 2.8.0 through 2.8.999, the tpp/ frontend folder, and a stylesheet. The frontend folder and the
 * stylesheet are both placed at the web root. The class holds no state and does no work of its
 * own.
 */
package com.galbevo.tpp.api;

import com.galbevo.moddev.components.annotations.WebAppComponent;
import com.galbevo.moddev.components.annotations.WebResource;

import de.galbevo.firstspirit.module.WebApp;
import de.galbevo.firstspirit.module.WebEnvironment;
import de.galbevo.firstspirit.module.descriptor.WebAppDescriptor;

/**
 * Keeps track of the static assets that are needed for the Third-Party Preview.
 * 
 * The Gson library is bundled, along with the frontend files and CSS.
 */
@WebAppComponent(name = "FirstSpirit ThirdPartyPreview WebApp",
		displayName = "FirstSpirit ThirdPartyPreview WebApp",
		description = "TPP Web Resources",
        webXml = "web/web.xml",
        webResources = {
        		@WebResource(name = "com.google.code.gson:gson",
						path = "lib/gson-2.8.6.jar",
						version = "2.8.6",
						minVersion = "2.8.0",
						maxVersion = "2.8.999"),
        		@WebResource(name = "com.galbevo.tpp:files",
						path = "tpp/",
						version = "1",
						targetPath = "/"),
        		@WebResource(name = "com.galbevo.tpp:styles.css",
        				path = "files/style.css",
        				version = "1",
        				targetPath = "/")
        		})
public class TppWebApp implements WebApp {

	// Each lifecycle callback is empty, so init, WAR creation, install, update and uninstall add
	// nothing beyond what the platform does with the annotated resources.
	@Override
	public void init(WebAppDescriptor webAppDescriptor, WebEnvironment webEnvironment) {
	}
	
	@Override
	public void createWar() {
	}
	
	@Override
	public void installed() {
	}
	
	@Override
	public void uninstalling() {
	}
	
	@Override
	public void updated(String oldVersion) {
	}
	

}
