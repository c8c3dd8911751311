package com.evbedor.PrintService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents configuration for a single instance of the Document Printing
 * Service.
 */
public class PrintServiceConfiguration
{
    /**
     * XML tag: value = "PrintService"
     */
    public static final String Tag = "PrintService";
    
    /**
     * Attribute: name.
     */
    public static final String AttributeName = "Name";

    /**
     * Attribute: directory.
     */
    public static final String AttributeDirectory = "Directory";

    /**
     * Attribute: file name.
     */
    public static final String AttributeFileName = "FileName";

    /**
     * Attribute: process output also with director.
     * <p>Attribute of the file output type
     */
    public static final String AttributeProcessWDirector = "ProcessWDirector";

    /**
     * Attribute: web service url.
     * <p>Attribute of the file output type
     */
    public static final String AttributeWebServiceUrl = "WebServiceUrl";

    /**
     * Attribute: host.
     */
    public static final String AttributeHost = "Host";

    /**
     * Attribute: port.
     */
    public static final String AttributePort = "Port";

    /**
     * Attribute: user.
     */
    public static final String AttributeUser = "User";

    /**
     * Attribute: password.
     */
    public static final String AttributePassword = "Password";

    /**
     * Attribute: configuration.
     */
    public static final String AttributeConfiguration = "Configuration";

    /**
     * Attribute: queue.
     */
    public static final String AttributeQueue = "Queue";

    /**
     * Attribute: umask. Value must start with 0 for octal, 0x for hex.
     * <p>Attribute of the file/dir output type
     */
    public static final String AttributeUmask = "Umask";

    /** Name */
    private String name = "";
    
    /** Output configuration */
    private OutputConfiguration output = null;

    /** Directory */
    private String directory = "";
    
    /** File name */
    private String fileName;
    
    /** Process document through the director. */
    private boolean processWDirector = false;
    
    /** Web service URL */
    private String webServiceUrl;

    /** Host address */
    private String host;

    /** Port */
    private String port;

    /** User */
    private String user;

    /** Password */
    private String password;

    /** Configuration */
    private String configuration;

    /** Queue */
    private String queue;

    /**
     * Values for selected options - <code>null</code> if none specified
     */
    private OptionSpecification[] options;
    
    
    /**
     * Returns this print service's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets this print service's name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Returns a string representation of this print service's configuration
     * (its name).
     */
    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Returns the output configuration.
     * 
     * @return the output configuration
     */
    public OutputConfiguration getOutput()
    {
        return output;
    }

    /**
     * Sets the output configuration.
     * 
     * @param output the source of the output configuration to set
     */
    public void setOutput(OutputConfiguration output)
    {
        this.output = output;
    }

    /**
     * Returns the file output directory (for file output option).
     * 
     * @return the file output directory
     */
    public String getDirectory()
    {
        return directory;
    }

    /**
     * Sets the file output directory (for file output option).
     * 
     * @param directory the file output directory to set
     */
    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    /**
     * Returns the file output file name (for file output option).
     * 
     * @return the file output file name
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Sets the file output file name (for file output option).
     * 
     * @param fileName the file output file name to set
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Returns flag of processing output through the director
     * 
     * @return true if output also processed through the director
     */
    public boolean getProcessWDirector()
    {
        return processWDirector;
    }

    /**
     * Sets flag of processing output through the director
     * 
     * @param processWDirector true if output also processed through the director
     */
    public void setProcessWDirector(boolean processWDirector)
    {
        this.processWDirector = processWDirector;
    }    
    
    /**
     * Returns the web service URL
     * 
     * @return web service URL
     */
    public String getWebServiceUrl()
    {
        return webServiceUrl;
    }

    /**
     * Sets the web service URL
     * 
     * @param webServiceUrl the web service URL
     */
    public void setWebServiceUrl(String webServiceUrl)
    {
        this.webServiceUrl = webServiceUrl;
    }
    
    /**
     * Returns the host
     * 
     * @return the host
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Sets the host
     * 
     * @param host the host
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * Returns the port
     * 
     * @return the port
     */
    public String getPort()
    {
        return port;
    }

    /**
     * Sets the port
     * 
     * @param port the port
     */
    public void setPort(String port)
    {
        this.port = port;
    }

    /**
     * Returns the user
     * 
     * @return the user
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Sets the user
     * 
     * @param user the user
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * Returns the password
     * 
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Sets the password
     * 
     * @param password the password
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Returns the configuration
     * 
     * @return the configuration
     */
    public String getConfiguration()
    {
        return configuration;
    }

    /**
     * Sets the configuration
     * 
     * @param configuration the configuration
     */
    public void setConfiguration(String configuration)
    {
        this.configuration = configuration;
    }
    
    /**
     * Returns the queue name
     * 
     * @return the queue name
     */
    public String getQueue()
    {
        return queue;
    }

    /**
     * Sets the queue name
     * 
     * @param queue the queue name
     */
    public void setQueue(String queue)
    {
        this.queue = queue;
    }
    
    /**
     * Returns the specified values of specified options
     * 
     * @return the specified options (empty array if none)
     */
    public OptionSpecification[] getOptions()
    {
        // The empty array is stored, so repeated calls return the same instance.
        if (options == null) options = new OptionSpecification[0]; 
        return options;
    }

    /**
     * Sets the specified values of specified options
     * 
     * @param options the specified options
     */
    public void setOptions(OptionSpecification[] options)
    {
        this.options = options;
    }

    /**
     * Returns the value of the specified option.
     * 
     * @param name the name of the option
     * @return the option's value (default value if not specified, empty string if not declared)
     */
    public String getOptionValue(String name)
    {
        OptionSpecification optionSpecification = null;
        
        // options stays null until setOptions is called or open finds Option elements. A missing
        // match leaves optionSpecification null, which getValue turns into the declared default.
        if (options != null)
        {
            for (OptionSpecification os : options)
            {
                // Names must match exactly; the first specification with the name wins.
                if (os.getName().equals(name))
                {
                    optionSpecification = os;
                    break;
                }
            }
        }
        
        // With no Option for "Omit white rectangles" this returns "true", and with value "No" it
        // returns "false". An unspecified "Max pages per output file" gives null, not "", since
        // numeric options carry no default. A name not in OptionConfiguration.Options gives "".
        for (OptionConfiguration oc : OptionConfiguration.Options)
        {
            if (oc.getName().equals(name))
            {
                return oc.getValue(optionSpecification);
            }
        }
        
        return "";
    }

    
    /**
     * Creates a new instance of PrintServiceConfiguration, filled
     * with parameter values from given DOM Element.
     * 
     * @param element DOM element holding the parameters describing 
     * the configuration
     *  
     * @return a new instance of PrintServiceConfiguration
     */
    public static PrintServiceConfiguration open(Element element)
    {
        PrintServiceConfiguration returned = new PrintServiceConfiguration();

        returned.name = Utilities.getAttributeValue(element, AttributeName, "");

        NodeList nl;
        // getElementsByTagName searches all descendants. Document order puts an outer Output
        // before the backup nested inside it, so item(0) is the primary output.
        if ((nl = element.getElementsByTagName(OutputConfiguration.Tag)) != null 
                && nl.getLength() > 0)
        {
            returned.output = OutputConfiguration.open((Element)nl.item(0));
        }
        else
        // no Output element: file output attributes are read directly from the PrintService element
        {
            // Without an Output element, the output attributes are read from this element into a
            // new FileOutputConfiguration. They are stored on that object, not on this object's
            // own directory, host and similar fields, which keep their initial values.
            FileOutputConfiguration outputConfiguration;
            returned.output = outputConfiguration = new FileOutputConfiguration();
            outputConfiguration.setDirectory(Utilities.getAttributeValue(element, AttributeDirectory, ""));
            // FileName falls back to "output.efd", while the other text attributes fall back to
            // "".
            outputConfiguration.setFileName(Utilities.getAttributeValue(element, AttributeFileName, "output.efd"));

            outputConfiguration.setProcessWDirector(FormattingHelper.StringToBoolean(Utilities.getAttributeValue(element, AttributeProcessWDirector, ""), false));
            outputConfiguration.setWebServiceUrl(Utilities.getAttributeValue(element, AttributeWebServiceUrl, ""));
            outputConfiguration.setHost(Utilities.getAttributeValue(element, AttributeHost, ""));
            outputConfiguration.setPort(Utilities.getAttributeValue(element, AttributePort, ""));
            outputConfiguration.setUser(Utilities.getAttributeValue(element, AttributeUser, ""));
            // The Password attribute text goes through FormattingHelper.decryptPassword before it
            // is stored.
            outputConfiguration.setPassword(FormattingHelper.decryptPassword(Utilities.getAttributeValue(element, AttributePassword, "")));
            outputConfiguration.setConfiguration(Utilities.getAttributeValue(element, AttributeConfiguration, ""));
            outputConfiguration.setQueue(Utilities.getAttributeValue(element, AttributeQueue, ""));
            
            String s;
            // Integer.decode reads a leading 0 as octal and 0x as hex. "022", "0x12" and "18" all
            // give 18.
            if ((s = Utilities.getAttributeValue(element, AttributeUmask, ""))!=null 
                    && s.length()>0 )
            {
                try 
                { 
                    outputConfiguration.setUMask(Integer.decode(s));
                }
                catch (NumberFormatException e)
                {
                    // ignore
                }
            }
        }
        
        // This is also a descendant search, so Option elements placed inside an Output element are
        // collected too, in document order.
        NodeList nodes = element.getElementsByTagName("Option");
        List <OptionSpecification> list;
        list = new ArrayList <OptionSpecification> (nodes.getLength());
        Node node;
        for (int n=0; n < nodes.getLength(); n++)
        {
            if ( (node = nodes.item(n))
                    .getNodeType() == Node.ELEMENT_NODE )
            {
                list.add(OptionSpecification.open((Element)node));            
            }
        }
            
        // With no Option elements, options stays null; getOptions then reports an empty array.
        if (list.size() > 0)
        {
            OptionSpecification[] newOptions = new OptionSpecification[list.size()];
            for (int n=0; n<newOptions.length; n++)
            {
                newOptions[n] = list.get(n);
            }
            returned.setOptions(newOptions);
        }
        
        return returned;
    }

    /**
     * Tells whether umask is supported.
     * 
     * @return always false
     */
    public boolean hasUmask()
    {
        // Returns false even when a Umask attribute was parsed into the file output configuration.
        return false;
    }
}
