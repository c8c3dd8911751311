/*
 * Turns a print request into output and sends it to the destination configured for the print
 * service: a file, a JMS queue, a socket or an HTTP endpoint. print() reads copies, job name, user
 * and page ranges from the request attributes into fields. A Pageable is drawn page by page into
 * an XML document, which can be split across several outputs. Stream, byte, reader, string or char
 * data is copied through as is. Each output runs prepareOutput, then writing, then deliverOutput,
 * which share the outputStream and outputFileName fields, and a failed send falls back to the
 * backup output when one is configured.
 */
package com.evbedor.PrintService;

import com.evbedor.common1.HttpClient;
import com.evbedor.common1.JMSMsgProperty;
import com.evbedor.common1.JMSQueueWriter;
import com.evbedor.common1.SocketWriter;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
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
 * A DocPrintJob whose listener and attribute methods only log, so all the real work happens in
 * print(). Because the job settings and the current output live in fields, one instance must not
 * run two print calls at the same time.
 */
public class eFORMzPrintJob implements DocPrintJob
{
	/**
	 * Name of the root XML element that opens each output built from Pageable data.
	 */
	public static final String EFZIMPORT   = "efzImport";

	/**
	 * These four names are written as attributes on the root element and also sent as the first
	 * JMS message properties, so renaming one changes both formats.
	 */
	public static final String AttributeService = "Service";
	public static final String AttributeCopies  = "Copies";
	public static final String AttributeJobName = "JobName";
	public static final String AttributeUser    = "User";

	private PrintService printService;

	/**
	 * copies, jobName and user are reset and filled by print() before any output starts, and are
	 * then read by beginXmlOutput and sendToJms.
	 */
	private int copies;
	private String jobName;
	private String user;
	/**
	 * Set only for file output, to the final name without the ".hld" suffix; deliverOutput renames
	 * the temporary file to this name.
	 */
	private String outputFileName;
	/**
	 * Replaced by each prepareOutput call. It is a FileOutputStream for file output and a
	 * ByteArrayOutputStream for the other types, which is what the casts in the delivery code rely
	 * on.
	 */
	private OutputStream outputStream;

	/**
	 * Created anew for each XML output by beginXmlOutput, so it always writes into the current
	 * outputStream.
	 */
	private XMLOutputter xmlOutputter;

	public eFORMzPrintJob(PrintService service)
	{
		printService = service;
	}

	@Override
    public PrintService getPrintService()
    {
	    return printService;
    }

	@Override
    public PrintJobAttributeSet getAttributes()
    {
		if (RTConfiguration.isVerbose())
		{
			RTConfiguration.logMethod("eFORMzPrintJob:getAttributes()");
		}

	    // Logs the name of the running method as not implemented; index 1 is normally that method,
	    // because index 0 is getStackTrace itself.
	    StackTraceElement[] elements;
		if ((elements = Thread.currentThread().getStackTrace()) != null)
		{
			if (elements.length > 2)
			{
				RTConfiguration.log(elements[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}

	    // Callers get null instead of an attribute set.
	    return null;
    }

	@Override
    public void addPrintJobListener(PrintJobListener listener)
    {
		if (RTConfiguration.isVerbose())
		{
			RTConfiguration.logMethod("eFORMzPrintJob:addPrintJobListener()");
			RTConfiguration.logParameter("listener", listener);
		}

	    StackTraceElement[] elements;
		if ((elements = Thread.currentThread().getStackTrace()) != null)
		{
			if (elements.length > 2)
			{
				RTConfiguration.log(elements[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
    }

	@Override
    public void removePrintJobListener(PrintJobListener listener)
    {
		if (RTConfiguration.isVerbose())
		{
			RTConfiguration.logMethod("eFORMzPrintJob:removePrintJobListener()");
			RTConfiguration.logParameter("listener", listener);
		}
	    StackTraceElement[] elements;
		if ((elements = Thread.currentThread().getStackTrace()) != null)
		{
			if (elements.length > 2)
			{
				RTConfiguration.log(elements[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
    }

	@Override
    public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes)
    {
		if (RTConfiguration.isVerbose())
		{
			RTConfiguration.logMethod("eFORMzPrintJob:addPrintJobAttributeListener()");
			RTConfiguration.logParameter("listener", listener);
			RTConfiguration.logParameter("attributes", attributes);
		}

	    StackTraceElement[] elements;
		if ((elements = Thread.currentThread().getStackTrace()) != null)
		{
			if (elements.length > 2)
			{
				RTConfiguration.log(elements[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
    }

	@Override
    public void removePrintJobAttributeListener(PrintJobAttributeListener listener)
    {
		if (RTConfiguration.isVerbose())
		{
			RTConfiguration.logMethod("eFORMzPrintJob:removePrintJobAttributeListener()");
			RTConfiguration.logParameter("listener", listener);
		}

	    StackTraceElement[] elements;
		if ((elements = Thread.currentThread().getStackTrace()) != null)
		{
			if (elements.length > 2)
			{
				RTConfiguration.log(elements[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
    }

	@Override
    public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException
    {
		if (RTConfiguration.isVerbose())
		{
			RTConfiguration.logMethod("eFORMzPrintJob:print()");
			RTConfiguration.logParameter("doc", doc);
			RTConfiguration.logParameter("attributes", attributes);
		}

		Attribute currentAttribute;
		int index;
		Printable printable;
		PageFormat pageFormat;
		Object printData;
		eFORMzGraphics graphics;
		PageRanges ranges;
		OutputConfiguration outputConfiguration;
		eFORMzPrintService eFormzService;

		if (doc == null)
		{
			RTConfiguration.log("Doc is null", LoggingLevel.verbose);
		}

		printService.getAttribute(PrinterIsAcceptingJobs.class);

		// Defaults for when the request carries no attributes or leaves one of these out.
		copies = 1;
		user = "eFORMz";
		jobName = "eFORMz";

		eFormzService = (eFORMzPrintService)printService;
		outputConfiguration = eFormzService.getPSCfg().getOutput();
		// Page numbers are 1-based, and the default range covers every page the Pageable reports
		// as existing.
		ranges = new PageRanges(1, Integer.MAX_VALUE);
		if (attributes != null)
		{
			currentAttribute = attributes.get(Copies.class);
			if (currentAttribute != null)
			{
				// Copies is not applied here; it is only passed on as the Copies attribute or
				// message property.
				copies = ((IntegerSyntax)currentAttribute).getValue();
			}

			currentAttribute = attributes.get(JobName.class);
			if (currentAttribute != null)
			{
				jobName = ((TextSyntax)currentAttribute).getValue();
			}

			currentAttribute = attributes.get(RequestingUserName.class);
			if (currentAttribute != null)
			{
				user = ((TextSyntax)currentAttribute).getValue();
			}

			currentAttribute = attributes.get(PageRanges.class);
			if (currentAttribute != null)
			{
				ranges = (PageRanges) currentAttribute;
			}
		}

		try
		{
			// A null print data ends the job quietly with a log entry, no output and no exception.
			if ((printData = doc.getPrintData()) == null)
			{
				RTConfiguration.log("Data is null", LoggingLevel.minimum);
				return;
			}
			RTConfiguration.log(printData.getClass().getName(), LoggingLevel.verbose);

			// The type checks run in a fixed order, and only Pageable data is rendered; every
			// other supported type is copied straight through to the output.
			if (Pageable.class.isAssignableFrom(printData.getClass()))
			{
				int maxPagesPerFile;
				int pagesInFile;
				int retVal;
				int pageIndex;
				int prevPageIndex;

				beginXmlOutput(eFormzService, outputConfiguration);

				// A value of zero or below means no limit. For example, a limit of 2 with pages 1
				// to 5 gives three outputs holding pages 1-2, 3-4 and 5.
				maxPagesPerFile = FormattingHelper.StringToInt(eFormzService.getPSCfg().getOptionValue("Max pages per output file"), Integer.MAX_VALUE);
				if (maxPagesPerFile <= 0)
				{
					maxPagesPerFile = Integer.MAX_VALUE;
				}

				pagesInFile = 0;

				prevPageIndex = 0;
				// PageRanges.next returns the lowest selected page above the number it is given,
				// or -1 when none is left. For a range of 2-3 the calls are next(0)=2, next(2)=3
				// and next(3)=-1, so page indexes 1 and 2 are printed.
				while ((index = ranges.next(prevPageIndex)) >= 0)
				{
					// A page number of 0 is treated as page 1, so the 0-based pageIndex below
					// never becomes negative.
					if (index == 0)
					{
						index = 1;
					}
					pageIndex = index - 1;
					retVal = Printable.NO_SUCH_PAGE;
					try
					{
						RTConfiguration.log("Page " + FormattingHelper.NumericToString(index) + " started...", LoggingLevel.verbose);
						printable = (((Pageable)printData).getPrintable(pageIndex));
						pageFormat = (((Pageable)printData).getPageFormat(pageIndex));
						// Each page gets a new graphics object, so its collected page objects hold
						// only that page's drawing.
						graphics = new eFORMzGraphics(eFormzService);
						retVal = printable.print(graphics, pageFormat, pageIndex);
						if (retVal == Printable.PAGE_EXISTS)
						{
							// The split is checked only after the page is known to exist. As a
							// result a new output is never opened just to stay empty, and the last
							// one is always closed by finishXmlOutput after the loop.
							if (pagesInFile >= maxPagesPerFile)
							{
								finishXmlOutput(eFormzService, outputConfiguration);
								pagesInFile = 0;
								beginXmlOutput(eFormzService, outputConfiguration);
							}

							(new ImportedPage(index, pageFormat.getWidth()*10, pageFormat.getHeight()*10)).output(xmlOutputter);
							for (ImportedObject importedObject : (List<ImportedObject>) graphics.getPageObjects())
							{
								importedObject.output(xmlOutputter);
							}
							// Ends one element per page, which leaves only the root element
							// started in beginXmlOutput for finishXmlOutput to end.
							xmlOutputter.writeEndElement();
							pagesInFile++;

							RTConfiguration.log("Page " + FormattingHelper.NumericToString(index) + " ended...", LoggingLevel.verbose);
						}
					}
					catch (IndexOutOfBoundsException  e)
					{
						RTConfiguration.logException(e);
					}

					// Printing stops at the first page that does not exist, even when the
					// requested range goes further.
					if (retVal == Printable.NO_SUCH_PAGE)
					{
						RTConfiguration.log("Page " + FormattingHelper.NumericToString(index) + " does not exist", LoggingLevel.verbose);
						break;
					}

					// The next lookup starts after the original page number, not after the page 1
					// that a 0 was changed to.
					prevPageIndex = index;
				}

				finishXmlOutput(eFormzService, outputConfiguration);
			}
			else if (InputStream.class.isAssignableFrom(printData.getClass()))
			{
				writeStream(eFormzService, outputConfiguration, (InputStream)printData);
			}
			else if (byte[].class.isAssignableFrom(printData.getClass()))
			{
				writeStream(eFormzService, outputConfiguration, new ByteArrayInputStream((byte[])printData));
			}
			else if (Reader.class.isAssignableFrom(printData.getClass()))
			{
				writeReader(eFormzService, outputConfiguration, (Reader)printData);
			}
			else if (String.class.isAssignableFrom(printData.getClass()))
			{
				writeReader(eFormzService, outputConfiguration, new StringReader((String)printData));
			}
			else if (char[].class.isAssignableFrom(printData.getClass()))
			{
				writeReader(eFormzService, outputConfiguration, new CharArrayReader((char[])printData));
			}
			else
			{
				RTConfiguration.log("Unrecognized data representation: " + printData.getClass().getName(), LoggingLevel.minimum);
			}
		}
		catch (IOException e)
		{
			RTConfiguration.logException(e);
			throw new PrintException(e);
		}
		catch(PrinterException e)
		{
			RTConfiguration.logException(e);
			throw new PrintException(e);
		}
		catch (Exception e)
		{
			RTConfiguration.logException(e);
			throw new PrintException(e);
		}
		catch(Throwable e)
		{
			RTConfiguration.logException(e);
			throw new PrintException(e.getMessage());
		}
		finally
		{
			// A page or a read that fails leaves the output open. Closing a closed stream does
			// nothing.
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					RTConfiguration.logException(e);
				}
			}
		}
    }

	private void prepareOutput(PrintService service, OutputConfiguration outputConfiguration)
	{
		try
		{
			if (outputConfiguration == null)
			{
				// The Throwable handler below rethrows this checked Exception unchanged, even
				// though the method declares none, and print() then wraps it in a PrintException.
				throw new Exception("No output configuration for service " + service.getName());
			}

			// Cleared first so that an unknown type, or a file that cannot be opened, reaches the
			// "Could not create output" check below instead of reusing an old stream.
			outputStream = null;

			switch(outputConfiguration.getType())
			{
			case file:
				FileOutputConfiguration fileOutputConfiguration = (FileOutputConfiguration)outputConfiguration;
				try
				{
					File file = new File(fileOutputConfiguration.getDirectory());
					if (!file.isAbsolute())
					{
						// A relative directory is resolved against the default directory of the
						// runtime configuration.
						file = new File(Utilities.fullFileName(RTConfiguration.getDefaultDirectory(), fileOutputConfiguration.getDirectory()));
					}

					Utilities.createDirectories(file.getAbsolutePath());
					outputFileName = Utilities.resolveFileName(file, fileOutputConfiguration.getFileName());

					// data is written to a ".hld" file first and renamed once complete
					File f = new File(outputFileName + ".hld");
					outputStream = new FileOutputStream(f);
					RTConfiguration.log("Created " + outputFileName, LoggingLevel.verbose);
				}
				catch (FileNotFoundException e)
				{
					RTConfiguration.logException(e);
				}
				break;
			case jms:
				JMSOutputConfiguration jmsOutputConfiguration = (JMSOutputConfiguration)outputConfiguration;
				// Data for JMS, socket and HTTP output is collected in memory, and deliverOutput
				// sends it as a single message or request after the stream is closed.
				outputStream = new ByteArrayOutputStream();
				RTConfiguration.log("Created a JMS Message: " + jmsOutputConfiguration.getBrokerURL() + "-->" + jmsOutputConfiguration.getDestination(), LoggingLevel.verbose);
				break;
			case socket:
				SocketOutputConfiguration socketOutputConfiguration = (SocketOutputConfiguration)outputConfiguration;
				outputStream = new ByteArrayOutputStream();
				RTConfiguration.log("Created socket data: " + socketOutputConfiguration.getHost() + ":" + FormattingHelper.NumericToString(socketOutputConfiguration.getPort()), LoggingLevel.verbose);
				break;
			case ws:
				WebServiceOutputConfiguration webServiceOutputConfiguration = (WebServiceOutputConfiguration)outputConfiguration;
				outputStream = new ByteArrayOutputStream();
				RTConfiguration.log("Created HTTP data: " + webServiceOutputConfiguration.getUrl(), LoggingLevel.verbose);
				break;
			default:
				break;
			}

			if (outputStream == null)
			{
				throw new Exception("Could not create output for service " + service.getName());
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	private void beginXmlOutput(PrintService service, OutputConfiguration outputConfiguration) throws IOException
	{
			prepareOutput(service, outputConfiguration);
			// Must follow prepareOutput, because the outputter wraps whatever outputStream holds
			// at that moment.
			xmlOutputter = new XMLOutputter(outputStream);
			xmlOutputter.writeStartElement(EFZIMPORT);
			xmlOutputter.writeAttribute(AttributeService, printService.getName());
			xmlOutputter.writeAttribute(AttributeCopies, FormattingHelper.NumericToString(copies));
			xmlOutputter.writeAttribute(AttributeJobName, jobName);
			xmlOutputter.writeAttribute(AttributeUser, user);
	}

	/**
	 * Ends the root element and closes the stream before deliverOutput, so a file is complete
	 * before its rename and the in-memory buffers hold all the data before they are sent.
	 */
	private void finishXmlOutput(PrintService service, OutputConfiguration outputConfiguration) throws IOException
	{
			xmlOutputter.writeEndElement();
			xmlOutputter.flush();
			xmlOutputter.close();
			outputStream.flush();
			outputStream.close();
			deliverOutput(service, outputConfiguration);
	}

	private void writeStream(PrintService service, OutputConfiguration outputConfiguration, InputStream inputStream) throws IOException
	{
		byte[] buffer;
		int count;

		// Any backup write in the delivery methods reaches this method again and replaces the
		// outputStream and outputFileName fields. For that reason the callers copy their data into
		// a local array first.
		prepareOutput(service, outputConfiguration);

		buffer = new byte[32768];
		try
		{
			do
			{
				// The loop ends only when read returns -1; a zero count writes nothing and the
				// loop goes on.
				count = inputStream.read(buffer);
				if (count > 0)
				{
					outputStream.write(buffer, 0, count);
				}
			}
			while (count >= 0);
		}
		finally
		{
			// The caller's input stream is closed here, also when a read fails, including a
			// stream taken straight from the Doc.
			inputStream.close();
		}
		outputStream.flush();
		outputStream.close();

		deliverOutput(service, outputConfiguration);
	}

	private void writeReader(PrintService service, OutputConfiguration outputConfiguration, Reader reader) throws IOException
	{
		char[] charbuffer;
		int count;
		OutputStreamWriter writer;

		prepareOutput(service, outputConfiguration);

		// Text data is always encoded as UTF-8, whatever the platform's default charset is.
		writer = new OutputStreamWriter(outputStream, "UTF-8");

		charbuffer = new char[32768];
		try
		{
			do
			{
				count = reader.read(charbuffer);
				if (count > 0)
				{
					writer.write(charbuffer, 0, count);
				}
			}
			while (count >= 0);
		}
		finally
		{
			reader.close();
		}
		writer.flush();
		// Closing the writer also closes outputStream, so the close after it does nothing more.
		writer.close();
		outputStream.close();

		deliverOutput(service, outputConfiguration);
	}

	private void sendToJms(JMSOutputConfiguration jmsOutputConfiguration) throws IOException
	{
		List<MessagePropertyConfiguration> configurationProperties;
		List<JMSMsgProperty> properties;
		byte[] data;

		// The four fixed job properties are added first, followed by the configured properties in
		// their configured order.
		configurationProperties = jmsOutputConfiguration.getProperties();
		properties = new ArrayList<JMSMsgProperty>(configurationProperties.size() + 1);
		properties.add(new JMSMsgProperty(AttributeService, printService.getName()));
		properties.add(new JMSMsgProperty(AttributeJobName, jobName));
		properties.add(new JMSMsgProperty(AttributeUser, user));
		properties.add(new JMSMsgProperty(AttributeCopies, FormattingHelper.NumericToString(copies)));
		for (MessagePropertyConfiguration property : configurationProperties)
		{
			properties.add(new JMSMsgProperty(property.getName(), property.getValue()));
		}

		// Taken before sending, because the backup path below replaces outputStream.
		data = ((ByteArrayOutputStream)outputStream).toByteArray();
		try
		{
			JMSQueueWriter.writeMessage(jmsOutputConfiguration.getBrokerURL(), jmsOutputConfiguration.getDestination(), data, properties);
			RTConfiguration.log("Data written to " + jmsOutputConfiguration.getBrokerURL() + "-->" + jmsOutputConfiguration.getDestination(), LoggingLevel.verbose);
		}
		catch (Exception e)
		{
			RTConfiguration.logException(e);
			OutputConfiguration oc = jmsOutputConfiguration.getBackupOutputConfiguration();
			if (oc != null)
			{
				// With a backup, the failed JMS send is logged only and the same bytes go to the
				// backup output, so the job still succeeds.
				writeStream(null, oc, new ByteArrayInputStream(data));
			}
			else
			{
				throw rethrow(e);
			}
		}
	}

	private void sendToWebService(WebServiceOutputConfiguration webServiceOutputConfiguration) throws IOException
	{
		byte[] data;
		HttpClient client;

		// Captured before the request so the backup write below still has the bytes after
		// outputStream is replaced.
		data = ((ByteArrayOutputStream)outputStream).toByteArray();

		client = new HttpClient();
		try
		{
			client.setURL(webServiceOutputConfiguration.getUrl());

			List<RequestHeaderConfiguration> headerConfigurationList = webServiceOutputConfiguration.getHeaders();
			// Configured headers go into a map, so a later header with the same name replaces an
			// earlier one.
			Map<String, String> headers = new HashMap<String, String>(headerConfigurationList.size());
			for (RequestHeaderConfiguration headerConfiguration : headerConfigurationList)
			{
				headers.put(headerConfiguration.getName(), headerConfiguration.getValue());
			}

			client.SendMIMEDataRequest(data, webServiceOutputConfiguration.getContentType(), headers);
			client.GetURLEncodedResponse();
			client.close();

			String rc;
			LoggingLevel loggingLevel;

			rc = client.getReturnCode();
			loggingLevel = rc.startsWith("2") ? LoggingLevel.minimum : LoggingLevel.verbose;
			RTConfiguration.log("WS return code: " + rc, loggingLevel);
			
			// Only a 2xx status counts as delivered. Any other code, like an exception, sends the
			// data to the backup output if one is configured, and else fails the job.
			if (rc.startsWith("2"))
			{
				RTConfiguration.log("Data written to " + webServiceOutputConfiguration.getUrl(), loggingLevel);
			}
			else
			{
				OutputConfiguration oc = webServiceOutputConfiguration.getBackupOutputConfiguration();
				if (oc != null)
				{
					writeStream(null, oc, new ByteArrayInputStream(data));
				}
				else
				{
					// This IOException is caught by the handler below, which logs it, closes the
					// client again and, with no backup configured, rethrows it to the caller.
					throw new IOException("WS return code: " + rc);
				}
			}
		}
		catch (Exception e)
		{
			RTConfiguration.logException(e);
			client.close();
			OutputConfiguration oc = webServiceOutputConfiguration.getBackupOutputConfiguration();
			if (oc != null)
			{
				writeStream(null, oc, new ByteArrayInputStream(data));
			}
			else
			{
				throw e;
			}
		}
	}

	private void deliverOutput(PrintService service, OutputConfiguration outputConfiguration)
	{
		try
		{
			if (outputConfiguration == null)
			{
				throw new Exception("No output configuration for service " + service.getName());
			}

			switch(outputConfiguration.getType())
			{
			case file:
				FileOutputConfiguration fileOutputConfiguration = (FileOutputConfiguration)outputConfiguration;
				if (outputFileName != null)
				{
					// The ".hld" file is renamed only at this point, after the output is closed.
					// Any file that already has the final name is deleted first and so replaced.
					File f = new File(outputFileName);
					File tempFile = new File(outputFileName + ".hld");
					if (f.exists())
					{
						f.delete();
					}
					tempFile.renameTo(f);

					//umask
					try
					{
						if (fileOutputConfiguration.hasUmask())
						{
							// With ownerOnly set to false, the file becomes readable and writable
							// for all users, not only its owner.
							Boolean rb = f.setReadable(true, false);
							Boolean wb = f.setWritable(true, false);
							RTConfiguration.log("read " + rb.toString(), LoggingLevel.verbose);
							RTConfiguration.log("write " + wb.toString(), LoggingLevel.verbose);
						}
						else
						{
							RTConfiguration.log("no Umask", LoggingLevel.verbose);
						}
					}
					catch (Exception e)
					{
						// A failure to change permissions is logged only and does not stop
						// delivery.
						RTConfiguration.logException(e);
					}
				}
				RTConfiguration.log("File " + outputFileName + " closed", LoggingLevel.verbose);

				// When enabled, the finished file is followed by a URL-encoded HTTP request that
				// sends the configured host, port, user, password, configuration and queue names.
				if (fileOutputConfiguration.getProcessWDirector())
				{
					HttpClient client;
					Map<String, String> parameters;
					String username;
					String authorizationToken;
					Map<String, String> headers;
					byte[] data;

					client = new HttpClient();
					client.setURL(fileOutputConfiguration.getWebServiceUrl());

					parameters = new HashMap<String, String>(11);
					parameters.put("APP", "com.evbedor.eformz.eFORMzApp");
					parameters.put("director", "");
					parameters.put("Host", fileOutputConfiguration.getHost());
					parameters.put("Port", fileOutputConfiguration.getPort());
					parameters.put("User", fileOutputConfiguration.getUser());
					parameters.put("Password", fileOutputConfiguration.getPassword());
					parameters.put("ConfigurationName", fileOutputConfiguration.getConfiguration());
					parameters.put("QueueName", fileOutputConfiguration.getQueue());
					parameters.put("ProcessData", "true");

					// Builds a standard HTTP Basic Authorization header from user:password encoded
					// in Base64.
					username = fileOutputConfiguration.getUser() + ":" + fileOutputConfiguration.getPassword();
					data = username.getBytes();
					authorizationToken = "Basic " + Base64.getEncoder().encodeToString(data);
					headers = new HashMap<String, String>(11);
					headers.put("Authorization", authorizationToken);

					try
					{
						client.SendURLEncodedRequest(parameters, headers);
						client.GetURLEncodedResponse();
					}
					finally
					{
						// The client is closed even when the request fails; the exception then
						// goes up through the Throwable handler below.
						client.close();
					}

					String rc;
					LoggingLevel loggingLevel;

					rc = client.getReturnCode();
					// The return code is only logged at a level chosen by whether it starts with
					// "2"; a failed request does not fail the job.
					loggingLevel = rc.startsWith("2") ? LoggingLevel.minimum : LoggingLevel.verbose;
					RTConfiguration.log("Processing with Director at " + fileOutputConfiguration.getWebServiceUrl() + " (Director Host: " + fileOutputConfiguration.getHost() + ")", loggingLevel);
					RTConfiguration.log(rc, loggingLevel);
				}
				break;
			case jms:
				sendToJms((JMSOutputConfiguration)outputConfiguration);
				break;
			case ws:
				sendToWebService((WebServiceOutputConfiguration)outputConfiguration);
				break;
			case socket:
				SocketOutputConfiguration socketOutputConfiguration = (SocketOutputConfiguration)outputConfiguration;

				// The socket data is sent in one write, and only an IOException triggers the
				// backup output; without a backup that exception fails the job.
				byte[] data = ((ByteArrayOutputStream)outputStream).toByteArray();
				try
				{
					SocketWriter.write(socketOutputConfiguration.getHost(), socketOutputConfiguration.getPort(), socketOutputConfiguration.getConnectionTimeOut(), socketOutputConfiguration.getWaitOnClose(), data);
					RTConfiguration.log("Data written to " + socketOutputConfiguration.getHost() + ":" + FormattingHelper.NumericToString(socketOutputConfiguration.getPort()), LoggingLevel.verbose);
				}
				catch (IOException e)
				{
					RTConfiguration.logException(e);
					OutputConfiguration oc = socketOutputConfiguration.getBackupOutputConfiguration();
					if (oc != null)
					{
						writeStream(null, oc, new ByteArrayInputStream(data));
					}
					else
					{
						throw e;
					}
				}
				break;
			default:
				break;
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Because the cast to T is unchecked and is not checked at run time, the original
		// throwable passes through untouched. The RuntimeException return type only lets callers
		// write "throw rethrow(e)" so the compiler sees that the code does not continue.
		throw (T) thrown;
	}

}
