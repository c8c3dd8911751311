package com.evbedor.PrintService;

import static com.evbedor.PrintService.FormattingHelper.NumericToString;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.List;

import javax.print.Doc;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

/**
 * Static facade over one shared Configuration instance, so every caller logs and reads settings
 * through the same object.
 */
public class RTConfiguration {

	private static Configuration configuration = new Configuration();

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

	public static List getPrintServiceConfigurations() {
		return configuration.getPrintServiceConfigurations();
	}	

	public static void log(String message, LoggingLevel loggingLevel) {
		configuration.log(message, loggingLevel);
	}

	public static void logException(Throwable t) {
		configuration.logException(t);
	}

	/**
	 * True only for exactly the verbose level.
	 */
	public static boolean isVerbose() {
    if (configuration.getLoggingLevel() == LoggingLevel.verbose) { return true; }
    else { return false; }
  }

	public static void logMethod(String msg) {
    configuration.log(msg, LoggingLevel.verbose );
  }
	
	/**
	 * Parameter lines are indented two spaces so they sit under the logMethod entry. Like
	 * logMethod, they are logged at verbose level.
	 */
	public static void logParameter(String name, String value) {
    configuration.log("  " + name + " = " + value, LoggingLevel.verbose );
  }

	public static void logParameter(String name, int value) {
    configuration.log("  " + name + " = " + NumericToString(value), LoggingLevel.verbose );
  }

	public static void logParameter(String name, float value) {
    configuration.log("  " + name + " = " + NumericToString(value), LoggingLevel.verbose );
  }

	/**
	 * Overloads are chosen at compile time, so a Doc held in an Object variable is logged by the
	 * Object overload instead.
	 */
	public static void logParameter(String name, Doc parameter) {
    String line = "  " + name + " = ";
    if (parameter != null) {
      line += parameter.getClass().getName() + "( data class = " + parameter.getDocFlavor().getRepresentationClassName() + " )";
    } else { line += "null"; }
    configuration.log(line, LoggingLevel.verbose );
  }

	public static void logParameter(String name, Object parameter) {
    configuration.log("  " + name + " = " + (parameter != null ? parameter.toString() : "null"), LoggingLevel.verbose );
  }

	public static void logParameter(String name, boolean parameter) {
    configuration.log("  " + name + " = " + String.valueOf(parameter), LoggingLevel.verbose );
  }

	/**
	 * Writes name=value pairs separated by commas. An empty set logs nothing after the "=".
	 */
	public static void logParameter(String name, AttributeSet attributes) {
    String line = "  " + name + " = ";
    if (attributes != null) {
      Attribute a[] = attributes.toArray();
      for (int i = 0; i < a.length; i++) {
        if (i > 0) { line += ", "; }
        line += a[i].getName() +"="+ a[i].toString();
      }
    } else { line += "null"; }
    configuration.log(line, LoggingLevel.verbose );
  }

  public static void logParameter(String name, int[] parameter) {
    String line = "  " + name + " = ";
    if (parameter != null) {
      for (int i = 0; i < parameter.length; i++) {
        if (i > 0) { line += ", "; }
        line += NumericToString(parameter[i]);
      }
    } else { line += "null"; }
    configuration.log(line, LoggingLevel.verbose );
  }
  public static void logParameter(String name, char[] parameter) {
    String line = "  " + name + " = ";
    if (parameter != null) {
      for (int i = 0; i < parameter.length; i++) {
        if (i > 0) { line += ", "; }
        line += parameter[i];
      }
    } else { line += "null"; }
    configuration.log(line, LoggingLevel.verbose );
  }
  /**
   * Each byte is cast straight to a char, so negative bytes sign-extend into high char values
   * instead of being decoded.
   */
  public static void logParameter(String name, byte[] parameter) {
    String line = "  " + name + " = ";
    if (parameter != null) {
      for (int i = 0; i < parameter.length; i++) {
        if (i > 0) { line += ", "; }
        line += (char)parameter[i];
      }
    } else { line += "null"; }
    configuration.log(line, LoggingLevel.verbose );
  }
  public static void logParameter(String name, Object[] parameter) {
    String line = "  " + name + " = ";
    if (parameter != null) {
      for (int i = 0; i < parameter.length; i++) {
        if (i > 0) { line += ", "; }
        if (parameter[i] != null) { line += parameter[i].toString(); }
        else { line += "null"; }
      }
    } else { line += "null"; }
    configuration.log(line, LoggingLevel.verbose );
  }

  /**
   * Writes the class name, then each path segment. Only the coordinates used by that segment type
   * are printed: MOVETO and LINETO use one point, QUADTO two, CUBICTO three. Six doubles hold the
   * largest case.
   */
  public static void logParameter(String name, Shape parameter) {
    String line = "";
    if (parameter != null) {
      line = parameter.getClass().getName();
      PathIterator itr = parameter.getPathIterator(null);
      int segment = 0;
      while (!itr.isDone()) {
        double[] arr = new double[6];
        int type = itr.currentSegment(arr);
        // " - " goes before the first segment and " : " between later ones. A shape with no
        // segments logs only its class name.
        if (segment > 0) { line += " : "; } else { line += " - ";}
        switch(type) {
          case PathIterator.SEG_CLOSE:
            line += "SEG_CLOSE";
            break;
          case PathIterator.SEG_CUBICTO:
            line += "SEG_CUBICTO(" + NumericToString(arr[0], 2) + ", " + NumericToString(arr[1], 2) + 
                    "), (" + NumericToString(arr[2], 2) + ", " + NumericToString(arr[3], 2) + 
                    "), (" + NumericToString(arr[4], 2) + ", " + NumericToString(arr[5], 2) + ")";
            break;
          case PathIterator.SEG_LINETO:
            line += "SEG_LINETO(" + NumericToString(arr[0], 2) + ", " + NumericToString(arr[1], 2) + ")";
            break;
          case PathIterator.SEG_MOVETO:
            line += "SEG_MOVETO(" + NumericToString(arr[0], 2) + ", " + NumericToString(arr[1], 2) + ")";
            break;
          case PathIterator.SEG_QUADTO:
            line += "SEG_QUADTO(" + NumericToString(arr[0], 2) + ", " + NumericToString(arr[1], 2) + 
                    "), (" + NumericToString(arr[2], 2) + ", " + NumericToString(arr[3], 2) + ")";
            break;
        }
        segment++;
        itr.next();
      }
    } else {
      line = "null";
    }
    configuration.log("  " + name + " = " + line, LoggingLevel.verbose);
  }

  public static String getDefaultDirectory() {
  	return configuration.getDefaultDirectory();
  }
  
  public static void initialize() {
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
