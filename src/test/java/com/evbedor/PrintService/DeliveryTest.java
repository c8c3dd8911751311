/*
 * Prints a fixed byte document through each delivery service of the test configuration and checks
 * what reaches the peers that TestEnvironment runs. Those peers are the socket listener, the HTTP
 * server, an ActiveMQ broker started inside one test, or the backup output directory when the peer
 * fails. Each test empties the shared request queue first, so takeRequest sees only its own
 * request. Directory tests empty their output folder with clear before printing, so files(dir)[0]
 * is the file just written. Services without a backup must instead make the print call throw
 * PrintException.
 */
package com.evbedor.PrintService;

import static com.evbedor.PrintService.TestEnvironment.clear;
import static com.evbedor.PrintService.TestEnvironment.files;
import static com.evbedor.PrintService.TestEnvironment.print;
import static com.evbedor.PrintService.TestEnvironment.takeRequest;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Session;
import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.RequestingUserName;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.evbedor.common1.JMSQueueWriter;

class DeliveryTest
{
	/**
	 * Raw payload sent to every service: an efzImport element with Service raw, encoded as UTF-8
	 * so that byte and string comparisons on the receiving side agree.
	 */
	static final byte[] DATA = "<efzImport Service=\"raw\"/>".getBytes(StandardCharsets.UTF_8);

	@BeforeEach
	void start() throws Exception
	{
		TestEnvironment.start();
		// The HTTP handler adds to this queue for the whole JVM, so a request left over from an
		// earlier test would otherwise be returned by takeRequest here.
		TestEnvironment.requests.clear();
	}

	static void printData(String service) throws Exception
	{
		// AUTOSENSE bytes are passed with a null attribute set, so no job name, user or copies are
		// requested.
		print(service, DATA, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
	}

	@Test
	void socketPeerReceivesTheDocument() throws Exception
	{
		// Cleared here because only this test reads socketData; poll waits up to ten seconds for
		// the accepter thread to queue the bytes it read up to end of stream.
		TestEnvironment.socketData.clear();
		printData("Socket");
		assertArrayEquals(DATA, TestEnvironment.socketData.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void socketWithNothingListeningDeliversToTheBackupOutput() throws Exception
	{
		// Nothing listens for SocketDown, so the whole payload must land as a file in this
		// directory instead.
		File dir = clear("out/socket-backup");
		printData("SocketDown");
		assertArrayEquals(DATA, Files.readAllBytes(files(dir)[0].toPath()));
	}

	@Test
	void webServiceReceivesTheBodyContentTypeAndRequestHeaders() throws Exception
	{
		printData("WebService");
		TestEnvironment.Request request = takeRequest();
		assertEquals("POST", request.method);
		assertEquals("/import", request.path);
		assertEquals("application/xml", request.headers.getFirst("Content-Type"));
		assertEquals("yes", request.headers.getFirst("X-Test"));
		assertEquals(new String(DATA, StandardCharsets.UTF_8), request.body);
	}

	@Test
	void webServiceErrorNoServerOrBadUrlDeliversToTheBackupOutput() throws Exception
	{
		// Each row is a service and the backup directory its payload must reach; the service name
		// is the assertion message, so a failure names its row.
		for (String[] row : new String[][] { { "WebServiceError", "out/ws-error" }, { "WebServiceDown", "out/ws-down" },
				{ "WebServiceBadUrl", "out/ws-bad" } })
		{
			File dir = clear(row[1]);
			printData(row[0]);
			assertArrayEquals(DATA, Files.readAllBytes(files(dir)[0].toPath()), row[0]);
		}
	}

	@Test
	void failedDeliveryWithoutBackupFailsThePrintJob()
	{
		// No backup is configured for these, so the failed delivery must surface as a
		// PrintException from the print call.
		for (String service : List.of("SocketDownNoBackup", "WebServiceErrorNoBackup", "WebServiceDownNoBackup", "JMSDownNoBackup"))
		{
			assertThrows(PrintException.class, () -> printData(service), service);
		}
	}

	@Test
	void jmsQueueHoldsTheDocumentWithItsProperties() throws Exception
	{
		// An in-process broker without persistence or JMX listens on the port already substituted
		// into the configuration; it lives only for this test and is stopped in finally.
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + TestEnvironment.jmsPort);
		broker.start();
		try
		{
			HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			attributes.add(new JobName("Job", null));
			attributes.add(new RequestingUserName("Ann", null));
			attributes.add(new Copies(3));
			// Job name, user and copies are requested so that the test can find them again as
			// message properties.
			print("JMS", DATA, DocFlavor.BYTE_ARRAY.AUTOSENSE, attributes);

			Connection connection = new ActiveMQConnectionFactory("tcp://localhost:" + TestEnvironment.jmsPort).createConnection();
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// Waits up to ten seconds for the message on queue efz.
			BytesMessage message = (BytesMessage)session.createConsumer(session.createQueue("efz")).receive(10000);
			byte[] body = new byte[(int)message.getBodyLength()];
			message.readBytes(body);
			assertArrayEquals(DATA, body);
			// Copies is read back as the string 3, and Origin is not among the job attributes set
			// above.
			assertEquals(List.of("JMS", "Job", "Ann", "3", "test"), List.of(message.getStringProperty("Service"),
					message.getStringProperty("JobName"), message.getStringProperty("User"), message.getStringProperty("Copies"),
					message.getStringProperty("Origin")));
			connection.close();

			// A failed send still closes its connection.
			assertThrows(ClassCastException.class, () -> JMSQueueWriter.writeMessage("tcp://localhost:" + TestEnvironment.jmsPort, "efz", DATA, List.of("Origin")));
			// The connector lists its live client connections; the loop polls up to 100 times 50
			// ms, five seconds in all, for the failed writer's connection to go away before
			// asserting that it did.
			TransportConnector connector = broker.getTransportConnectors().get(0);
			for (int i = 0; i < 100 && !connector.getConnections().isEmpty(); i++)
			{
				Thread.sleep(50);
			}
			assertTrue(connector.getConnections().isEmpty());
		}
		finally
		{
			broker.stop();
		}
	}

	@Test
	void directorReceivesTheFormAfterTheFileIsWritten() throws Exception
	{
		File dir = clear("out/director");
		// Director both writes the payload to a file and posts a form to the HTTP server.
		printData("Director");
		TestEnvironment.Request request = takeRequest();
		assertEquals("/director", request.path);
		// Basic authentication is the Base64 text of user:password, here admin:secret.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)),
				request.headers.getFirst("Authorization"));
		// The form fields are compared as sets after splitting on &, so their order in the body
		// does not matter; director= carries an empty value.
		assertEquals(new TreeSet<>(List.of("APP=com.evbedor.eformz.eFORMzApp", "director=", "Host=dirhost", "Port=8001", "User=admin",
				"Password=secret", "ConfigurationName=Cfg", "QueueName=Q", "ProcessData=true")),
				new TreeSet<>(Arrays.asList(request.body.split("&"))));
		// The file name is output, then a timestamp, then the efd extension.
		assertTrue(files(dir)[0].getName().matches("output\\d{6}_\\d{6}_\\d{3}\\.efd"));
		assertArrayEquals(DATA, Files.readAllBytes(files(dir)[0].toPath()));
	}
}
