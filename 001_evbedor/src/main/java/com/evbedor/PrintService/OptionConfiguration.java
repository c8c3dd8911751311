package com.evbedor.PrintService;

/**
 * Describes one option. Which fields matter depends on the ValueType set by the constructor used.
 */
public class OptionConfiguration
{
	public enum ValueType 
	{
		choices, //0
		numeric, //1
		string //2
	}

	protected String m_Name;
	protected ValueType m_ValueType;
	protected String[] m_Choices;
	protected String[] m_Values;
	protected String m_DefaultValue;
	protected int	m_NumericLimit;
	protected boolean m_AllowNegative;
	protected boolean m_AllowDecimalPoint;
	
	public OptionConfiguration()
	{
	}

	public OptionConfiguration(String a_Name)	// for string value
	{		
		m_ValueType = ValueType.string;
		m_Name = a_Name;
	}

	// Overloaded member function specifying numerical value restrictions
	public OptionConfiguration(String a_Name, int a_NumericLimit, boolean a_AllowNegative, boolean a_AllowDecimalPoint)
	{
		m_ValueType = ValueType.numeric;
		m_Name = a_Name;
		m_NumericLimit = a_NumericLimit;
		m_AllowNegative = a_AllowNegative;
		m_AllowDecimalPoint = a_AllowDecimalPoint;
	}

	// Overloaded member function specifying choice value restrictions
	public OptionConfiguration(String a_Name, String[] a_Choices, String[] a_Values, String a_DefaultValue)
	{
		m_ValueType = ValueType.choices;
		m_Name = a_Name;
		m_Choices = a_Choices;
		m_Values = a_Values;
		m_DefaultValue = a_DefaultValue;
	}

	public String getName()
	{
		return m_Name;
	}
	
	public ValueType getValueType()
	{
		return m_ValueType;
	}
	
	
	public String[] getChoices()
	{
		return m_Choices;
	}
	
	public String[] getValues()
	{
		return m_Values;
	}
	
	public String getDefaultValue()
	{
		return m_DefaultValue;
	}
	
	public int getNumericLimit()
	{
		return m_NumericLimit;
	}
	
	public boolean getAllowNegative()
	{
		return m_AllowNegative;
	}
	
	public boolean getAllowDecimalPoint()
	{
		return m_AllowDecimalPoint;
	}
	
	/**
	 * Choices map by index to values, case-sensitive, and the first match wins. With choices
	 * {"Yes","No"} and values {"1","0"}, "No" gives "0" and "no" gives the default.
	 */
	public String getValue(OptionSpecification a_Option)
	{
		if(a_Option != null)
		{
			if(m_ValueType == ValueType.choices)
			{
				String aStrName = a_Option.getValue();
				OptionConfiguration c = this;

				if(c.m_Choices != null && c.m_Values != null )
				{
					for(int i = 0; i < c.m_Choices.length; i++)
					{
						if(c.m_Choices[i].equals(aStrName))
						{
							// A match past the end of m_Values is skipped and the scan continues.
							if( i < c.m_Values.length)
							{
								return c.m_Values[i];
							}
						}
					}
				}

				return c.m_DefaultValue;
			}
			else
			{
				// Numeric and string options return the raw value; their limits are not checked
				// here.
				return a_Option.getValue();
			}
		}

		// A null option always yields m_DefaultValue, which only the choices constructor sets.
		return m_DefaultValue;
	}
}
