/*
 * Holds where a log is written and how much detail goes into it. open reads these settings from
 * the attributes of a Logging element, and createOutput opens the file. open defaults the file
 * name and directory to empty strings and maps the Level text to a LoggingLevel. createOutput
 * resolves the file name against the directory through Utilities.resolveFileName and returns a new
 * FileOutputStream, which the caller must close.
 */
package com.evbedor.PrintService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;

public class LoggingConfiguration 
{
	public final static String Tag = "Logging";
	public final static String AttributeName = "Name";
	public final static String AttributeDirectory = "Directory";
	public final static String AttributeLevel = "Level";


	private String fileName = "";
	public String getFileName()
	{
		return fileName;
	}
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Returns only the file name, not the directory or level.
	 */
	public String toString()
	{
		return fileName;
	}

	private String directory = "";
	public String getDirectory()
	{
		return directory;
	}
	public void setDirectory(String directory)
	{
		this.directory = directory;
	}

	/**
	 * Objects made with the constructor start at minimum, whereas open passes verbose to
	 * ChoiceFromString as its default.
	 */
	private LoggingLevel level = LoggingLevel.minimum;
	public LoggingLevel getLevel()
	{
		return level;
	}
	public void setLevel(LoggingLevel level)
	{
		this.level = level;
	}

	public OutputStream createOutput() throws FileNotFoundException
	{
		File logDirectory = new File(directory);
		String fileNameOnly = Utilities.resolveFileName(logDirectory, fileName);

		// FileOutputStream replaces the contents of an existing file and throws
		// FileNotFoundException when the path cannot be opened for writing.
		return new FileOutputStream(fileNameOnly);
	}

	// reads configuration from the document element node
	public static LoggingConfiguration open(Element root)
	{
		LoggingConfiguration logging = new LoggingConfiguration();

		logging.fileName = Utilities.getAttributeValue(root, AttributeName, "");
		logging.directory = Utilities.getAttributeValue(root, AttributeDirectory, "");
		logging.level = (LoggingLevel)FormattingHelper.ChoiceFromString(Utilities.getAttributeValue(root, AttributeLevel, ""), 
				LoggingLevel.values(), LoggingLevel.verbose);

		return logging;
	}
}
