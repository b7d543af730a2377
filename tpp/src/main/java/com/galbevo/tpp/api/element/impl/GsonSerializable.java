package com.galbevo.tpp.api.element.impl;

/**
 * Marks the classes that are serialized to JSON for the client.
 */
public interface GsonSerializable {
}
