package com.evbedor.PrintService;

import org.w3c.dom.Element;

/**
 * Holds socket output configuration parameters.
 */
public class SocketOutputConfiguration extends OutputConfiguration
{
    /**
     * Attribute: host ip (name).
     */
    public static final String AttributeHost = "Host";

    /**
     * Attribute: port. Default = 9100.
     */
    public static final String AttributePort = "Port";

    /**
     * Attribute: connection time out. Default = 60.
     */
    public static final String AttributeConnectionTimeOut = "ConnectionTimeOut";

    /**
     * Attribute: wait on close before disconnecting. Default = false.
     */
    public static final String AttributeWaitOnClose = "WaitOnClose";
    
    /** host */
    private String host;

    /** port */
    private int port;
    
    /** connection time out */
    private int connectionTimeOut;
    
    /** flag: wait on close */
    private boolean waitOnClose;
    
    /**
     * Creates a new instance of the SocketOutputConfiguration object.
     */
    public SocketOutputConfiguration()
    {
        // The type is fixed to socket, whatever Type attribute the element carried.
        super(OutputType.socket);
    }
    
    /**
     * Returns the Host ip or domain name
     * 
     * @return the Host ip or domain name
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Sets the Host ip or domain name
     * 
     * @param host the Host ip or domain name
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
    public int getPort()
    {
        return port;
    }

    /**
     * Sets the port
     * 
     * @param port the port
     */
    public void setPort(int port)
    {
        // No validation here or in open(); any int is kept as the port.
        this.port = port;
    }

    /**
     * Gets the connection time out
     * 
     * @return the connection time out
     */
    public int getConnectionTimeOut()
    {
        return connectionTimeOut;
    }

    /**
     * Sets the connection time out
     * 
     * @param connectionTimeOut the connection time out
     */
    public void setConnectionTimeOut(int connectionTimeOut)
    {
        this.connectionTimeOut = connectionTimeOut;
    }
    
    /**
     * Gets the flag wait on close
     * 
     * @return the flag wait on close
     */
    public boolean getWaitOnClose()
    {
        return waitOnClose;
    }

    /**
     * Sets the flag wait on close
     * 
     * @param waitOnClose the flag wait on close
     */
    public void setWaitOnClose(boolean waitOnClose)
    {
        this.waitOnClose = waitOnClose;
    }
    
    /**
     * Creates a new instance of SocketOutputConfiguration 
     * filled with parameter values from given DOM Element.
     * 
     * @param element DOM element holding the parameters 
     * describing the output configuration
     *  
     * @return a new instance of SocketOutputConfiguration
     */
    public static SocketOutputConfiguration open(Element element)
    {
        SocketOutputConfiguration returned = new SocketOutputConfiguration();
        
        // Host falls back to "". The other attributes pass null as the fallback and rely on the
        // defaults given to StringToInt and StringToBoolean.
        returned.host = Utilities.getAttributeValue(element, AttributeHost, "");
        // 9100 and 60 are the defaults handed to StringToInt. The unit of the timeout is not fixed
        // here.
        returned.port = FormattingHelper.StringToInt(Utilities.getAttributeValue(element, AttributePort, null), 9100);
        returned.connectionTimeOut = FormattingHelper.StringToInt(Utilities.getAttributeValue(element, AttributeConnectionTimeOut, null), 60);
        returned.waitOnClose = FormattingHelper.StringToBoolean(Utilities.getAttributeValue(element, AttributeWaitOnClose, null), false);
        return returned;
    }

    /**
     * Creates a text description of this configuration (parameter details). 
     * 
     * @return text description of this configuration
     */
    @Override
    public String toString()
    {
        // The backup output configuration is not included. A host set to null prints as "null".
        return new StringBuilder()
                .append("Host=").append(getHost())
                .append(", Port=").append(FormattingHelper.NumericToString(getPort()))
                .append(", Connection timeout=").append(FormattingHelper.NumericToString(getConnectionTimeOut()))
                .append(", Wait on close=").append(String.valueOf(getWaitOnClose()))
                .toString();
    }
}
