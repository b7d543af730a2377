/*
 * Records a node path for editors: a base element plus the field names and card ids passed on the
 * way. Setting a new base, as build does on reaching an index record, clears the segments, so the
 * path stays relative to that base.
 */
package com.galbevo.tpp.api.action.nestedcomponent;

import de.galbevo.firstspirit.access.store.pagestore.DataProvider;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class EditorNodePath {

    DataProvider baseElement;
    List<Serializable> path;

    EditorNodePath(DataProvider baseElement) {
        this.baseElement = baseElement;
        this.path = new LinkedList<>();
    }

    public void setBaseElement(DataProvider baseElement) {
        this.baseElement = baseElement;
        path.clear();
    }

    public DataProvider getBaseElement() {
        return baseElement;
    }

    public void add(Serializable component) {
        path.add(component);
    }

    public List<Serializable> getPath() {
        return path;
    }
}
