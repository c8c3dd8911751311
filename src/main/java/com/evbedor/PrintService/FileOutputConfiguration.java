package com.evbedor.PrintService;

import org.w3c.dom.Element;

/**
 * Holds file output configuration parameters, with the optional request
 * that has the Director process the written file.
 */
public class FileOutputConfiguration extends OutputConfiguration
{
    /** Directory */
    private String directory = "";

    /** File name */
    private String fileName = "output.efd";

    /** Process document through the director. */
    private boolean processWDirector = false;

    /** Director web service URL */
    private String webServiceUrl = "";

    /** Director host */
    private String host = "";

    /** Director port */
    private String port = "";

    /** Director user */
    private String user = "";

    /** Director password */
    private String password = "";

    /** Director configuration name */
    private String configuration = "";

    /** Director queue name */
    private String queue = "";

    /** Umask, null when none was set */
    private Integer umask = null;

    /**
     * Creates a new instance of the FileOutputConfiguration object.
     */
    public FileOutputConfiguration()
    {
        super(OutputType.file);
    }

    /**
     * Returns the output directory.
     * 
     * @return the output directory
     */
    public String getDirectory()
    {
        return directory;
    }

    /**
     * Sets the output directory.
     * 
     * @param directory the output directory
     */
    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    /**
     * Returns the output file name.
     * 
     * @return the output file name
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Sets the output file name.
     * 
     * @param fileName the output file name
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Returns flag of processing output through the director.
     * 
     * @return true if output also processed through the director
     */
    public boolean getProcessWDirector()
    {
        return processWDirector;
    }

    /**
     * Sets flag of processing output through the director.
     * 
     * @param processWDirector true if output also processed through the director
     */
    public void setProcessWDirector(boolean processWDirector)
    {
        this.processWDirector = processWDirector;
    }

    /**
     * Returns the director web service URL.
     * 
     * @return the director web service URL
     */
    public String getWebServiceUrl()
    {
        return webServiceUrl;
    }

    /**
     * Sets the director web service URL.
     * 
     * @param webServiceUrl the director web service URL
     */
    public void setWebServiceUrl(String webServiceUrl)
    {
        this.webServiceUrl = webServiceUrl;
    }

    /**
     * Returns the director host.
     * 
     * @return the director host
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Sets the director host.
     * 
     * @param host the director host
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * Returns the director port.
     * 
     * @return the director port
     */
    public String getPort()
    {
        return port;
    }

    /**
     * Sets the director port.
     * 
     * @param port the director port
     */
    public void setPort(String port)
    {
        this.port = port;
    }

    /**
     * Returns the director user.
     * 
     * @return the director user
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Sets the director user.
     * 
     * @param user the director user
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * Returns the director password.
     * 
     * @return the director password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Sets the director password.
     * 
     * @param password the director password
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Returns the director configuration name.
     * 
     * @return the director configuration name
     */
    public String getConfiguration()
    {
        return configuration;
    }

    /**
     * Sets the director configuration name.
     * 
     * @param configuration the director configuration name
     */
    public void setConfiguration(String configuration)
    {
        this.configuration = configuration;
    }

    /**
     * Returns the director queue name.
     * 
     * @return the director queue name
     */
    public String getQueue()
    {
        return queue;
    }

    /**
     * Sets the director queue name.
     * 
     * @param queue the director queue name
     */
    public void setQueue(String queue)
    {
        this.queue = queue;
    }

    /**
     * Sets the umask.
     * 
     * @param umask the umask
     */
    public void setUMask(int umask)
    {
        this.umask = umask;
    }

    /**
     * Tells whether a umask was set.
     * 
     * @return true once a umask was set
     */
    public boolean hasUmask()
    {
        return umask != null;
    }

    /**
     * Creates a new instance of FileOutputConfiguration filled with
     * parameter values from given DOM Element.
     * 
     * @param element DOM element holding the parameters describing the output configuration
     * 
     * @return a new instance of FileOutputConfiguration
     */
    public static FileOutputConfiguration open(Element element)
    {
        FileOutputConfiguration returned = new FileOutputConfiguration();

        returned.directory = Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeDirectory, "");
        returned.fileName = Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeFileName, "output.efd");
        returned.processWDirector = FormattingHelper.StringToBoolean(Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeProcessWDirector, ""), false);
        returned.webServiceUrl = Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeWebServiceUrl, "");
        returned.host = Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeHost, "");
        returned.port = Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributePort, "");
        returned.user = Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeUser, "");
        returned.password = FormattingHelper.decryptPassword(Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributePassword, ""));
        returned.configuration = Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeConfiguration, "");
        returned.queue = Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeQueue, "");
        try
        {
            returned.umask = Integer.decode(Utilities.getAttributeValue(element, PrintServiceConfiguration.AttributeUmask, ""));
        }
        catch (NumberFormatException e)
        {
            // no umask
        }
        return returned;
    }
}
