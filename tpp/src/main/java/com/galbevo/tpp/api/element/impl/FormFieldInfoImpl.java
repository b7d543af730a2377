package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.action.nestedcomponent.FieldComponentType;
import com.galbevo.tpp.api.element.api.FormFieldInfo;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides metadata of a form field of a given {@link FieldComponentType}
 */
public class FormFieldInfoImpl implements FormFieldInfo {

    /**
     * The serialized names are what clients read; renaming them changes the JSON output.
     */
    @SerializedName("value")
    private final String _value;
    @SerializedName("name")
    private final String _name;
    @SerializedName("type")
    private final String _type;
    @SerializedName("rerender")
    private final boolean _rerender;

    /**
     * FormFieldInfo wants to know the formfield´s name, type, value, and its rerender attribute
     */
    public FormFieldInfoImpl(@NotNull String name, @NotNull FieldComponentType type, @Nullable String value, boolean rerender) {
        _name = name;
        // Stored as the enum constant name, e.g. the string form of the FieldComponentType.
        _type = type.name();
        // May be null when the field has no value.
        _value = value;
        _rerender = rerender;
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public boolean isRerender() {
        return _rerender;
    }
}
