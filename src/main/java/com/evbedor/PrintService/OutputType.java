package com.evbedor.PrintService;

/**
 * Enumeration of types of output facilities (file, JMS queue etc).
 */
public enum OutputType
{
    /**
     * These constant names are the choices matched against an Output element's Type attribute.
     */
    file,       // file system
    jms,        // JMS queue
    socket,     // socket connection
    ws;         // web service call
}
