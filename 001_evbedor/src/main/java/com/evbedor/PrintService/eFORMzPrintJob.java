package com.evbedor.PrintService;

import com.evbedor.common1.HttpClient;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.TextSyntax;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;

/**
 * DocPrintJob that writes a Pageable document as XML import files, split by the configured page
 * limit. Streams, byte arrays, readers, strings and char arrays are copied to one file unchanged.
 * Listeners and job attributes are not supported; those methods only log.
 */
public class eFORMzPrintJob implements DocPrintJob {
	public static final String EFZIMPORT = "efzImport" ;
	public static final String AttributeService = "Service";
	public static final String AttributeCopies = "Copies";
	public static final String AttributeJobName = "JobName";
	public static final String AttributeUser = "User";	
	
	private PrintService service ;
	/**
	 * Per-job state shared by the helper methods, so one instance should run only one print call
	 * at a time.
	 */
	private OutputFileInfo outputFileInfo;
	private XMLOutputter xmlOutputter ;

	//Constructor
	public eFORMzPrintJob(PrintService service) {
		this.service = service ;		
	}

	//Get the PrintService for the job
	public PrintService getPrintService() {		
		return this.service ;
	}
	
	public PrintJobAttributeSet getAttributes() {
    	if (RTConfiguration.isVerbose()) {
    		RTConfiguration.logMethod("eFORMzPrintJob:getAttributes()");
    	}	
		// Element 0 is getStackTrace itself and element 1 is the calling method. The logged name
		// is therefore this method's own frame.
		StackTraceElement[] traceStack = Thread.currentThread().getStackTrace();
		if (traceStack != null && traceStack.length>2 ) {
			RTConfiguration.log(traceStack[1].toString()+" not implemented", LoggingLevel.minimum);
		}		

		return null ;
	}

	public void addPrintJobListener(PrintJobListener listener) {
    	if (RTConfiguration.isVerbose()) {
    		RTConfiguration.logMethod("eFORMzPrintJob:addPrintJobListener()");
    		RTConfiguration.logParameter("listener", listener);
    	}	
		StackTraceElement[] traceStack = Thread.currentThread().getStackTrace();
		if (traceStack != null && traceStack.length>2 ) {
			RTConfiguration.log(traceStack[1].toString()+" not implemented", LoggingLevel.minimum);
		}		
	}

	public void removePrintJobListener(PrintJobListener listener) {
    	if (RTConfiguration.isVerbose()) {
    		RTConfiguration.logMethod("eFORMzPrintJob:removePrintJobListener()");
    		RTConfiguration.logParameter("listener", listener);
    	}	
		StackTraceElement[] traceStack = Thread.currentThread().getStackTrace();
		if (traceStack != null && traceStack.length>2 ) {
			RTConfiguration.log(traceStack[1].toString()+" not implemented", LoggingLevel.minimum);
		}		
	}

	public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
    	if (RTConfiguration.isVerbose()) {
    		RTConfiguration.logMethod("eFORMzPrintJob:addPrintJobAttributeListener()");
    		RTConfiguration.logParameter("listener", listener);
    		RTConfiguration.logParameter("attributes", attributes);
    	}	
		StackTraceElement[] traceStack = Thread.currentThread().getStackTrace();
		if (traceStack != null && traceStack.length>2 ) {
			RTConfiguration.log(traceStack[1].toString()+" not implemented", LoggingLevel.minimum);
		}
	}

	public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
    	if (RTConfiguration.isVerbose()) {
    		RTConfiguration.logMethod("eFORMzPrintJob:removePrintJobAttributeListener()");
    		RTConfiguration.logParameter("listener", listener);
    	}	
		StackTraceElement[] traceStack = Thread.currentThread().getStackTrace();
		if (traceStack != null && traceStack.length>2 ) {
			RTConfiguration.log(traceStack[1].toString()+" not implemented", LoggingLevel.minimum);
		}
	}

	public void print(Doc doc, PrintRequestAttributeSet attributes) {
    	if (RTConfiguration.isVerbose()) {
    		RTConfiguration.logMethod("eFORMzPrintJob:print()");
    		RTConfiguration.logParameter("doc", doc);
    		RTConfiguration.logParameter("attributes", attributes);
    	}

    	this.service.getAttribute(PrinterIsAcceptingJobs.class);
    	
    	//Extract JobName, Copies, User
    	int copies = 1;
    	String jobName = "eFORMz";
    	String userName = "eFORMz";

    	//Try to extract Copies
    	Attribute copiesAttr = attributes.get(Copies.class);
    	if (copiesAttr != null) {
    		// Copies extends IntegerSyntax, so this cast always holds.
    		IntegerSyntax is = (IntegerSyntax)copiesAttr;
    		copies = is.getValue();
    	}    	
        //Try to extract JobName
    	Attribute job = attributes.get(JobName.class);
    	if (job != null) {
    		// JobName and RequestingUserName both extend TextSyntax.
    		TextSyntax ts = (TextSyntax)job;
    		jobName = ts.getValue();
    	}
    	//Try to extract User
    	Attribute user = attributes.get(RequestingUserName.class);
    	if (user != null) {
    		TextSyntax ts = (TextSyntax)user;
    		userName = ts.getValue();
    	}
    	
    	//Try to extract PageRanges
        PageRanges pageRanges = new PageRanges(1,Integer.MAX_VALUE);       
    	Attribute pr = attributes.get(PageRanges.class);
    	if (pr != null) {
    		pageRanges = (PageRanges)pr;
    	}    	
    	
    	try {
    		//If the doc is pageable 
        	Object obj = doc.getPrintData();
        	// A null print data object throws here and is logged below. Print data of a type not
        	// listed produces no output.
        	if (Pageable.class.isAssignableFrom(obj.getClass())) {
    			int pageIndex = 0;
    			int pageNumber = 0;

        		int pagesInFile = 0;
        		int maxPages = Integer.MAX_VALUE;
        		
        		//Start output
        		startOutput(copies,jobName,userName);
        		
        		//Use the PrintServiceConfiguration to get the max pages per file
        		String mpf = ((eFORMzPrintService)this.service).getPSCfg().getOptionValue("Max pages per output file");
        		maxPages = FormattingHelper.StringToInt(mpf,Integer.MAX_VALUE);
        		// Zero or a negative setting means no per-file limit.
        		if (maxPages <= 0) {
        			maxPages = Integer.MAX_VALUE;
        		}
        		//Invariant : File has been opened, XML element has been opened...
        		while ((pageNumber = pageRanges.next(pageNumber)) >= 0) {
        			//Fix pageNumber and pageIndex
        			pageNumber = pageNumber>0?pageNumber:1;
        			// PageRanges numbers pages from 1 and Pageable indexes from 0. With the
        			// default range, pages 1, 2, 3 map to indices 0, 1, 2.
        			pageIndex = pageNumber>0?(pageNumber-1):0;
        			
        			int response = Printable.NO_SUCH_PAGE;
        			try {
        				RTConfiguration.log("Page " + FormattingHelper.NumericToString(pageNumber) + " started...", LoggingLevel.verbose);
        				
		        		//Get and configure the Printable for the page
		        		Printable printable = ((Pageable)obj).getPrintable(pageIndex);
		        		PageFormat pageFormat = ((Pageable)obj).getPageFormat(pageIndex);
		                
		        		eFORMzGraphics graphics = new eFORMzGraphics((eFORMzPrintService)this.service);        		
		        		response = printable.print((java.awt.Graphics)graphics, pageFormat, pageIndex);
		        		if (response == Printable.PAGE_EXISTS) {		        			
		        			//Do we need to create a new output file?
		        			if (pagesInFile >= maxPages) {
		        				//Close current output file and start a new one
		        				closeOutput();
		        				pagesInFile = 0 ;
		        				startOutput(copies,jobName,userName);
		        			}
		        			//Output ImportedPage
		        			ImportedPage importedPage = new ImportedPage(pageNumber,pageFormat.getWidth()*10,pageFormat.getHeight()*10);
		        			importedPage.output(this.xmlOutputter);
		        			List<ImportedObject> objects = graphics.getPageObjects();
		        			for (ImportedObject o : objects) {
		        				o.output(this.xmlOutputter);
		        			}
		        			//Close importedPage
		        			this.xmlOutputter.writeEndElement();
		        			pagesInFile++;
		        			RTConfiguration.log("Page " + FormattingHelper.NumericToString(pageNumber) + " ended...", LoggingLevel.verbose);
		        		}
        			}
        			catch(IndexOutOfBoundsException e) {
        				RTConfiguration.logException(e);
        			}
        			// response starts as NO_SUCH_PAGE, so an IndexOutOfBoundsException from
        			// getPrintable also ends the loop here. This is how the open-ended default
        			// range stops after the last page.
        			if (response == Printable.NO_SUCH_PAGE) {
	        			RTConfiguration.log("Page " + FormattingHelper.NumericToString(pageNumber) + " does not exist", LoggingLevel.verbose);
        				break;
	        		}
        		}
        		// Always closes the file opened before the loop. If the first requested page does
        		// not exist, that file holds only the root element.
        		closeOutput();
        	}
        	else
        	//It is not pageable
        	{
        		//If the doc is InputStream
            	if (InputStream.class.isAssignableFrom(obj.getClass())) {
            		printStream((InputStream)obj);
            	}
            	else
            	//If the doc print data is byte array
            	if (byte[].class.isAssignableFrom(obj.getClass())) {
            		printStream(new ByteArrayInputStream((byte[])obj));
            	}
            	else
            	//If the print data is a Reader
            	if (Reader.class.isAssignableFrom(obj.getClass())) {
            		printReader((Reader)obj);
            	}
            	else
                //If the print data is String
            	if (String.class.isAssignableFrom(obj.getClass())) {
            		printReader(new StringReader((String)obj));
            	}
            	else
            	//If the print data is char array
            	if (char[].class.isAssignableFrom(obj.getClass())) {
            		printReader(new CharArrayReader((char[])obj));
            	}
        	}
    		RTConfiguration.log("Done printing document", LoggingLevel.verbose);        
    	} 
    	catch (IOException e) {
			RTConfiguration.logException(e);
    	} 
    	catch (PrinterException e) {
			RTConfiguration.logException(e);
    	} catch (Exception e) {
			RTConfiguration.logException(e);    		
    	} catch (Throwable e) {
			RTConfiguration.logException(e);    		
    	}
    }
    /**
     * Replaces the current file and outputter, and writes the root element with job settings as
     * attributes. Any failure is rethrown unchecked.
     */
    private void startOutput(int copies, String jobName, String userName) {
		try {
    		//Open a file for output
    		this.outputFileInfo = ((eFORMzPrintService)this.service).getOutputFileInfo();
    		if (outputFileInfo == null) {
    			throw new Exception("Could not create output file");
    		}
    		RTConfiguration.log("Created "+this.outputFileInfo.getFileName(), LoggingLevel.verbose);
    		
    		OutputStream os = this.outputFileInfo.getOS();
    		if (os == null) {
    			throw new Exception("OutputStream is null");
    		}
    			
    		this.xmlOutputter = new XMLOutputter(os);
    		
    		//Start output element EFZIMPORT
    		xmlOutputter.writeStartElement(EFZIMPORT);
    		//Add attributes
    		xmlOutputter.writeAttribute(AttributeService,service.getName());
    		xmlOutputter.writeAttribute(AttributeCopies,FormattingHelper.NumericToString(copies));
    		xmlOutputter.writeAttribute(AttributeJobName,jobName);
    		xmlOutputter.writeAttribute(AttributeUser,userName);    				
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
    }
    private void closeOutput() throws IOException {
		//Close output elements for EFZImport
		this.xmlOutputter.writeEndElement();
		this.xmlOutputter.flush();
		this.xmlOutputter.close();
			
		// The underlying stream is flushed and closed here as well, whatever the outputter did
		// with it.
		OutputStream os = this.outputFileInfo.getOS();
		os.flush();
		os.close();
		
		processOutputFile();
    }
    private void printStream(InputStream is) {
    	try {
    		//Open a file for output
    		this.outputFileInfo = ((eFORMzPrintService)this.service).getOutputFileInfo();
    		if (outputFileInfo == null) {
    			throw new Exception("Could not create output file");
    		}
    		RTConfiguration.log("Created "+this.outputFileInfo.getFileName(), LoggingLevel.verbose);
    		
    		OutputStream os = this.outputFileInfo.getOS();
    		if (os == null) {
    			throw new Exception("OutputStream is null");
    		}
	    	
    		// read returns -1 only at the end of input. A count of 0 writes nothing and the loop
    		// keeps reading.
    		byte[] buffer = new byte[32768];
    		int count;
    		do {
	    		count = is.read(buffer);
	    		if (count > 0) {
	    			os.write(buffer,0,count);
	    		}
    		}
    		while (count >= 0);
    		is.close();
    		os.flush();
    		os.close();
    		
    		processOutputFile();
    	}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}    	
    }
    private void printReader(Reader r) {
		try {
    		//Open a file for output
    		this.outputFileInfo = ((eFORMzPrintService)this.service).getOutputFileInfo();
    		if (outputFileInfo == null) {
    			throw new Exception("Could not create output file");
    		}
    		RTConfiguration.log("Created "+this.outputFileInfo.getFileName(), LoggingLevel.verbose);
    		
    		OutputStream os = this.outputFileInfo.getOS();
    		if (os == null) {
    			throw new Exception("OutputStream is null");
    		}
	    	
    		// Characters from the reader are written as UTF-8 bytes.
    		OutputStreamWriter osw = new OutputStreamWriter(os,"UTF-8");
    		
    		char[] buffer = new char[32768];
    		int count;
    		do {
	    		count = r.read(buffer);
	    		if (count > 0) {
	    			osw.write(buffer,0,count);
	    		}
    		}
    		while (count >= 0);
    		r.close();
    		osw.flush();
    		osw.close();
    		
    		processOutputFile();
    	}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}    	
    }    
    private void processOutputFile() throws IOException {
    	String fileName = this.outputFileInfo.getFileName();
    	if (fileName != null) {
	    	//Rename the .hld file to the final file name
	    	File file = new File(fileName);
	    	// Data sits under the file name plus ".hld" until this rename. Any file already using
	    	// the final name is deleted first, since File.renameTo may fail when the target
	    	// exists.
	    	File newFile = new File(fileName + ".hld");
	    	if (file.exists()) {
	    		file.delete();
	    	}
	    	newFile.renameTo(file);
    	}
    	RTConfiguration.log("File " + this.outputFileInfo.getFileName() + " closed", LoggingLevel.verbose);
		
		//Process with Director?
    	PrintServiceConfiguration psCfg = ((eFORMzPrintService)this.service).getPSCfg();
    	// Director is contacted only after the rename, so the final file name already exists when
    	// the request is sent.
    	if (psCfg.getProcessWDirector()) {
    		RTConfiguration.log("Processing with Director at " + psCfg.getWebServiceUrl() + " (Director Host: " + psCfg.getHost() + ")", LoggingLevel.verbose);
    		
        	HttpClient client = new HttpClient();
    		//Set web service URL
    		client.setURL(psCfg.getWebServiceUrl());
        	
        	Map<String,String> items = new HashMap<String,String>(11);
        	
        	items.put("APP","com.evbedor.eformz.eFORMzApp");
        	items.put("director","");
        	items.put("Host",psCfg.getHost());
        	items.put("Port",psCfg.getPort());
        	items.put("User",psCfg.getUser());
        	items.put("Password",psCfg.getPassword());
        	items.put("ConfigurationName",psCfg.getConfiguration());
        	items.put("QueueName",psCfg.getQueue());
        	items.put("ProcessData","true");
    	
        	client.SendURLEncodedRequest(items);
    		client.GetURLEncodedResponse();
    		client.close();
    		
    		RTConfiguration.log(client.getReturnCode(), LoggingLevel.verbose);
    	}		    	
    }

    //Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    	// The unchecked cast to T is erased, so any Throwable, checked or not, is rethrown as is.
    	// The method never returns; the RuntimeException return type only lets callers write
    	// "throw sneakyThrow(t)" as an ending statement.
    	throw (T) thrown;
    }
}
