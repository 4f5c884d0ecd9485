package contactservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app's contact service, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the login's insert call. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so the request line carries the app's own URL. It keeps each
 * phone number it is sent (in the optional file, so that they outlive the process) and answers
 * with the XML document that the login reads: a new number is inserted, a known one is already
 * present, and one that is not eleven digits is refused.
 * <p/>
 * Run: java contactservice.ContactService PORT [FILE]
 */
public class ContactService
{
	static final String INSERT_PATH = "/ContactService.asmx/InsertContactInformation";
	static final String INSERTED = "Successfully inserted Contact Information";
	static final String PRESENT = "Already present.";
	static final String REFUSED = "Invalid phone number.";

	private final Set<String> numbers = new HashSet<String>();
	private final Path file;
	private final HttpServer server;

	public ContactService(int port, Path file) throws IOException
	{
		this.file = file;
		if (file != null && Files.exists(file))
		{
			numbers.addAll(Files.readAllLines(file, StandardCharsets.UTF_8));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(INSERT_PATH, this::handle);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	synchronized String insert(String phoneNumber) throws IOException
	{
		if (phoneNumber == null || !phoneNumber.matches("[0-9]{11}"))
		{
			return REFUSED;
		}
		if (!numbers.add(phoneNumber))
		{
			return PRESENT;
		}
		if (file != null)
		{
			Files.writeString(file, phoneNumber + "\n", StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		return INSERTED;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			if (!"GET".equals(exchange.getRequestMethod()))
			{
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			String answer = insert(queryParameter(exchange.getRequestURI().getRawQuery(), "sPhoneNumber"));
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string>" + answer + "</string>")
				.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private static String queryParameter(String query, String name)
	{
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name))
				{
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	public static void main(String[] args) throws IOException
	{
		ContactService service = new ContactService(Integer.parseInt(args[0]),
			args.length > 1 ? Path.of(args[1]) : null);
		service.start();
		System.out.println("Contact service stand-in on 127.0.0.1:" + args[0]);
	}
}
