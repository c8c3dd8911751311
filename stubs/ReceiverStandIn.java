// A stand-in for servers this project talks to and does not contain: the Director and the web
// service that the HTTP outputs post to, and the printer port that the socket output writes to.
// It only prints what arrives. Start: java stubs/ReceiverStandIn.java HTTP_PORT SOCKET_PORT
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class ReceiverStandIn
{
	public static void main(String[] args) throws Exception
	{
		InetAddress localhost = InetAddress.getLoopbackAddress();

		HttpServer http = HttpServer.create(new InetSocketAddress(localhost, Integer.parseInt(args[0])), 0);
		http.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			System.out.println("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
					+ "\n  Content-Type: " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ "\n  Authorization: " + exchange.getRequestHeaders().getFirst("Authorization")
					+ "\n" + new String(body, StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		http.start();

		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, localhost))
		{
			System.out.println("Listening on " + localhost.getHostAddress() + ": HTTP " + args[0] + ", socket " + args[1]);
			while (true)
			{
				try (Socket socket = server.accept(); InputStream in = socket.getInputStream())
				{
					byte[] data = in.readAllBytes();
					System.out.println("SOCKET " + data.length + " bytes\n" + new String(data, StandardCharsets.UTF_8));
				}
			}
		}
	}
}
