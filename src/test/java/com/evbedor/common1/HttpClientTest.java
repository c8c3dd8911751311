/*
 * Checks HttpClient against the local server from TestEnvironment. Each test points the client at
 * a path, sends a request, reads the answer and closes the client, then takes the request the
 * server recorded and compares its method, headers or body with what was sent.
 */
package com.evbedor.common1;

import static com.evbedor.PrintService.TestEnvironment.takeRequest;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.evbedor.PrintService.TestEnvironment;

class HttpClientTest
{
	/**
	 * JUnit creates a new test instance for each test method by default, so each test gets a fresh
	 * client.
	 */
	HttpClient client = new HttpClient();

	@BeforeEach
	void start() throws Exception
	{
		TestEnvironment.start();
		// Clearing the recorded requests keeps a request left over from an earlier test from being
		// taken here.
		TestEnvironment.requests.clear();
	}

	void connect(String path) throws Exception
	{
		// The path picks which server handler answers, and the port comes from the running
		// environment.
		client.setURL("http://localhost:" + TestEnvironment.httpPort + path);
	}

	@Test
	void getSendsTheHeaders() throws Exception
	{
		connect("/get");
		client.SendURLRequest(Map.of("X-Key", "value"));
		client.GetURLEncodedResponse();
		client.close();
		TestEnvironment.Request request = takeRequest();
		assertEquals("GET", request.method);
		assertEquals("value", request.headers.getFirst("X-Key"));
		assertEquals("200", client.getReturnCode());
	}

	@Test
	void urlEncodedPostParsesTheUrlEncodedAnswer() throws Exception
	{
		connect("/form");
		client.SendURLEncodedRequest(Map.of("name", "a b&c"));
		assertEquals(Map.of("a", "1", "b", "x y"), client.GetURLEncodedResponse());
		client.close();
		TestEnvironment.Request request = takeRequest();
		assertEquals("POST", request.method);
		// URL encoding turns the space into "+" and the "&" into "%26", so "a b&c" stays one value
		// instead of splitting into a second parameter.
		assertEquals("name=a+b%26c", request.body);
	}

	@Test
	void mimePostReturnsTheAnswerWithItsContentType() throws Exception
	{
		connect("/mime");
		client.SendMIMEDataRequest("<doc/>".getBytes(StandardCharsets.UTF_8), "application/xml");
		HttpResponseData answer = client.GetMIMEDataResponse();
		client.close();
		// The answer's bytes and its content type come back together in one HttpResponseData.
		assertEquals("<ok/>", new String(answer.getData(), StandardCharsets.UTF_8));
		assertEquals("application/xml", answer.getContentType());
		TestEnvironment.Request request = takeRequest();
		assertEquals("<doc/>", request.body);
		assertEquals("application/xml", request.headers.getFirst("Content-Type"));
	}
}
