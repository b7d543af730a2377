package com.galbevo.tpp.api.element.api;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes Metadata of a Page/IdProvider
 */
public interface PageInfo extends IdProviderInfo {

    /**
     * Returns the preview ids of the PageRefs referencing this page
     */
    @NotNull
    List<String> getPageRefs();


}
