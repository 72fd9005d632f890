/*
 * Runs the webapp with SecureMode=1 and DevMode=false against two meta files in a temporary
 * directory, then checks which ShowData queries get the SAP rows and which get the refusal text.
 * All tests share one server and one logged-in client with an "sap" connection, so a test that
 * changes the server's properties restores them before it ends.
 */
package Zalrino.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SecureMode 1: ShowData answers only results listed in the report's meta file, unless DevMode. */
public class SecureModeTest {

	private static final String REFUSED = "<gubun>Error : This query does not match allowed list.";
	private static TestServer server;
	private static TestServer.Client client;

	@BeforeClass
	public static void start() throws Exception {
		File metaDir = Files.createTempDirectory("zalrino-meta").toFile();
		// sales.meta lists the query's columns on its second line, in lower case and with spaces,
		// and the tests expect the COL1,COL2 result to be accepted against it.
		Files.write(new File(metaDir, "sales.meta").toPath(), "ID,NAME\n col1 , col2\n".getBytes(StandardCharsets.UTF_8));
		// other.meta has COL1 alone and COL2,COL1 in the other order, and the tests expect it to
		// be refused.
		Files.write(new File(metaDir, "other.meta").toPath(), "COL1\nCOL2,COL1\n".getBytes(StandardCharsets.UTF_8));
		server = new TestServer("SecureMode=1", "DevMode=false", "MetaFilePath=" + metaDir.getPath(), "MetaFileRepositoryRegEx=^/reports/");
		client = server.client().login();
		client.addConnection("sap", "SAP", TestServer.SAP_PARAMS);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * With no argument, REBNM is left out of the request; otherwise only the first argument is
	 * sent.
	 */
	private String xml(String... rebnm) throws Exception {
		if (rebnm.length == 0)
			return client.data("RequestID", "20", "ConnectionName", "sap", "Q1SQL", TestServer.SAP_QUERY);
		return client.data("RequestID", "20", "ConnectionName", "sap", "Q1SQL", TestServer.SAP_QUERY, "REBNM", rebnm[0]);
	}

	@Test
	public void onlyResultsListedInTheReportsMetaFileAreAnswered() throws Exception {
		assertTrue(xml("/reports/sales").contains("<COL1><![CDATA[a1]]></COL1>"));
		assertTrue(xml("/reports/other").endsWith(REFUSED));
		// The refusal also sets the RexServer-Result header, which post keeps in client.result.
		assertEquals("$FAIL", client.result);
		assertTrue(xml("/reports/missing").endsWith(REFUSED));
		assertTrue(xml().endsWith(REFUSED));
	}

	@Test
	public void everyShowDataRequestIsChecked() throws Exception {
		for (String id : new String[] { "18", "19", "21" }) {
			String answer = client.data("RequestID", id, "ConnectionName", "sap", "Q1SQL", TestServer.SAP_QUERY, "REBNM", "other");
			assertTrue(id + ": " + answer, answer.contains("This query does not match allowed list."));
		}
		for (String id : new String[] { "18", "19" }) // no field info before the check
			assertTrue(id, client.data("RequestID", id, "ConnectionName", "sap", "OutputType", "2", "Q1SQL", TestServer.SAP_QUERY, "REBNM", "other").startsWith("Error : "));
		assertEquals("a1b1a2b2", client.data("RequestID", "18", "ConnectionName", "sap", "Q1SQL", TestServer.SAP_QUERY, "REBNM", "sales"));
	}

	@Test
	public void devModeSkipsTheCheck() throws Exception {
		server.write("RexDataServer.properties", true, "DevMode=true");
		client.data("RequestID", "13");
		try {
			assertTrue(xml().contains("<COL1><![CDATA[a1]]></COL1>"));
		} finally {
			server.write("RexDataServer.properties", true, "DevMode=false");
			client.data("RequestID", "13");
		}
	}
}
