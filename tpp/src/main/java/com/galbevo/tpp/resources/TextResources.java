package com.galbevo.tpp.resources;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.webedit.WebeditUiAgent;

import java.util.Locale;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Used for reading text from the resources.
 *
 */
public class TextResources {

  /**
   * reads the ressource bundle
   *
   * The bundle is looked up for each caller's locale; ResourceBundle caches it.
   */
  public static ResourceBundle getResourceBundle(
      BaseContext context) {
    final WebeditUiAgent uiAgent = context
        .requestSpecialist(WebeditUiAgent.TYPE);
    // Without a WebEdit UI agent the JVM default locale is used for the lookup.
    if (uiAgent != null) {
      final Locale clientLocale = uiAgent.getDisplayLanguage().getLocale();
      return ResourceBundle.getBundle(
          "com.galbevo.tpp.resources.TPP", clientLocale);
    } else {
      return ResourceBundle.getBundle(
          "com.galbevo.tpp.resources.TPP");
    }
  }

  /**
   * a convenience function to read the title for an exception.
   *
   * @param identifier
   *          the identifier for the exception
   * @param context
   *          the context
   * @return the title for the exception
   */
  @Nullable
  public static String getExceptionTitle(@NotNull final String identifier,
      BaseContext context) {
    try {
      // The key is the fixed prefix followed by the identifier, e.g.
      // "fs-resource.tpp.exception.title.foo" for "foo".
      return getResourceBundle(context).getString(
          "fs-resource.tpp.exception.title." + identifier);
    } catch (Exception unknownIdentifier) {
      // A missing key or any other lookup failure prints a stack trace and yields null, so callers
      // must handle a null title.
      unknownIdentifier.printStackTrace();
      return null;
    }
  }

  /**
   * a convenience function to read the message for an exception.
   *
   * @param identifier
   *          the identifier for the exception
   * @param context
   *          the context
   * @return the message for the exception
   */
  @Nullable
  public static String getExceptionMessage(@NotNull final String identifier,
      BaseContext context) {
    try {
      return getResourceBundle(context).getString(
          "fs-resource.tpp.exception.message." + identifier);
    } catch (Exception unknownIdentifier) {
      // Same handling as for titles: on any failure the message is null.
      unknownIdentifier.printStackTrace();
      return null;
    }
  }
}
