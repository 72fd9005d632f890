package Zalrino.DataServer;

import Zalrino.DataServer.ETC.DESEncrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp of src/main/webapp with its web.xml in an embedded Jetty on 127.0.0.1, reading a
 * temporary copy of the shipped conf through zalrino.properties.dir.
 */
public class TestServer {

	public final File confDir;
	private final Server server;
	private final String base;

	/** serverProperties: lines added to RexDataServer.properties (a later key wins). */
	public TestServer(String... serverProperties) throws Exception {
		confDir = Files.createTempDirectory("zalrino-conf").toFile();
		File shipped = new File("src/main/webapp/WEB-INF/Zalrino/conf");
		// listFiles gives null when the relative path is not a directory, so the tests must run
		// from the project root.
		for (File file : shipped.listFiles())
			Files.copy(file.toPath(), new File(confDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		write("RexDataServer.properties", true, serverProperties);

		// Set before server.start so the webapp finds the copy; the property holds for the whole
		// JVM, so the last TestServer created decides it.
		System.setProperty("zalrino.properties.dir", confDir.getPath());
		server = new Server();
		// No port is set, so Jetty binds a free one, and base reads it from getLocalPort only
		// after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// The webapp looks up classes in the test's class path first.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** Writes (or appends to) a file of the conf dir. */
	public void write(String fileName, boolean append, String... lines) throws Exception {
		OutputStream out = new FileOutputStream(new File(confDir, fileName), append);
		for (String line : lines)
			out.write(("\n" + line).getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	public Client client() {
		return new Client();
	}

	/** A client that keeps its session cookie. */
	public class Client {
		private String cookie;
		public String result;

		/** POSTs name, value, name, value ... to path; answers the body. */
		public String post(String path, String... nameValues) throws Exception {
			StringBuilder body = new StringBuilder();
			// Pairs are read two at a time, so the array needs an even length; only the values are
			// URL-encoded.
			for (int i = 0; i < nameValues.length; i += 2) {
				if (body.length() > 0)
					body.append('&');
				body.append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
			connection.setDoOutput(true);
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			// Reading a header sends the body and waits for the answer; only the part before the
			// first semicolon is kept and sent on later requests.
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			// Set on every call, and null when the answer has no such header.
			result = connection.getHeaderField("RexServer-Result");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			in.close();
			String type = connection.getContentType();
			// The charset is everything after "charset=", so "text/xml; charset=UTF-16" gives
			// "UTF-16"; without one, UTF-8 is used.
			return bytes.toString(type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "UTF-8");
		}

		public String data(String... nameValues) throws Exception {
			return post("/DataServer", nameValues);
		}

		public Client login() throws Exception {
			// Returns this client so that login can be chained after client(); later requests
			// carry the cookie of this one.
			data("RequestID", "2", "ManagerPassword", "zalrino");
			return this;
		}

		/** AddConnection (logged in): params are Name[,]Value[;]... */
		public String addConnection(String name, String sourceType, String params, String... more) throws Exception {
			String[] nameValues = new String[8 + more.length];
			// The eight fixed fields come first, and the pairs in more follow them.
			String[] first = { "RequestID", "9", "ConnectionName", name, "SourceType", sourceType, "ParameterList", params };
			System.arraycopy(first, 0, nameValues, 0, 8);
			System.arraycopy(more, 0, nameValues, 8, more.length);
			return data(nameValues);
		}
	}

	public static final String SAP_PARAMS = "Client[,]100[;]Language[,]EN[;]HostName[,]sap.example[;]SystemNumber[,]00[;]UserName[,]u[;]Password[,]p[;]Group[,][;]PoolName[,][;]PoolCount[,]";

	/** A query of DBUtilSAP.parseSQL2's syntax that fills the table ITAB with two rows and returns it. */
	public static final String SAP_QUERY = "exec Z_ECHO('a1|*|b1|!|a2|*|b2') prototype('ITAB:COL1,COL2:|*|,|!|:T') return('ITAB')";

	public static String desDecrypt(String text, byte[] key) throws Exception {
		return new String(DESEncrypt.fnDecrypt(text, key), "UTF-16LE");
	}
}
