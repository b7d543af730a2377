package com.galbevo.tpp.api;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface is used to resolve the preview id and other preview information.
 */
@SuppressWarnings("unused")
public interface PreviewIdResolver {

    /**
     * Resolves preview information for a preview id.
     * @param baseContext  the context to resolve in
     * @param previewId    the preview id as stored by the application
     * @param lang         the language, may be {@code null}
     * @return the resolved preview information
     */
    PreviewIdDescriptor resolve(@NotNull final BaseContext baseContext, @NotNull final String previewId, @Nullable final Language lang);

}
