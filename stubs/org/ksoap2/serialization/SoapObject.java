/*
 * Replacement of outside code (the ksoap2 SOAP client): a complex SOAP value. As a request it is
 * the operation element with its parameters; as an answer it is an element with child elements,
 * each child one property (SoapPrimitive for text, SoapObject for elements, null for nil).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    /** The type name of an element read from an answer: untyped elements are "anyType". */
    static final String ANY_TYPE = "anyType";

    protected String namespace;
    protected String name;

    private final List<String> propertyNames = new ArrayList<String>();
    private final List<String> propertyNamespaces = new ArrayList<String>();
    private final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /** Adds a property (a request parameter), written in the order added. */
    public SoapObject addProperty(String name, Object value) {
        return addProperty(null, name, value);
    }

    SoapObject addProperty(String namespace, String name, Object value) {
        propertyNamespaces.add(namespace);
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    /** The value at index (null for a nil element). */
    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /**
     * The value of the first property with this name (null for a nil element). A name that is
     * not there throws RuntimeException.
     */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    String getPropertyNamespace(int index) {
        return propertyNamespaces.get(index);
    }

    /** name{prop=value; prop2=value2; }, e.g. "anyType{}" for an empty element. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        sb.append('}');
        return sb.toString();
    }
}
