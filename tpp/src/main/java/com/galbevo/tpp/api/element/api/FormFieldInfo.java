package com.galbevo.tpp.api.element.api;

import com.galbevo.tpp.api.element.impl.GsonSerializable;

/**
 * Serializes metadata of a FSForms' formField
 */
public interface FormFieldInfo extends GsonSerializable {

    /**
     * Get the Field´s value as String
     * @return concrete representation of value
     */
    String getValue();

    /**
     * Get the Field's name as String
     * @return concrete representation of field name
     */
    String getName();


}
