/*
 * Starts its own server with IsCrypto set and checks that parameter values sent DES-encrypted are
 * decrypted before the request runs, while RequestID itself is sent as plain text.
 */
package Zalrino.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Zalrino.DataServer.ETC.DESEncrypt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** IsCrypto true: every parameter value but RequestID comes DES-encrypted. */
public class CryptoParameterTest {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer("IsCrypto=TRUE");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String enc(String value) throws Exception {
		byte[] key = { 'P', 'A', 'R', 'M', '_', 'K', 'E', 'Y' };
		// The value is turned into UTF-16LE bytes before DES encryption, so the test expects the
		// server to read the decrypted bytes back as UTF-16LE text.
		return DESEncrypt.fnEncrypt(value.getBytes("UTF-16LE"), key);
	}

	@Test
	public void encryptedParametersAreDecrypted() throws Exception {
		TestServer.Client client = server.client();
		assertEquals("true", client.data("RequestID", "23"));
		// A plain, unencrypted password is expected to fail, so the server must not fall back to
		// the raw value when crypto is on.
		assertTrue(client.data("RequestID", "2", "ManagerPassword", "zalrino").startsWith("Error"));
		assertEquals("OK", client.data("RequestID", "2", "ManagerPassword", enc("zalrino")));
		assertEquals("URL[,][;]Driver[,][;]UserName[,][;]Password[,][;]", client.data("RequestID", "6", "SourceType", enc("JDBC")));
		assertEquals("OK", client.data("RequestID", "9", "ConnectionName", enc("sap"), "SourceType", enc("SAP"),
				"SplitCol", enc(","), "ParameterList", enc(TestServer.SAP_PARAMS)));
		// The sap connection set only SplitCol, so the two rows are expected with no row separator
		// between them: a1,b1 then a2,b2.
		assertEquals("a1,b1a2,b2", client.data("RequestID", "18", "ConnectionName", enc("sap"), "Q1SQL", enc(TestServer.SAP_QUERY)));
	}
}
