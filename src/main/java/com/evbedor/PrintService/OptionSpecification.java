/*
 * Holds one named option value, built directly or read by open from an Option element's Name and
 * Value attributes, each defaulting to an empty string. The static getOptionValue helpers let
 * callers pass an option that may be null and get either its value or a fallback.
 */
package com.evbedor.PrintService;

import org.w3c.dom.Element;

public class OptionSpecification 
{
	public final static String Tag = "Option";
	public final static String AttributeName = "Name";
	public final static String AttributeValue = "Value";

	public OptionSpecification()
	{
	}
	
	public OptionSpecification(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	private String name;
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}

	private String value;
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}

	// reads configuration from the document element node
	public static OptionSpecification open(Element root)
	{
		OptionSpecification option = new OptionSpecification();

		option.name = Utilities.getAttributeValue(root, AttributeName, "");
		option.value = Utilities.getAttributeValue(root, AttributeValue, "");

		return option;
	}
	
	public String toString()
	{
		// An object from the no-argument constructor that was never filled prints as "null =
		// null".
		return name + " = " + value;
	}
	
	public static String getOptionValue(OptionSpecification option)
	{
		return getOptionValue(option, "");
	}
	
	public static String getOptionValue(OptionSpecification option, String defaultValue)
	{
		// A null option yields the fallback, while a non-null option returns its own value even
		// when that value is null or empty.
		if(option != null)
		{
			return option.getValue();
		}
		
		return defaultValue;		
	}
}
