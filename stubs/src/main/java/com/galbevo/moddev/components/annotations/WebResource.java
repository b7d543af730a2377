// Stand-in for the host's API (not the module): a resource of a web app component.
package com.galbevo.moddev.components.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WebResource {
    String name();

    String path();

    String version();

    String minVersion() default "";

    String maxVersion() default "";

    String targetPath() default "";
}
