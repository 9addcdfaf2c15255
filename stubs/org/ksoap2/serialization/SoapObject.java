// Small replacement for ksoap2's SoapObject: a named element in a namespace holding named properties
// (text values or nested SoapObjects), in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /**
     * Same text form as ksoap2: name{prop=value; prop=value; }.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++)
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        return sb.append('}').toString();
    }
}
