package com.evbedor.PrintService;

import org.w3c.dom.Element;

/**
 * Represents a single property set on each JMS message: a name and a
 * value, read like a Request Header.
 */
public class MessagePropertyConfiguration extends RequestHeaderConfiguration
{
    /**
     * XML tag: value = "MessageProperty"
     */
    public static final String Tag = "MessageProperty";

    /**
     * Creates a new instance of MessagePropertyConfiguration, filled
     * with parameter values from given DOM Element.
     * 
     * @param element DOM element holding the parameters describing 
     * the message property
     *  
     * @return a new instance of MessagePropertyConfiguration
     */
    public static MessagePropertyConfiguration open(Element element)
    {
        MessagePropertyConfiguration returned = new MessagePropertyConfiguration();

        returned.setName(Utilities.getAttributeValue(element, AttributeName, ""));
        returned.setValue(Utilities.getAttributeValue(element, AttributeValue, ""));

        return returned;
    }
}
