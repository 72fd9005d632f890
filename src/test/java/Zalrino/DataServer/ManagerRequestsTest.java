/*
 * One TestServer is shared by the whole class, and each test takes its own client, logging it in
 * where manager rights are needed. Answers are checked by their text and, on failure, by
 * client.result being $FAIL. Connections added here stay on the shared server, so each test uses
 * its own connection names and does not depend on test order. Tests that rewrite
 * RexDataServer.properties send RequestID 13 from a logged-in client to reload it, and restore
 * shared settings such as the manager password afterwards.
 */
package Zalrino.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Zalrino.DataServer.ETC.Base64Coder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The requests that answer from the properties files: RequestID 0-13, 22 and 23. */
public class ManagerRequestsTest {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * A valid MySQL parameter list of Name[,]Value entries joined by [;], for tests that only need
	 * a connection entry to exist.
	 */
	private static String mysqlParams() {
		return "Version[,]8[;]ServerName[,]127.0.0.1[;]PortNumber[,]3306[;]DBName[,]zalrino[;]UserName[,]zalrino[;]Password[,]zalrino";
	}

	@Test
	public void showServerInfoNamesThePropertiesPath() throws Exception {
		// RequestID 0 needs no login and reports the properties directory and the log type,
		// expected here to be the test conf directory and NoLog.
		String answer = server.client().data("RequestID", "0");
		assertTrue(answer, answer.contains("Properties Path: " + server.confDir.getPath()));
		assertTrue(answer, answer.contains("Log Type: NoLog"));
	}

	@Test
	public void showVersion() throws Exception {
		String answer = server.client().data("RequestID", "1");
		// The version answer is a fixed XML document that does not depend on the properties.
		assertEquals("<?xml version='1.0' encoding='UTF-8'?><report-server-info><server-version>20141216</server-version>"
				+ "<compiler-jdk>1.4</compiler-jdk></report-server-info>", answer);
	}

	@Test
	public void loginManagerChecksThePassword() throws Exception {
		TestServer.Client client = server.client();
		assertTrue(client.data("RequestID", "2", "ManagerPassword", "wrong").startsWith("Error : not match manager password"));
		// A wrong password starts the body with Error and also sets result to $FAIL.
		assertEquals("$FAIL", client.result);
		assertEquals("OK", client.data("RequestID", "2", "ManagerPassword", "zalrino"));

		// no ManagerPassword in the file: no password logs in
		File file = new File(server.confDir, "RexDataServer.properties");
		// The original bytes are kept so the finally block can restore the file exactly, whatever
		// fails in between.
		byte[] saved = Files.readAllBytes(file.toPath());
		// The file is rewritten without its ManagerPassword line; the expected answers show that
		// then neither a password nor no password logs in.
		server.write("RexDataServer.properties", false, new String(saved, StandardCharsets.UTF_8).replaceAll("ManagerPassword=.*", ""));
		// client logged in by the OK above, which allows it to send the RequestID 13 reload.
		client.data("RequestID", "13");
		try {
			// Fresh clients are used so the earlier successful login plays no part in the result.
			assertTrue(server.client().data("RequestID", "2", "ManagerPassword", "zalrino").startsWith("Error : not match manager password"));
			assertTrue(server.client().data("RequestID", "2").startsWith("Error : not match manager password"));
		} finally {
			Files.write(file.toPath(), saved);
			// Reloads after the restore so the later tests log in with the original password
			// again.
			client.data("RequestID", "13");
		}
	}

	@Test
	public void changeManagerPasswordIsSavedAndUsed() throws Exception {
		TestServer.Client client = server.client();
		assertTrue(client.data("RequestID", "3", "OldManagerPassword", "bad", "NewManagerPassword", "x").startsWith("Error : Not Match Manager Password"));
		// The new password is saved to the file and works at once for a fresh client; it is then
		// changed back so the other tests can still log in.
		assertEquals("OK", client.data("RequestID", "3", "OldManagerPassword", "zalrino", "NewManagerPassword", "zalrino2"));
		String saved = new String(Files.readAllBytes(new File(server.confDir, "RexDataServer.properties").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("ManagerPassword=zalrino2"));
		assertEquals("OK", server.client().data("RequestID", "2", "ManagerPassword", "zalrino2"));
		assertEquals("OK", client.data("RequestID", "3", "OldManagerPassword", "zalrino2", "NewManagerPassword", "zalrino"));
	}

	@Test
	public void showLicenseInformationRefusesWithoutLicenseFile() throws Exception {
		TestServer.Client client = server.client();
		// Without a License.properties file, RequestID 4 fails and sets result to $FAIL.
		assertTrue(client.data("RequestID", "4").startsWith("Error : Can't read file - License.properties."));
		assertEquals("$FAIL", client.result);
	}

	@Test
	public void showSourceList() throws Exception {
		// All supported source types are listed in this fixed order, each ended by [;].
		assertEquals("ORACLE[;]SQLSERVER[;]MYSQL[;]DB2[;]SYBASE[;]ALTIBASE[;]TIBERO[;]JDBC[;]SAP[;]SAP30[;]",
				server.client().data("RequestID", "5"));
	}

	@Test
	public void showParameterListInSource() throws Exception {
		TestServer.Client client = server.client();
		// SourceType is matched without regard to case, and the answer lists the parameter names
		// with empty values.
		assertEquals("URL[,][;]Driver[,][;]UserName[,][;]Password[,][;]", client.data("RequestID", "6", "SourceType", "jdbc"));
		assertTrue(client.data("RequestID", "6", "SourceType", "NOPE").startsWith("Error : can't find Data Source(NOPE)"));
	}

	@Test
	public void addConnectionIsListedAndSaved() throws Exception {
		TestServer.Client client = server.client().login();
		// RequestID 7 lists each connection as name, type, code page and the three separators
		// joined by [,] and ended by [;].
		assertEquals("OK", client.addConnection("add1", "MYSQL", mysqlParams(), "DataCodePage", "UTF-8", "SplitDataSet", "@@", "SplitRow", "!", "SplitCol", "|"));
		assertTrue(client.data("RequestID", "7").contains("add1[,]MYSQL[,]UTF-8[,]@@[,]![,]|[;]"));
		// A connection name with Korean characters must be stored and listed unchanged.
		assertEquals("OK", client.addConnection("한글1", "MYSQL", mysqlParams()));
		assertTrue(client.data("RequestID", "7").contains("한글1[,]MYSQL"));
		// A duplicate name and an unknown source type are both refused; the saved file holds
		// entries as Key=Value, such as SourceType=MYSQL.
		assertTrue(client.addConnection("add1", "MYSQL", mysqlParams()).startsWith("Error : already belong same named Data Connection"));
		assertTrue(client.addConnection("add2", "NOPE", mysqlParams()).startsWith("Error : can't find Data Source(NOPE)"));
		String saved = new String(Files.readAllBytes(new File(server.confDir, "DataConnection.properties").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("SourceType=MYSQL"));
	}

	@Test
	public void showParameterListInConnection() throws Exception {
		TestServer.Client client = server.client().login();
		client.addConnection("params1", "JDBC", "URL[,]jdbc:x[;]Driver[,]a.B[;]UserName[,]u[;]Password[,]");
		// An empty Password value still appears as Password[,] followed by [;].
		assertEquals("URL[,]jdbc:x[;]Driver[,]a.B[;]UserName[,]u[;]Password[,][;]", client.data("RequestID", "8", "ConnectionName", "params1"));
		assertTrue(client.data("RequestID", "8", "ConnectionName", "none").startsWith("Error : can't find Data Connection(none)"));
	}

	@Test
	public void deleteConnection() throws Exception {
		TestServer.Client client = server.client().login();
		client.addConnection("del1", "MYSQL", mysqlParams());
		// Delete removes the entry from the list, and deleting the same name again is an error.
		assertEquals("OK", client.data("RequestID", "10", "ConnectionName", "del1"));
		assertFalse(client.data("RequestID", "7").contains("del1[,]"));
		assertTrue(client.data("RequestID", "10", "ConnectionName", "del1").startsWith("Error : can't find Data Connection(del1)"));
	}

	@Test
	public void updateConnection() throws Exception {
		TestServer.Client client = server.client().login();
		client.addConnection("upd1", "MYSQL", mysqlParams());
		// Update changes DataCodePage and SplitCol, and the parameter list is replaced as a whole
		// by the single JNDI entry rather than merged with the old MySQL values.
		assertEquals("OK", client.data("RequestID", "11", "ConnectionName", "upd1", "DataCodePage", "EUC-KR", "SplitCol", ";",
				"ParameterList", "JNDI[,]java:comp/env/jdbc/x"));
		assertTrue(client.data("RequestID", "7").contains("upd1[,]MYSQL[,]EUC-KR[,][,][,];[;]"));
		assertEquals("JNDI[,]java:comp/env/jdbc/x[;]", client.data("RequestID", "8", "ConnectionName", "upd1"));
	}

	@Test
	public void verifyConnectionAnswersTypeAndCodePage() throws Exception {
		server.client().login().addConnection("ver1", "MYSQL", mysqlParams(), "DataCodePage", "UTF-8");
		TestServer.Client client = server.client();
		// Verify works without a login and answers the source type and code page, each followed by
		// CRLF; an empty name counts as not found.
		assertEquals("MYSQL\r\nUTF-8\r\n", client.data("RequestID", "12", "ConnectionName", "ver1"));
		assertTrue(client.data("RequestID", "12", "ConnectionName", "").startsWith("Error : can't find Data Connection()"));
	}

	@Test
	public void loadPropertiesForceReloadsThenChecksTheLicense() throws Exception {
		TestServer.Client client = server.client().login();
		client.addConnection("before1", "MYSQL", mysqlParams());
		// The file is rewritten directly and reloaded, so the in-memory connections are discarded:
		// the reload answers the license error but still loads fromfile, and before1 is gone.
		server.write("DataConnection.properties", false, "Count=1", "Connection1.Name=fromfile", "Connection1.SourceType=SAP", "Connection1.DataCodePage=MS949");
		assertTrue(client.data("RequestID", "13").startsWith("Error : Can't read file - License.properties."));
		assertEquals("SAP\r\nMS949\r\n", client.data("RequestID", "12", "ConnectionName", "fromfile"));
		assertTrue(client.data("RequestID", "12", "ConnectionName", "before1").startsWith("Error : can't find Data Connection(before1)"));
	}

	@Test
	public void aesEncryptedConnectionFileIsRead() throws Exception {
		// Writes DataConnection.properties AES/ECB-encrypted and Base64-encoded, the form that
		// AESEncrypt.fnDecrypt reverses.
		String plain = "Count=1\nConnection1.Name=aes1\nConnection1.SourceType=JDBC\nConnection1.DataCodePage=EUC-KR\n";
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PLACEHOLDERKEY16".getBytes(), "AES"));
		server.write("DataConnection.properties", false, Base64Coder.encode(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
		TestServer.Client client = server.client().login();
		// After the reload the encrypted file is read, so aes1 is found with JDBC and EUC-KR.
		client.data("RequestID", "13");
		assertEquals("JDBC\r\nEUC-KR\r\n", client.data("RequestID", "12", "ConnectionName", "aes1"));
		// a plain file whose connections were all deleted loads as no connections
		assertEquals("OK", client.data("RequestID", "10", "ConnectionName", "aes1"));
		// Reloading checks what the delete saved to the file, not just the in-memory list.
		client.data("RequestID", "13");
		assertTrue(client.data("RequestID", "12", "ConnectionName", "aes1").startsWith("Error : can't find Data Connection(aes1)"));
	}

	@Test
	public void managerRequestsNeedTheManagerLogin() throws Exception {
		// Each manager request is refused for a client that never logged in, with $FAIL in result.
		for (String id : new String[] { "7", "8", "9", "10", "11", "13" }) {
			TestServer.Client client = server.client();
			assertTrue(id, client.data("RequestID", id, "ConnectionName", "x").startsWith("Error : not login manager"));
			assertEquals("$FAIL", client.result);
		}
		TestServer.Client client = server.client();
		// A failed login attempt must not grant manager rights.
		client.data("RequestID", "2", "ManagerPassword", "wrong");
		assertTrue(client.data("RequestID", "7").startsWith("Error : not login manager"));
	}

	@Test
	public void requestIdMissingOrUnknownIsAnError() throws Exception {
		TestServer.Client client = server.client();
		// A missing or non-numeric RequestID is reported as invalid and an out-of-range number as
		// unknown; both 24 and -1 lie outside 0 to 23.
		assertTrue(client.data().startsWith("Error : invalid RequestID(null)"));
		assertTrue(client.data("RequestID", "abc").startsWith("Error : invalid RequestID(abc)"));
		assertTrue(client.data("RequestID", "24").startsWith("Error : unknown RequestID(24)"));
		assertTrue(client.data("RequestID", "-1").startsWith("Error : unknown RequestID(-1)"));
		assertTrue(client.data("RequestID", "<b>").startsWith("Error : invalid RequestID(&lt;b&gt;)"));
		// /LoginCheck escapes the echoed RequestID the same way /DataServer does.
		assertTrue(client.post("/LoginCheck", "RequestID", "<b>").startsWith("Error : invalid RequestID(&lt;b&gt;)"));
		assertEquals("$FAIL", client.result);
	}

	@Test
	public void loginManagerOKThroughLoginCheck() throws Exception {
		TestServer.Client client = server.client();
		assertTrue(client.post("/LoginCheck", "RequestID", "22", "ManagerPassword", "wrong").startsWith("Error : not match manager password"));
		// A login through /LoginCheck also opens manager requests on /DataServer for the same
		// client, and /DataServer answers RequestID 22 as well.
		assertEquals("OK", client.post("/LoginCheck", "RequestID", "22", "ManagerPassword", "zalrino"));
		assertFalse(client.data("RequestID", "7").startsWith("Error"));
		assertEquals("OK", server.client().data("RequestID", "22", "ManagerPassword", "zalrino"));
	}

	@Test
	public void showCryptoYN() throws Exception {
		// Without the IsCrypto setting, RequestID 23 answers false.
		assertEquals("false", server.client().data("RequestID", "23"));
	}

	@Test
	public void logWriterFollowsTheLogType() throws Exception {
		File logDir = Files.createTempDirectory("zalrino-log").toFile();
		// The log file is expected inside LogPath, named after the current date in yyyyMMdd form
		// with a .log ending.
		File log = new File(logDir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		TestServer.Client client = server.client().login();

		// With LogType All, a request writes an INFO line and the unknown id 99 writes an ERROR
		// line.
		server.write("RexDataServer.properties", true, "LogType=All", "LogPath=" + logDir.getPath());
		client.data("RequestID", "13");
		client.data("RequestID", "1");
		client.data("RequestID", "99");
		String all = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(all, all.contains("[INFO]") && all.contains("Request   : Show Version"));
		assertTrue(all, all.contains("[ERROR]") && all.contains("unknown RequestID(99)"));

		server.write("RexDataServer.properties", true, "LogType=Error");
		client.data("RequestID", "13");
		// The log is deleted before each phase so only that phase's lines are checked; the delete
		// also needs the earlier phase to have created the file.
		Files.delete(log.toPath());
		client.data("RequestID", "1");
		client.data("RequestID", "98");
		String errors = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertFalse(errors, errors.contains("[INFO]"));
		assertTrue(errors, errors.contains("unknown RequestID(98)"));

		// With NoLog no file is created at all, not even for the unknown id 97.
		server.write("RexDataServer.properties", true, "LogType=NoLog");
		client.data("RequestID", "13");
		Files.delete(log.toPath());
		client.data("RequestID", "1");
		client.data("RequestID", "97");
		assertFalse(log.exists());
	}
}
