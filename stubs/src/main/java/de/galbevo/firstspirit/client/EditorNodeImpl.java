// Stand-in for the host's API (not the module): form node given by a path of names.
package de.galbevo.firstspirit.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EditorNodeImpl implements EditorNode {

    private final List<Serializable> path;

    private EditorNodeImpl(List<Serializable> path) {
        this.path = Collections.unmodifiableList(path);
    }

    public static EditorNode on(String name) {
        List<Serializable> path = new ArrayList<>();
        path.add(name);
        return new EditorNodeImpl(path);
    }

    public static EditorNode from(List<Serializable> path) {
        return new EditorNodeImpl(new ArrayList<>(path));
    }

    public List<Serializable> path() {
        return path;
    }
}
