package com.evbedor.PrintService;

/**
 * Represents configuration for a single option
 * as a part of {@link PrintServiceConfiguration}
 */
public class OptionConfiguration
{
	public enum ValueType 
	{
		choices, //0
		numeric, //1
		string //2
	}

    /**
     * Choices and values are parallel arrays: the value at index i belongs to the choice at index
     * i. Both arrays are kept as passed in, not copied, so later changes to them show in lookups.
     */
    protected String[] m_Choices;
    protected String[] m_Values;
    /**
     * Returned when a choice option gets no match or no specification. The string and numeric
     * constructors leave it null.
     */
    protected String m_DefaultValue;
    /**
     * Set only by the numeric constructor; the other constructors leave it 0.
     */
    protected int m_NumericLimit;
    
    protected String m_Name;
    protected ValueType m_ValueType;
    protected boolean m_AllowNegative;
    protected boolean m_AllowDecimalPoint;
    
    /**
     * Creates a new instance of the OptionConfiguration object.
     */
    public OptionConfiguration()
    {
    }
    
    /**
     * Creates a new instance of the OptionConfiguration object 
     * with specified name and string option type.
     * 
     * @param name the name of this option
     */
    public OptionConfiguration(String name)
    {
        // No default value is set, so getValue(null) returns null for this option.
        m_ValueType = ValueType.string;
        m_Name = name;
    }
    
    /**
     * Creates a new instance of the OptionConfiguration object 
     * with specified name, maximum and negative/decimal point
     * numeric attributes.
     * 
     * @param name the name of this option
     * @param numericLimit the maximum value of this option
     * @param allowNegative if false, negative numbers not allowed
     * @param allowDecimalPoint if false, decimal point is not allowed
     */
    public OptionConfiguration(String name, int numericLimit, boolean allowNegative, boolean allowDecimalPoint)
    {
        // The limit and the sign and decimal flags are only stored here. getValue passes numeric
        // text through without checking it against them.
        m_ValueType = ValueType.numeric;
        m_Name = name;
        m_NumericLimit = numericLimit;
        m_AllowNegative = allowNegative;
        m_AllowDecimalPoint = allowDecimalPoint;
    }
    
    /**
     * Creates a new instance of the OptionConfiguration object with
     * specified allowed choices.
     * 
     * @param name the name of this option
     * @param choices allowed choices for this option
     * @param values values corresponding to allowed choices
     * @param defaultValue default value
     */
    public OptionConfiguration(String name, String[] choices, String[] values, String defaultValue)
    {
        m_ValueType = ValueType.choices;
        m_Name = name;
        m_Choices = choices;
        m_Values = values;
        m_DefaultValue = defaultValue;
    }

    /**
     * Returns the name of this option.
     * 
     * @return name of this option
     */
    public String getName()
    {
        return m_Name;
    }            

    /**
     * Returns the value type of this option.
     * 
     * @return value type of this option
     */
    public ValueType getValueType()
    {
        return m_ValueType;
    }
    
    /**
     * Returns choices allowed for this option.
     * 
     * @return choices allowed for this option
     */
    public String[] getChoices()
    {
        return m_Choices;
    }
    
    /**
     * Returns values corresponding to allowed choices for this option 
     * 
     * @return values corresponding to allowed choices for this option
     */
    public String[] getValues()
    {
        return m_Values;
    }

    /**
     * Returns default value of this option.
     * 
     * @return default value of this option
     */
    public String getDefaultValue()
    {
        return m_DefaultValue;
    }

    /**
     * Gets the maximum value for this option (for numeric options).
     * 
     * @return maximum value for this option
     */
    public int getNumericLimit()
    {
        return m_NumericLimit;
    }

    /**
     * Tells if a negative number is allowed in this option's value. 
     * 
     * @return false if negative number not allowed 
     */
    public boolean getAllowNegative()
    {
        return m_AllowNegative;
    }

    /**
     * Tells if decimal point allowed in this option's value. 
     * 
     * @return false if decimal point not allowed
     */
    public boolean getAllowDecimalPoint()
    {
        return m_AllowDecimalPoint;
    }

    /**
     * Returns the value of this option for given option specification (held in
     * PrintServiceConfiguration). It maps the OptionSpecification value to
     * the value corresponding to the specification's choice.
     *  
     * @param optionSpecification OptionSpecification for which the value is 
     * requested (holds the choice)
     * 
     * @return the value for given OptionSpecification
     */
    public String getValue(OptionSpecification optionSpecification)
    {
        if (optionSpecification != null) 
        {
            // A null type, left by the no-argument constructor, takes the pass-through branch
            // below.
            if (m_ValueType == ValueType.choices) 
            { 
                String value = optionSpecification.getValue();

                OptionConfiguration optionConfiguration = this;
                if ((optionConfiguration.m_Choices != null) && (optionConfiguration.m_Values != null))
                {
                    // Matching is exact and case-sensitive, and the first matching choice wins.
                    // For "Omit lines", "Yes" gives "true", while "yes" or "Maybe" gives the
                    // default "false".
                    for (int c=0; c<optionConfiguration.m_Choices.length; c++)
                    {
                        if (optionConfiguration.m_Choices[c].equals(value))
                        {
                            // If the values array is shorter than the choices, a choice with no
                            // value at its index falls through to the default.
                            if (c < optionConfiguration.m_Values.length)
                            {
                                return optionConfiguration.m_Values[c];
                            }
                        }
                    }
                }
                
                return optionConfiguration.m_DefaultValue;
            }
            else 
            {
                // numeric, string
                return optionSpecification.getValue();
            }
        }
        
        // A null specification means the option was not given. Choice options then yield their
        // default, and numeric and string options yield null.
        return m_DefaultValue;
    }

    /**
     * Returns the value of the option named by given optionSpecification.
     * 
     * @param name name of the option
     * @param optionSpecification source of values of options
     * @return the value of the option, or an empty string if the option is not declared
     */
    public static String getOptionValue(String name, OptionSpecification optionSpecification)
    {
        OptionConfiguration found = null;
        
        // optionSpecification must not be null, because its name is read on every pass. Declared
        // options are scanned in array order, so the first with a matching name wins.
        for (OptionConfiguration optionConfiguration : Options)
        {
            if (optionSpecification.getName().equals(optionConfiguration.getName()))
            {
                found = optionConfiguration;
                break;
            }
        }
        
        if (found != null)
        {
            return found.getValue(optionSpecification);
        }
        
        return "";
    }
    
    /**
     * Declaration of options recognized by the service.
     */
    public static OptionConfiguration[] Options = 
    { 
            new OptionConfiguration("Omit lines", new String[]{"Yes","No"}, new String[]{"true", "false"}, "false"),
            new OptionConfiguration("Omit rectangles", new String[]{"Yes","No"}, new String[]{"true", "false"}, "false"),
            new OptionConfiguration("Omit images", new String[]{"Yes","No"}, new String[]{"true", "false"}, "false"),
            new OptionConfiguration("Omit white rectangles", new String[]{"Yes","No"}, new String[]{"true", "false"}, "true"),
            new OptionConfiguration("Minimize image size", new String[]{"Yes","No"}, new String[]{"true", "false"}, "true"),
            new OptionConfiguration("Consolidate glyphs", new String[]{"Yes","No"}, new String[]{"true", "false"}, "true"),
            new OptionConfiguration("Max pages per output file", 0, false, false), 
    };
}
