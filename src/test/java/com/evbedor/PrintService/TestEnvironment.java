/*
 * Shared fixture for the print service tests. start fills the placeholders of the PrintService.xml
 * resource with the output directory and loopback ports. It then runs an HTTP server that records
 * every request and a socket listener that records each connection's bytes, and hands both to
 * tests through blocking queues. The other helpers look up services by name, submit documents,
 * build Books, empty and list output directories, and parse the XML written. service() calls start
 * first, so any test class can use these helpers in any order.
 */
package com.evbedor.PrintService;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * Writes the test copy of PrintService.xml under target, points EVBEDOR.PRINTSERVICE.DIR at it
 * and starts the HTTP and socket peers on localhost, once per JVM.
 */
public class TestEnvironment
{
	/**
	 * Made absolute before it is written into the configuration and the system property.
	 */
	public static final File DIR = new File("target/test-config").getAbsoluteFile();
	public static int httpPort;
	public static int socketPort;
	public static int jmsPort;
	/**
	 * Filled by the HTTP handler thread and drained by takeRequest; tests clear it themselves.
	 */
	public static final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
	public static final BlockingQueue<byte[]> socketData = new LinkedBlockingQueue<>();
	/**
	 * Makes setup run once per JVM; it is set before setup begins, so a call after a failed setup
	 * returns without trying again.
	 */
	private static boolean started = false;

	/** One request received by the HTTP peer. */
	public static class Request
	{
		public String method;
		public String path;
		public Headers headers;
		public String body;
	}

	public static synchronized void start() throws Exception
	{
		if (started)
		{
			return;
		}
		started = true;
		httpPort = freePort();
		socketPort = freePort();
		jmsPort = freePort();
		// ${DEAD} gets a port that was free and then released, and nothing here ever binds to it,
		// so connections to it fail.
		String xml = new String(TestEnvironment.class.getResourceAsStream("/PrintService.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("${DIR}", DIR.getPath()).replace("${HTTP}", "" + httpPort).replace("${SOCKET}", "" + socketPort)
				.replace("${JMS}", "" + jmsPort).replace("${DEAD}", "" + freePort());
		DIR.mkdirs();
		Files.writeString(new File(DIR, "PrintService.xml").toPath(), xml);
		// service() calls start before any lookup, so this property is in place for the first one.
		System.setProperty("EVBEDOR.PRINTSERVICE.DIR", DIR.getPath());

		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		// Each request is recorded before the answer is sent, so a test waiting in takeRequest
		// sees it even when the answer is an error.
		http.createContext("/", exchange -> {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			request.headers = exchange.getRequestHeaders();
			request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(request);
			// /form answers with a URL-encoded form and /mime with an XML body typed
			// application/xml; every other path gets an empty text/plain body.
			String answer = request.path.equals("/form") ? "a=1&b=x%20y" : request.path.equals("/mime") ? "<ok/>" : "";
			exchange.getResponseHeaders().set("Content-Type", request.path.equals("/mime") ? "application/xml" : "text/plain");
			// /fail gets status 500. A length of -1 means no body; otherwise the length is the
			// character count, which equals the byte count for these ASCII answers.
			exchange.sendResponseHeaders(request.path.equals("/fail") ? 500 : 200, answer.isEmpty() ? -1 : answer.length());
			exchange.getResponseBody().write(answer.getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		http.start();

		ServerSocket server = new ServerSocket(socketPort, 50, InetAddress.getLoopbackAddress());
		// Each connection is read to end of stream, so the sender must close its side before the
		// data is queued; an IOException from accept or read ends the thread.
		Thread accepter = new Thread(() -> {
			while (true)
			{
				try (Socket socket = server.accept())
				{
					socketData.add(socket.getInputStream().readAllBytes());
				}
				catch (IOException e)
				{
					return;
				}
			}
		});
		// Daemon, so the endlessly accepting thread does not keep the JVM alive.
		accepter.setDaemon(true);
		accepter.start();
	}

	private static int freePort() throws IOException
	{
		// Port 0 lets the system pick a free port; the socket is closed on return, which releases
		// the port for the configuration to use.
		try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
		{
			return socket.getLocalPort();
		}
	}

	public static PrintService service(String name) throws Exception
	{
		start();
		// Returns the first service whose name matches exactly, across every installed lookup
		// service.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
		{
			if (service.getName().equals(name))
			{
				return service;
			}
		}
		throw new AssertionError("no service " + name);
	}

	public static void print(String serviceName, Object data, DocFlavor flavor, PrintRequestAttributeSet attributes) throws Exception
	{
		// SimpleDoc rejects data that does not match the flavor's representation class; a null
		// attribute set is passed on as is.
		Doc doc = new SimpleDoc(data, flavor, null);
		service(serviceName).createPrintJob().print(doc, attributes);
	}

	/** A Pageable of the given number of pages, each drawn by the printable. */
	public static Book book(Printable printable, int pages)
	{
		Book book = new Book();
		// The same default PageFormat is shared by all pages.
		book.append(printable, new PageFormat(), pages);
		return book;
	}

	/** Empties an output directory under the test configuration. */
	public static File clear(String directory)
	{
		File dir = new File(DIR, directory);
		dir.mkdirs();
		// Only plain files are removed; a subdirectory that still holds files stays, since delete
		// fails on it.
		for (File file : dir.listFiles())
		{
			file.delete();
		}
		return dir;
	}

	/** The files in an output directory, in the order their time-stamped names give. */
	public static File[] files(File dir)
	{
		File[] files = dir.listFiles();
		// Index 0 is the earliest file, which the tests read after a clear.
		Arrays.sort(files);
		return files;
	}

	public static Element parse(byte[] xml) throws Exception
	{
		// A fresh default factory is used for each call, and the root element is returned so
		// callers can read its attributes and descendants directly.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	public static Element parse(File file) throws Exception
	{
		return parse(Files.readAllBytes(file.toPath()));
	}

	public static Request takeRequest() throws InterruptedException
	{
		// Waits up to ten seconds; on timeout the test fails with an AssertionError instead of
		// getting null.
		Request request = requests.poll(10, TimeUnit.SECONDS);
		if (request == null)
		{
			throw new AssertionError("no HTTP request");
		}
		return request;
	}
}
