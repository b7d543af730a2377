/*
 * Serializes any payload to JSON inside an envelope holding an error flag and the payload itself;
 * the flag is true only when the payload is an ExceptionInfoImpl.
 */
package com.galbevo.tpp.api;

import com.galbevo.tpp.api.element.impl.ExceptionInfoImpl;
import com.galbevo.tpp.api.element.impl.GsonSerializable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class implements a gson serializeable wrapper, that gets serialized to JSON
 *
 */
class WrappedSerializeable implements GsonSerializable {

  @SerializedName("error")
  private final boolean _error;

  @SerializedName("object")
  private final Object _object;

  private WrappedSerializeable(boolean error, @Nullable Object object) {
    _error = error;
    _object = object;
  }

  @NotNull
  static String toJson(@Nullable Object payload) {
    // Longs are written as strings and nulls are kept, so a null payload gives error false and
    // object null rather than dropping the field.
    final Gson gson = new GsonBuilder().setLongSerializationPolicy(LongSerializationPolicy.STRING).serializeNulls().create();
    return gson.toJson(new WrappedSerializeable(payload instanceof ExceptionInfoImpl, payload));
  }
}
