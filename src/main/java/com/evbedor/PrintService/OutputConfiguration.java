package com.evbedor.PrintService;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class for hierarchy of classes defining a set of 
 * configuration parameters for a given service output facility.
 */
public abstract class OutputConfiguration
{
    /**
     * XML tag: value = "Output"
     */
    public static final String Tag = "Output";

    /**
     * Attribute: type.
     */
    public static final String AttributeType = "Type";
    
    /**
     * Fixed by each subclass constructor, for example socket in SocketOutputConfiguration.
     */
    protected OutputType m_Type;    
    
    /**
     * Output configuration used as a backup in case of
     * primary output failure (optional).
     */
    private OutputConfiguration backupOutputConfiguration = null;
    
    /**
     * Creates a new instance of the OutputConfiguration object.
     * 
     * @param type the type of output represented by this configuration
     */
    public OutputConfiguration(OutputType type)
    {
        m_Type = type;
    }
 
    /**
     * Returns the type of output represented by this configuration.
     * 
     * @return the type of output represented by this configuration
     */
    public OutputType getType()
    {
        return m_Type;
    }

    /**
     * Creates an instance of OutputConfiguration hierarchy object filled 
     * with parameters from specified DOM Element.
     * 
     * @param outputElement source DOM element
     * 
     * @return the new instance filled with parameter values from outputElement
     */
    public static OutputConfiguration open(Element outputElement)
    {
        OutputConfiguration returned = null;
        
        String t = Utilities.getAttributeValue(outputElement, AttributeType, "");
        // file is given to ChoiceFromString as the fallback choice for an absent or unrecognised
        // Type attribute.
        OutputType type = OutputType.file;
        type = (OutputType)FormattingHelper.ChoiceFromString(t, OutputType.values(), type);
        switch (type)
        {
            case file: { returned = FileOutputConfiguration.open(outputElement); break; }
            case jms: { returned = JMSOutputConfiguration.open(outputElement); break; }
            case socket: { returned = SocketOutputConfiguration.open(outputElement); break; }
            case ws: { returned = WebServiceOutputConfiguration.open(outputElement); break; }
        }
        
        NodeList nl;
        // getElementsByTagName searches all descendants, so item(0) is the first nested Output in
        // document order. Opening it recursively reads that element's own nested Output as its
        // backup, so nesting builds a chain of backups. No backup is read when no configuration
        // was created.
        if ( (returned != null) 
                && ((nl = outputElement.getElementsByTagName(OutputConfiguration.Tag)) != null)
                && (nl.getLength() > 0) )
        // a nested Output element describes the backup output
        {
            returned.backupOutputConfiguration = open((Element)nl.item(0));
        }
        
        return returned;
    }

    /**
     * Returns the output configuration used as a backup in case of
     * primary output failure (optional).
     * 
     * @return the backup configuration
     */
    public OutputConfiguration getBackupOutputConfiguration()
    {
        return backupOutputConfiguration;
    }

    /**
     * Sets the output configuration used as a backup in case of
     * primary output failure (optional).
     * 
     * @param backupOutputConfiguration the backup configuration
     */
    public void setBackupOutputConfiguration(OutputConfiguration backupOutputConfiguration)
    {
        this.backupOutputConfiguration = backupOutputConfiguration;
    }
}
