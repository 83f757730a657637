/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (ksoap2 is served by no registry here).
 * A named element in a namespace with ordered properties (name -> value); a value is a String or a nested SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<String>();
    private final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(name).append("{");
        for (int i = 0; i < propertyValues.size(); i++) {
            builder.append(propertyNames.get(i)).append("=").append(propertyValues.get(i)).append("; ");
        }
        return builder.append("}").toString();
    }
}
