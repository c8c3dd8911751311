package com.evbedor.PrintService;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.List;

import javax.print.Doc;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

/**
 * Provides access to the global configuration of the Document Printing
 * Service. 
 */
public class RTConfiguration
{
    /**
     * Configuration singleton.
     */
    private static Configuration configuration = new Configuration(false);

  	/**
  	 * Options that getOptionValue can look up by name. The last entry is numeric, and the others
  	 * map Yes/No labels to "true"/"false".
  	 */
  	public static OptionConfiguration[] Options = new OptionConfiguration[] {
  		new OptionConfiguration("Omit lines", new String[] { "Yes", "No" }, new String[] { "true", "false" }, "false"),
  		new OptionConfiguration("Omit rectangles", new String[] { "Yes", "No" }, new String[] { "true", "false" }, "false"),
  		new OptionConfiguration("Omit images", new String[] { "Yes", "No" }, new String[] { "true", "false" }, "false"),
  		new OptionConfiguration("Omit white rectangles", new String[] { "Yes", "No" }, new String[] { "true", "false" }, "true"),
  		new OptionConfiguration("Minimize image size", new String[] { "Yes", "No" }, new String[] { "true", "false" }, "true"),
  		new OptionConfiguration("Consolidate glyphs", new String[] { "Yes", "No" }, new String[] { "true", "false" }, "true"),
  		new OptionConfiguration("Max pages per output file", 0, false, false)
  	};

    /**
     * Returns a list of all print service configurations.
     *  
     * @return a list of all print service configurations
     */
    public static List getPrintServiceConfigurations()
    {
        // Every method delegates to one Configuration created when this class loads; this class
        // holds no other state.
        return configuration.getPrintServiceConfigurations();
    }

    /**
     * Adds a message to the output log file.
     * 
     * @param txt message to add to the output log file
     * @param level indicates the kind of a message (info, warning, error)
     */
     public static void log(String txt, LoggingLevel level)
    {
        configuration.log(txt, level);
    }

    /**
     * Logging exception messages to the log file.
     */
    public static void logException(Throwable t)
    {
        configuration.logException(t);
    }
    
    /**
     * Returns true if the log level is verbose.
     * 
     * @return true if the log level is verbose
     */
    public static boolean isVerbose()
    {
        // True only when the configured level is exactly verbose.
        if (configuration.getLoggingLevel() == LoggingLevel.verbose) { return true; }
        return false;
    }
    
    /**
     * Logging an entry to the print method into the log file 
     * (at "verbose" logging level).
     * 
     * @param logMessage message to log
     */
    public static void logMethod(String logMessage)
    {
        configuration.log(logMessage, LoggingLevel.verbose);
    }

    /**
     * Logging method's parameter (String) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, String value)
    {
        // The two-space indent sets parameter lines apart from the line written by logMethod.
        // Output looks like "  copies = 2".
        configuration.log("  " + name + " = " + value, LoggingLevel.verbose);
    }

    /**
     * Logging method's parameter (int) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, int value)
    {
        configuration.log("  " + name + " = " + FormattingHelper.NumericToString(value), LoggingLevel.verbose);
    }

    /**
     * Logging method's parameter (float) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, float value)
    {
        configuration.log("  " + name + " = " + FormattingHelper.NumericToString(value), LoggingLevel.verbose);
    }
    
    /**
     * Logging method's parameter (Doc's class) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param doc parameter's value
     */
    public static void logParameter(String name, Doc doc)
    {
        String value = "  " + name + " = ";
        if (doc != null) 
        {
            // Only the Doc's class and its flavor's representation class are logged, never the
            // document data.
            value = value + doc.getClass().getName() + "( data class = " + doc.getDocFlavor().getRepresentationClassName() + " )";
        }
        else
        {
            value = value + "null";
        }
        configuration.log(value, LoggingLevel.verbose);
    }
    
    /**
     * Logging method's parameter (Object) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, Object value)
    {
        // Java picks this overload only when no more specific one matches the argument's static
        // type. A String[] goes to the Object[] overload instead.
        configuration.log("  " + name + " = " + (value!=null ? value.toString() : "null"), LoggingLevel.verbose);
    }

    /**
     * Logging method's parameter (boolean) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, boolean value)
    {
        configuration.log("  " + name + " = " + String.valueOf(value), LoggingLevel.verbose);
    }
    
    /**
     * Logging method's parameter (AttributeSet) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, AttributeSet value)
    {
        String v = "  " + name + " = ";
        if (value != null) 
        {
            // Entries are joined as "name=value, name=value". An empty set logs just "  name = ",
            // while null logs "null".
            Attribute[] attributes = value.toArray();
            for (int i=0; i<attributes.length; i++)
            {
                if (i>0) { v = v + ", "; }
                v = v + attributes[i].getName() + "=" + attributes[i].toString();
            }
        }
        else
        {
            v = v + "null";
        }
        configuration.log(v, LoggingLevel.verbose);
    }
    
    /**
     * Logging method's parameter (int array) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, int[] value)
    {
        String v = "  " + name + " = ";
        if (value != null) 
        {
            // An empty array adds nothing after " = ", which tells it apart from a null array.
            for (int i=0; i<value.length; i++)
            {
                if (i>0) { v = v + ", "; }
                v = v + FormattingHelper.NumericToString(value[i]);
            }
        }
        else
        {
            v = v + "null";
        }
        configuration.log(v, LoggingLevel.verbose);
    }
    
    /**
     * Logging method's parameter (char array) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, char[] value)
    {
        String v = "  " + name + " = ";
        if (value != null) 
        {
            for (int i=0; i<value.length; i++)
            {
                if (i>0) { v = v + ", "; }
                // Characters are appended as they are, separated by commas: {'a','b'} logs "a, b".
                v = v + value[i];
            }
        }
        else
        {
            v = v + "null";
        }
        configuration.log(v, LoggingLevel.verbose);
    }
    
    /**
     * Logging method's parameter (byte array) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, byte[] value)
    {
        String v = "  " + name + " = ";
        if (value != null) 
        {
            for (int i=0; i<value.length; i++)
            {
                if (i>0) { v = v + ", "; }
                v = v + (char)value[i];
            }
        }
        else
        {
            v = v + "null";
        }
        configuration.log(v, LoggingLevel.verbose);
    }
    
    /**
     * Logging method's parameter (Object array) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, Object[] value)
    {
        String v = "  " + name + " = ";
        if (value != null) 
        {
            for (int i=0; i<value.length; i++)
            {
                if (i>0) { v = v + ", "; }
                if (value[i] != null) { v = v + value[i].toString(); }
                else { v = v + "null"; }
            }
        }
        else
        {
            v = v + "null";
        }
        configuration.log(v, LoggingLevel.verbose);
    }
    
    /**
     * Logging method's parameter (Shape) into the log file 
     * (at "verbose" logging level).
     * 
     * @param name name of the parameter
     * @param value parameter's value
     */
    public static void logParameter(String name, Shape value)
    {
        String v;
        if (value != null) 
        {
            v = value.getClass().getName();

            // A null transform yields the shape's own, untransformed coordinates.
            PathIterator pathIterator = value.getPathIterator(null);
            int cs;
            // Six doubles hold up to three coordinate pairs, the most any segment fills
            // (SEG_CUBICTO).
            double[] points = new double[6];
            int p = 0;
            // for each segment
            do 
            {
                // The do-while body runs once before any test, so this check stops an empty path
                // from reading a segment. Such a path logs only the class name.
                if (!pathIterator.isDone())
                {
                    cs = pathIterator.currentSegment(points);

                    // The first segment follows " - " and later ones " : ". For example:
                    // "java.awt.Rectangle - SEG_MOVETO(x, y) : SEG_LINETO(x, y) : ... :
                    // SEG_CLOSE".
                    if (p > 0) { v = v + " : "; }
                    else { v = v + " - "; }

                    switch (cs)
                    {
                        case PathIterator.SEG_MOVETO:  { v = v + "SEG_MOVETO(" + FormattingHelper.NumericToString(points[0], 2) + ", " + FormattingHelper.NumericToString(points[1], 2) + ")"; break; }
                        case PathIterator.SEG_LINETO:  { v = v + "SEG_LINETO(" + FormattingHelper.NumericToString(points[0], 2) + ", " + FormattingHelper.NumericToString(points[1], 2) + ")"; break; }
                        case PathIterator.SEG_QUADTO:  { v = v + "SEG_QUADTO(" + FormattingHelper.NumericToString(points[0], 2) + ", " + FormattingHelper.NumericToString(points[1], 2) + "), (" +  FormattingHelper.NumericToString(points[2], 2) + ", " + FormattingHelper.NumericToString(points[3], 2) + ")" ; break; }
                        case PathIterator.SEG_CUBICTO: { v = v + "SEG_CUBICTO(" + FormattingHelper.NumericToString(points[0], 2) + ", " + FormattingHelper.NumericToString(points[1], 2) + "), (" +  FormattingHelper.NumericToString(points[2], 2) + ", " + FormattingHelper.NumericToString(points[3], 2) + "), (" +  FormattingHelper.NumericToString(points[4], 2) + ", " + FormattingHelper.NumericToString(points[5], 2) + ")"; break; }
                        // SEG_CLOSE carries no coordinates. Any other segment type adds only its
                        // separator but is still counted.
                        case PathIterator.SEG_CLOSE:   { v = v + "SEG_CLOSE"; break; }
                    }
                    p++;
                    pathIterator.next();
                }
            } 
            while (!pathIterator.isDone());
        }
        else
        {
            v = "null";
        }
        configuration.log("  " + name + " = " + v, LoggingLevel.verbose);
    }

    /**
     * Returns the default directory of the Document Printing Service
     * installation.
     * 
     * @return default directory of the Document Printing Service
     *         installation
     */
    public static String getDefaultDirectory()
    {
        return configuration.getDefaultDirectory();
    }

    /**
     * Initializes the global configuration 
     */
    public static void initialize()
    {
        configuration.initialize();
    }

   /**
    * The first entry in Options whose name equals opt's name supplies the value. A name not in
    * Options returns "" rather than null.
    */
   public static String getOptionValue(String defaultOptionName, OptionSpecification opt) {
   	OptionConfiguration optionFound = null;
   	for (OptionConfiguration configOpt : Options) {
   		if (opt.getName().equals(configOpt.getName())) {
   			optionFound = configOpt;
   			break;
   		}
   	}
	  
   	if (optionFound != null) { return optionFound.getValue(opt); }
   	else {
   		return "";
   	}
   }
}
