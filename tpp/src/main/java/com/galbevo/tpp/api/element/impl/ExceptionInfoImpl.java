/*
 * Builds the error object that the client receives in place of a result, under the keys exception,
 * title and message.
 */
package com.galbevo.tpp.api.element.impl;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error payload: the exception's type with its localized title and message.
 */
public class ExceptionInfoImpl implements GsonSerializable {

    @SerializedName("exception")
    private final String _exception;

    @SerializedName("title")
    private final String _title;

    @SerializedName("message")
    private final String _message;

    /**
     * Only the exception's fully qualified class name is kept, not its own message or stack trace.
     * Title and message arrive already localized from the caller and may be null.
     */
    public ExceptionInfoImpl(@NotNull Exception exception, @Nullable String localizedTitle, @Nullable String localizedMessage) {
        _exception = exception.getClass().getName();
        _title = localizedTitle;
        _message = localizedMessage;
    }
}
