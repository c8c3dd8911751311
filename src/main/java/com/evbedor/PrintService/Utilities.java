/*
 * Helpers for reading DOM attributes with a fallback, building unique timestamped file names,
 * creating directories and joining a path to a file name. They share no state, and the only lock
 * is on resolveFileName.
 */
package com.evbedor.PrintService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Element;

public class Utilities {
		
	/**
	 * The value comes from the element only when hasAttribute is true, so a missing attribute
	 * gives defaultValue while an attribute that is present but empty stays empty.
	 */
	static String getAttributeValue(Element dataSourceNode, String attributeName, String defaultValue) {
		String attributeValue;
		if (dataSourceNode.hasAttribute(attributeName)) { attributeValue = dataSourceNode.getAttribute(attributeName); }
		else { attributeValue = defaultValue; }
		
		return attributeValue;
	}

  // Builds a timestamped file name in the directory, adding a counter suffix if the name is taken
  static synchronized String resolveFileName(java.io.File containerDirectory, String fileName) {
    // The timestamp goes down to milliseconds and is taken once, so every candidate name in the
    // loop shares it.
    String currentTime = new SimpleDateFormat("yyMMdd_HHmmss_SSS").format(Calendar.getInstance().getTime());
    String newFileName = "";
    
    String fileExtension = "";
    String fileNameOnly = fileName;
    int periodPosition;
    // The split is at the last period: "report.pdf" becomes "report" plus the timestamp plus
    // ".pdf", and a name with no period gets no extension.
    if ((periodPosition = fileName.lastIndexOf('.')) >=0 ) {
    	fileExtension = fileName.substring(periodPosition);
    	fileNameOnly = fileName.substring(0, periodPosition);
    }

    java.io.File file;
    int count = 0;
    String auxCounter = "";
    // The first try has no suffix; later tries add _0, _1 and so on. The loop ends once count
    // reaches 1000, after _998, and returns the last name built.
    do {
      newFileName = fileNameOnly + currentTime + auxCounter + fileExtension;
      file = new java.io.File(containerDirectory, newFileName);
      auxCounter = "_" + String.valueOf(count++);
    } while ((file.exists() && count < 1000));
    
    return file.getAbsolutePath();
  }
  
  public static void createDirectories(String path) {
  	java.io.File f;
  	if (!(f = new java.io.File(path)).exists()) {
  		f.mkdirs();
		}
  }
  
  /**
   * A null or blank path gives just the trimmed file name. A separator is added only when the
   * trimmed path lacks one, so "/tmp " and "a.txt" give "/tmp/a.txt" where the separator is "/".
   */
  public static String fullFileName(String pathName, String fileName) {
  	String fullFileName;
  	if (pathName != null) { 
  		fullFileName = pathName.trim();
  		if (fullFileName.length() > 0) {
  			if (!fullFileName.endsWith(java.io.File.separator)) { fullFileName += java.io.File.separator; }
  		}
  		fullFileName += fileName.trim();
  	}
  	else {
  		fullFileName = fileName.trim();
  	}
  	return fullFileName;
  }
}
