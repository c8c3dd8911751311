/*
 * Pairs an output stream with the file name it was opened for; both are fixed at construction and
 * have no setters.
 */
package com.evbedor.PrintService;

import java.io.OutputStream;

public class OutputFileInfo 
{
	public OutputFileInfo(String fileName, OutputStream outputStream)
	{
		this.fileName = fileName;
		this.outputStream = outputStream;
	}
	
	private String fileName;
	public String getFileName()
	{
		return fileName;
	}
	
	private OutputStream outputStream;
	public OutputStream getOS()
	{
		return outputStream;
	}
}
