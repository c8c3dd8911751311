package com.evbedor.PrintService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds JMS queue output configuration parameters.
 */
public class JMSOutputConfiguration extends OutputConfiguration
{
    /**
     * Attribute: broker URL.
     */
    public static final String AttributeBrokerURL = "BrokerURL";

    /**
     * Attribute: destination queue.
     */
    public static final String AttributeDestination = "Destination";

    /** broker URL */
    private String brokerURL;

    /** destination queue */
    private String destination;

    /** properties set on each message */
    private List<MessagePropertyConfiguration> properties = new ArrayList<MessagePropertyConfiguration>();

    /**
     * Creates a new instance of the JMSOutputConfiguration object.
     */
    public JMSOutputConfiguration()
    {
        super(OutputType.jms);
    }

    /**
     * Returns the broker URL
     * 
     * @return the broker URL
     */
    public String getBrokerURL()
    {
        return brokerURL;
    }

    /**
     * Returns the destination queue
     * 
     * @return the destination queue
     */
    public String getDestination()
    {
        return destination;
    }

    /**
     * Returns the properties set on each message
     * 
     * @return the message properties, in file order
     */
    public List<MessagePropertyConfiguration> getProperties()
    {
        return properties;
    }

    /**
     * Creates a new instance of JMSOutputConfiguration 
     * filled with parameter values from given DOM Element.
     * 
     * @param element DOM element holding the parameters 
     * describing the output configuration
     *  
     * @return a new instance of JMSOutputConfiguration
     */
    public static JMSOutputConfiguration open(Element element)
    {
        JMSOutputConfiguration returned = new JMSOutputConfiguration();

        returned.brokerURL = Utilities.getAttributeValue(element, AttributeBrokerURL, "");
        returned.destination = Utilities.getAttributeValue(element, AttributeDestination, "");

        NodeList nodes = element.getElementsByTagName(MessagePropertyConfiguration.Tag);
        for (int n = 0; n < nodes.getLength(); n++)
        {
            returned.properties.add(MessagePropertyConfiguration.open((Element)nodes.item(n)));
        }
        return returned;
    }
}
