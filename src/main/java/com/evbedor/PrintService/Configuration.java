package com.evbedor.PrintService;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the configuration read from PrintService.xml in the default
 * directory: the print services and the logging settings.
 */
public class Configuration
{
    /**
     * Name of the configuration file.
     */
    public static final String FileName = "PrintService.xml";

    /**
     * System property naming the default directory.
     */
    public static final String DirectoryProperty = "EVBEDOR.PRINTSERVICE.DIR";

    /** Print service configurations, in file order */
    private List<PrintServiceConfiguration> printServiceConfigurations = new ArrayList<PrintServiceConfiguration>();

    /** Logging configuration, null without a Logging element */
    private LoggingConfiguration logging = null;

    /** Log output, standard error until a log file is opened */
    private PrintStream log = System.err;

    /** Set once the configuration file has been read */
    private boolean initialized = false;

    /**
     * Creates a new instance of the Configuration object.
     * 
     * @param initialize true to read the configuration file at once
     */
    public Configuration(boolean initialize)
    {
        if (initialize)
        {
            initialize();
        }
    }

    /**
     * Reads the configuration file on the first call; later calls do nothing.
     */
    public synchronized void initialize()
    {
        if (initialized)
        {
            return;
        }
        initialized = true;

        File file = new File(getDefaultDirectory(), FileName);
        Document document;
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        }
        catch (Exception e)
        {
            log("Could not read " + file.getAbsolutePath(), LoggingLevel.minimum);
            logException(e);
            return;
        }

        NodeList loggingElements = document.getElementsByTagName(LoggingConfiguration.Tag);
        if (loggingElements.getLength() > 0)
        {
            logging = LoggingConfiguration.open((Element)loggingElements.item(0));
            try
            {
                log = new PrintStream(logging.createOutput(), true, "UTF-8");
            }
            catch (Exception e)
            {
                logException(e);
            }
        }

        NodeList services = document.getElementsByTagName(PrintServiceConfiguration.Tag);
        for (int n = 0; n < services.getLength(); n++)
        {
            printServiceConfigurations.add(PrintServiceConfiguration.open((Element)services.item(n)));
        }
        log("Read " + file.getAbsolutePath() + ": " + printServiceConfigurations, LoggingLevel.verbose);
    }

    /**
     * Returns the directory holding the configuration file: the
     * EVBEDOR.PRINTSERVICE.DIR system property, else the working directory.
     * 
     * @return the default directory
     */
    public String getDefaultDirectory()
    {
        return System.getProperty(DirectoryProperty, System.getProperty("user.dir"));
    }

    /**
     * Returns the print service configurations read.
     * 
     * @return the print service configurations, in file order
     */
    public List getPrintServiceConfigurations()
    {
        return printServiceConfigurations;
    }

    /**
     * Returns the configured logging level, minimum without a Logging element.
     * 
     * @return the logging level
     */
    public LoggingLevel getLoggingLevel()
    {
        return (logging != null) ? logging.getLevel() : LoggingLevel.minimum;
    }

    /**
     * Writes a time-stamped line when the level is minimum or the configured
     * level is verbose.
     * 
     * @param txt message to log
     * @param level level of the message
     */
    public synchronized void log(String txt, LoggingLevel level)
    {
        if (level == LoggingLevel.minimum || getLoggingLevel() == LoggingLevel.verbose)
        {
            log.println(LogTimeStamp.getTimeStamp(true) + " " + LogTimeStamp.getTimeStamp(false) + txt);
        }
    }

    /**
     * Logs a throwable with its stack trace at the minimum level.
     * 
     * @param t the throwable to log
     */
    public synchronized void logException(Throwable t)
    {
        log(String.valueOf(t), LoggingLevel.minimum);
        t.printStackTrace(log);
    }
}
