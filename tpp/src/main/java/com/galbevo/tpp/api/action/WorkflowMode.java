package com.galbevo.tpp.api.action;

/**
 * Decides which element a workflow runs on: the page, or the page's first PageRef.
 */
public enum WorkflowMode {
    /**
     * The mode is also passed on when the status of the affected elements is computed.
     */
    PAGE_DRIVEN,
    PAGE_REF_DRIVEN
}
