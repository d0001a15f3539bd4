package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A small working replacement for ksoap2's SoapObject (not the library): an element with a namespace,
 * a name and ordered child properties. A parsed text child is its text as a String; a parsed element
 * child with element children is a SoapObject.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }
}
