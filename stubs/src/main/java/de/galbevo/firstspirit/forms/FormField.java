// Stand-in for the host's API (not the module): one value of a form.
package de.galbevo.firstspirit.forms;

public interface FormField {

    Object get();

    String getName();

    Class<?> getType();

    boolean isEmpty();

    void set(Object value);
}
