package com.evbedor.PrintService;

import org.w3c.dom.Element;

/**
 * Represents a single Request Header.
 */
public class RequestHeaderConfiguration
{
    /**
     * XML tag: value = "RequestHeader"
     */
    public static final String Tag = "RequestHeader";
    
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
     * Returns this Request Header's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets this Request Header's name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns this Request Header's value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets this Request Header's value
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Creates a new instance of RequestHeaderConfiguration, filled
     * with parameter values from given DOM Element.
     * 
     * @param element DOM element holding the parameters describing 
     * the Request Header
     *  
     * @return a new instance of RequestHeaderConfiguration
     */
    public static RequestHeaderConfiguration open(Element element)
    {
        // Only the element's two attributes are read; its children are ignored.
        RequestHeaderConfiguration returned = new RequestHeaderConfiguration();
        
        // Both attributes fall back to "", the same as the field initialisers. The setters still
        // accept null.
        returned.name = Utilities.getAttributeValue(element, AttributeName, "");
        returned.value = Utilities.getAttributeValue(element, AttributeValue, "");
 
        return returned;
    }
}
