package com.evbedor.PrintService;

import org.w3c.dom.Element;

/**
 * Represents a single property set on each JMS message.
 */
public class MessagePropertyConfiguration
{
    /**
     * XML tag: value = "MessageProperty"
     */
    public static final String Tag = "MessageProperty";

    /**
     * Attribute: name.
     */
    public static final String AttributeName = "Name";

    /**
     * Attribute: value.
     */
    public static final String AttributeValue = "Value";

    /** name */
    private String name = "";

    /** value */
    private String value = "";

    /**
     * Returns this property's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns this property's value
     */
    public String getValue()
    {
        return value;
    }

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

        returned.name = Utilities.getAttributeValue(element, AttributeName, "");
        returned.value = Utilities.getAttributeValue(element, AttributeValue, "");

        return returned;
    }
}
