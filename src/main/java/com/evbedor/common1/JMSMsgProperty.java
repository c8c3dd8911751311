/*
 * Holds one name and value string pair, fixed by the constructor and only read afterwards through
 * its getters.
 */
package com.evbedor.common1;

public class JMSMsgProperty {
    private String propertyName, propertyValue;
    public JMSMsgProperty(String pName, String pValue) {
        propertyName = pName;
        propertyValue = pValue;
    }
    public String getName() {
        return propertyName;
    }
    public String getValue() {
        return propertyValue;
    }
}
