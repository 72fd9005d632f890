/*
 * Integration tests of the data requests, RequestID 14 to 21, against live MariaDB and PostgreSQL
 * databases and SAP-type connections. start() rebuilds fixed tables and routines over JDBC, starts
 * one TestServer, writes Crypto.properties, logs in one shared client and registers five
 * connections that the tests reuse by name. Each test sends name/value pairs through client.data
 * and compares the answer text, whose separators come from the connection settings. Tests that
 * change server properties reload them with RequestID 13 and put them back in finally, because the
 * server and client are shared by every test in the class.
 */
package Zalrino.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data requests (RequestID 14-21) against MariaDB through a MYSQL connection, PostgreSQL
 * through a JDBC connection, and the SAP JCo stand-in through an SAP and an SAP30 connection.
 * The databases: user, password and database "zalrino" on this machine (see README).
 */
public class DataRequestsTest {

	private static TestServer server;
	private static TestServer.Client client;

	@BeforeClass
	public static void start() throws Exception {
		// The table and procedure are dropped and recreated on each run, so the assertions can
		// rely on exactly three rows with ids 1 to 3.
		Connection my = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/zalrino", "zalrino", "zalrino");
		Statement st = my.createStatement();
		st.execute("DROP TABLE IF EXISTS zr_item");
		st.execute("CREATE TABLE zr_item(id INT PRIMARY KEY, name VARCHAR(20), secret VARCHAR(20))");
		st.execute("INSERT INTO zr_item VALUES (1, 'apple', 's1'), (2, 'pear', 's2'), (3, 'plum', 's3')");
		st.execute("DROP PROCEDURE IF EXISTS zr_items_by_id");
		// The procedure returns the rows with id >= p_min in id order; the tests pass 2 to get
		// pear and plum, or 3 to get plum only.
		st.execute("CREATE PROCEDURE zr_items_by_id(IN p_min INT) SELECT id, name FROM zr_item WHERE id >= p_min ORDER BY id");
		my.close();

		Connection pg = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/zalrino", "zalrino", "zalrino");
		st = pg.createStatement();
		st.execute("CREATE SCHEMA IF NOT EXISTS zalrino");
		st.execute("DROP TABLE IF EXISTS zalrino.zr_item");
		st.execute("CREATE TABLE zalrino.zr_item(id INT PRIMARY KEY, name VARCHAR(20))");
		st.execute("INSERT INTO zalrino.zr_item VALUES (1, 'apple'), (2, 'pear')");
		// zr_touch has one integer IN parameter, which the function and parameter list tests look
		// for. zr_item_cur hands its rows back through an OUT refcursor, and the data tests expect
		// those cursor rows as the answer.
		st.execute("CREATE OR REPLACE PROCEDURE zalrino.zr_touch(p_id integer) LANGUAGE sql AS 'UPDATE zalrino.zr_item SET name = name WHERE id = p_id'");
		st.execute("CREATE OR REPLACE FUNCTION zalrino.zr_item_cur(p_min text, OUT c refcursor) LANGUAGE plpgsql AS "
				+ "'BEGIN OPEN c FOR SELECT id, name FROM zalrino.zr_item WHERE id >= p_min::int ORDER BY id; END'");
		pg.close();

		server = new TestServer();
		// The properties name a decode factory and the field secret; the last test expects values
		// from that column to come back with a decryptotest: prefix.
		server.write("Crypto.properties", true, "rex.crypto.dbfield.decode.factory=Zalrino.DataServer.ETC.RexCrypto",
				"rex.crypto.dbfield.decode.field=secret");
		// Adding connections needs the manager login, which ManagerRequestsTest checks, so the
		// shared client logs in before registering them.
		client = server.client().login();
		// my uses @@ between datasets, ! between rows and | between columns, so a two-query CSV
		// answer looks like 1|apple!2|pear@@plum.
		client.addConnection("my", "MYSQL",
				"Version[,]8[;]ServerName[,]127.0.0.1[;]PortNumber[,]3306[;]DBName[,]zalrino[;]UserName[,]zalrino[;]Password[,]zalrino",
				"DataCodePage", "UTF-8", "SplitDataSet", "@@", "SplitRow", "!", "SplitCol", "|");
		// pg sets only row and column separators, so its CSV answers join rows with a newline and
		// columns with a comma.
		client.addConnection("pg", "JDBC",
				"URL[,]jdbc:postgresql://127.0.0.1:5432/zalrino[;]Driver[,]org.postgresql.Driver[;]UserName[,]zalrino[;]Password[,]zalrino",
				"SplitRow", "\n", "SplitCol", ",");
		client.addConnection("sap", "SAP", TestServer.SAP_PARAMS, "SplitDataSet", "@@", "SplitRow", "\n", "SplitCol", ",");
		client.addConnection("sap3", "SAP30", "Client[,]100[;]Language[,]EN[;]HostName[,]sap.example[;]SystemNumber[,]00[;]UserName[,]u[;]Password[,]p",
				"SplitDataSet", "@@", "SplitRow", "\n", "SplitCol", ",");
		// nodb names port 1, which the tests expect to be unreachable, so requests against it
		// follow the can't-connect error path.
		client.addConnection("nodb", "MYSQL",
				"Version[,]8[;]ServerName[,]127.0.0.1[;]PortNumber[,]1[;]DBName[,]zalrino[;]UserName[,]zalrino[;]Password[,]zalrino");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void showTableListInConnection() throws Exception {
		// Table rows are [,]-separated fields ended by [;]. The owner field is empty for MySQL and
		// holds the schema name for PostgreSQL.
		assertTrue(client.data("RequestID", "14", "ConnectionName", "my").contains("[,]zr_item[,]TABLE"));
		assertTrue(client.data("RequestID", "14", "ConnectionName", "pg").contains("zalrino[,]zr_item[,]TABLE"));
		String error = client.data("RequestID", "14", "ConnectionName", "nodb");
		assertTrue(error, error.startsWith("Error : RequestProcessorShowTableListInConnection can't connect DB"));
		// client.result holds the status of the last call apart from the body; a failed connect
		// must set it to $FAIL.
		assertEquals("$FAIL", client.result);
	}

	@Test
	public void showFieldListInTable() throws Exception {
		// Each field is listed as name[,]type[,]size[;]. PostgreSQL reports its own type names
		// int4 and varchar, and Owner picks the schema.
		assertEquals("id[,]INT[,]10[;]name[,]VARCHAR[,]20[;]secret[,]VARCHAR[,]20[;]",
				client.data("RequestID", "15", "ConnectionName", "my", "TableName", "zr_item"));
		assertEquals("id[,]int4[,]10[;]name[,]varchar[,]20[;]",
				client.data("RequestID", "15", "ConnectionName", "pg", "Owner", "zalrino", "TableName", "zr_item"));
		// Leaving out TableName must give an error answer that mentions the empty table name.
		assertTrue(client.data("RequestID", "15", "ConnectionName", "my").contains("table name is empty"));
	}

	@Test
	public void showFunctionListInConnection() throws Exception {
		assertTrue(client.data("RequestID", "16", "ConnectionName", "my").contains("zr_items_by_id"));
		assertTrue(client.data("RequestID", "16", "ConnectionName", "pg").contains("zalrino[,]zr_touch[;]"));
	}

	@Test
	public void showParameterListInFunction() throws Exception {
		// Parameters are listed as name[,]direction[,]type[,]size[;]. The procedure's single IN
		// INT parameter gives p_min[,]In[,]INT[,]10[;].
		assertEquals("p_min[,]In[,]INT[,]10[;]",
				client.data("RequestID", "17", "ConnectionName", "my", "FunctionName", "zr_items_by_id"));
		assertTrue(client.data("RequestID", "17", "ConnectionName", "pg", "Owner", "zalrino", "FunctionName", "zr_touch")
				.contains("p_id[,]In[,]int4"));
	}

	@Test
	public void showDataCSV() throws Exception {
		// RequestID 18 returns plain CSV using the connection separators, with rows joined by !
		// and columns by |.
		assertEquals("1|apple!2|pear!3|plum", client.data("RequestID", "18", "ConnectionName", "my",
				"Q1SQL", "select id, name from zr_item order by id"));
		// Q1FunctionName with a Q1ParameterList of name[,]value entries calls the procedure
		// instead of running SQL; p_min 2 returns ids 2 and 3.
		assertEquals("2|pear!3|plum", client.data("RequestID", "18", "ConnectionName", "my",
				"Q1FunctionName", "zr_items_by_id", "Q1ParameterList", "p_min[,]2"));
		// The refcursor OUT parameter c is listed with an empty value, and the expected answer is
		// the rows the cursor opens, here ids 1 and 2.
		assertEquals("1,apple\n2,pear", client.data("RequestID", "18", "ConnectionName", "pg",
				"Q1FunctionName", "zalrino.zr_item_cur", "Q1ParameterList", "p_min[,]1[;]c[,]"));
	}

	@Test
	public void showDataCSV2BindsTheQueryParameters() throws Exception {
		// RequestID 19 reads entries as name[,]value[,]type and binds the value to the ?
		// placeholder, so only the pear row matches.
		assertEquals("2,pear", client.data("RequestID", "19", "ConnectionName", "pg",
				"Q1SQL", "select id, name from zalrino.zr_item where name = ?", "Q1ParameterList", "n[,]pear[,]STRING"));
		assertEquals("3|plum", client.data("RequestID", "19", "ConnectionName", "my",
				"Q1FunctionName", "zr_items_by_id", "Q1ParameterList", "p_min[,]3[,]STRING"));
		assertEquals("2,pear", client.data("RequestID", "19", "ConnectionName", "pg",
				"Q1FunctionName", "zalrino.zr_item_cur", "Q1ParameterList", "p_min[,]2[,]STRING[;]c[,][,]STRING"));
		// Each query keeps its own parameter list: Q1 gives ids 1 and 2 joined by !, Q2 binds 3,
		// and @@ separates the two datasets.
		assertEquals("1!2@@3", client.data("RequestID", "19", "ConnectionName", "my",
				"Q1SQL", "select id from zr_item where id < 3 order by id",
				"Q2SQL", "select id from zr_item where id = ?", "Q2ParameterList", "a[,]3[,]STRING"));
	}

	@Test
	public void showDataXML() throws Exception {
		// RequestID 20 wraps each query's rows in an rptN element under gubun, one element per
		// field with a CDATA value. Only rpt1 and rpt2 are expected, so Q4, which comes after the
		// missing Q3, gets no answer.
		assertEquals("<?xml version='1.0' encoding='UTF-8'?><gubun>"
				+ "<rpt1><rexdataset><rexrow><id><![CDATA[1]]></id><name><![CDATA[apple]]></name></rexrow></rexdataset></rpt1>"
				+ "<rpt2><rexdataset><rexrow><id><![CDATA[3]]></id><name><![CDATA[plum]]></name></rexrow></rexdataset></rpt2></gubun>",
				client.data("RequestID", "20", "ConnectionName", "my", "Q1SQL", "select id, name from zr_item where id = 1",
						"Q2FunctionName", "zr_items_by_id", "Q2ParameterList", "p_min[,]3", "Q4SQL", "select 1"));
		// When the SQL fails, the answer ends right after the opening gubun tag with the error
		// text and no closing tags.
		assertTrue(client.data("RequestID", "20", "ConnectionName", "my", "Q1SQL", "select nothing from nowhere")
				.endsWith("<gubun>Error : can't open recordset by SQL"));
	}

	@Test
	public void errorAnswersEscapeTheRequestText() throws Exception {
		// Every data request must HTML-escape the connection name it echoes, so <b>x comes back as
		// &lt;b&gt;x.
		for (String id : new String[] { "14", "15", "16", "17", "18", "19", "20", "21" }) {
			String answer = client.data("RequestID", id, "ConnectionName", "<b>x", "TableName", "t", "FunctionName", "f", "Q1SQL", "select 1");
			assertTrue(id + ": " + answer, answer.contains("can't find Data Connection(&lt;b&gt;x)"));
		}
	}

	@Test
	public void outputStreamAnswerIsInTheResponseDataEncoding() throws Exception {
		// Switches to output-stream mode with EUC-KR and reloads with RequestID 13. The finally
		// block restores UTF-8 and reloads, because the other tests share this server and compare
		// UTF-8 text.
		server.write("RexDataServer.properties", true, "UseOutputStream=true", "ResponseDataEncoding=EUC-KR");
		client.data("RequestID", "13");
		try {
			assertEquals("한글", client.data("RequestID", "18", "ConnectionName", "my", "Q1SQL", "select '한글'"));
		} finally {
			server.write("RexDataServer.properties", true, "UseOutputStream=false", "ResponseDataEncoding=UTF-8");
			client.data("RequestID", "13");
		}
	}

	@Test
	public void showDataXML2() throws Exception {
		assertEquals("<?xml version='1.0' encoding='UTF-8'?><gubun><rpt1><rexdataset>"
				+ "<rexrow><id><![CDATA[2]]></id><name><![CDATA[pear]]></name></rexrow></rexdataset></rpt1></gubun>",
				client.data("RequestID", "21", "ConnectionName", "pg",
						"Q1SQL", "select id, name from zalrino.zr_item where name = ?", "Q1ParameterList", "n[,]pear[,]STRING"));
	}

	@Test
	public void sapAndSap30AnswerTheRowsTheQuerySent() throws Exception {
		// Both the SAP and the SAP30 connection are expected to return SAP_QUERY's rows, with the
		// field names COL1 and COL2 used as XML tags.
		String rows = "<rpt1><rexdataset><rexrow><COL1><![CDATA[a1]]></COL1><COL2><![CDATA[b1]]></COL2></rexrow>"
				+ "<rexrow><COL1><![CDATA[a2]]></COL1><COL2><![CDATA[b2]]></COL2></rexrow></rexdataset></rpt1>";
		assertTrue(client.data("RequestID", "20", "ConnectionName", "sap", "Q1SQL", TestServer.SAP_QUERY).contains(rows));
		assertTrue(client.data("RequestID", "20", "ConnectionName", "sap3", "Q1SQL", TestServer.SAP_QUERY).contains(rows));
		// OutputType 3 puts the field list, as name[,]type[,]size[;], before [/] and then the
		// rows.
		assertEquals("COL1[,]CHAR[,]2[;]COL2[,]CHAR[,]2[;][/]a1,b1\na2,b2", client.data("RequestID", "18",
				"ConnectionName", "sap3", "OutputType", "3", "Q1SQL", TestServer.SAP_QUERY));
		// In the exec argument |*| separates columns and |!| rows, as the a1|*|b1|!|a2|*|b2 echo
		// shows, so the second query gives the single row x,y after @@.
		for (String connection : new String[] { "sap", "sap3" })
			assertEquals("a1,b1\na2,b2@@x,y", client.data("RequestID", "18", "ConnectionName", connection,
					"Q1SQL", TestServer.SAP_QUERY,
					"Q2SQL", "exec Z_TWO('x|*|y') prototype('T2:A,B:|*|,|!|:T') return('T2')"));
	}

	@Test
	public void sapConnectionParametersAndTablePrototypes() throws Exception {
		String login = "Client[,]100[;]Language[,]EN[;]HostName[,]sap.example[;]SystemNumber[,]00[;]UserName[,]u[;]Password[,]p";
		client.addConnection("sapshort", "SAP", login, "SplitRow", "\n", "SplitCol", ",");
		client.addConnection("sappool", "SAP", login + "[;]PoolName[,]zr_pool[;]PoolCount[,]1", "SplitRow", "\n", "SplitCol", ",");
		client.addConnection("sap3all", "SAP30", login + "[;]Group[,][;]Destination[,][;]GatewayHost[,]", "SplitRow", "\n", "SplitCol", ",");
		// The destination file is deleted first, so the assertion after the loop proves that
		// running these connections does not write a file holding the login values.
		File destinationFile = new File("ABAP_AS_WITHOUT_POOL_ZALRINO.jcoDestination");
		destinationFile.delete();
		// sappool is queried twice, so a second request runs on the pooled connection once its
		// pool of size 1 already exists.
		for (String connection : new String[] { "sapshort", "sappool", "sappool", "sap3all" })
			assertEquals(connection, "a1,b1\na2,b2", client.data("RequestID", "18", "ConnectionName", connection, "Q1SQL", TestServer.SAP_QUERY));
		assertFalse("password written to " + destinationFile, destinationFile.exists());
		// a table prototype of name and fields only
		assertEquals("a1,b1\na2,b2", client.data("RequestID", "18", "ConnectionName", "sap",
				"Q1SQL", "exec Z_ECHO('a1|*|b1|!|a2|*|b2') prototype('ITAB:COL1,COL2') return('ITAB')"));
	}

	@Test
	public void csvOutputTypesAndSeparatorsOfTwoQueries() throws Exception {
		String[] queries = { "Q1SQL", "select id, name from zr_item where id < 3 order by id", "Q2SQL", "select name from zr_item where id = 3" };
		// OutputType 1 gives data only, 2 field lists only, and 3 the field list, then [/], then
		// the data, with @@ between the datasets in each case.
		assertEquals("1|apple!2|pear@@plum", csv(queries, "OutputType", "1"));
		assertEquals("id[,]INT[,]10[;]name[,]VARCHAR[,]20[;]@@name[,]VARCHAR[,]20[;]", csv(queries, "OutputType", "2"));
		assertEquals("id[,]INT[,]10[;]name[,]VARCHAR[,]20[;][/]1|apple!2|pear@@name[,]VARCHAR[,]20[;][/]plum", csv(queries, "OutputType", "3"));
	}

	private String csv(String[] queries, String... more) throws Exception {
		// Builds one varargs array: RequestID 18 on connection my, then the query pairs, then any
		// extra pairs, for example 4 + 4 + 2 = 10 entries for one OutputType.
		String[] nameValues = new String[4 + queries.length + more.length];
		nameValues[0] = "RequestID";
		nameValues[1] = "18";
		nameValues[2] = "ConnectionName";
		nameValues[3] = "my";
		System.arraycopy(queries, 0, nameValues, 4, queries.length);
		System.arraycopy(more, 0, nameValues, 4 + queries.length, more.length);
		return client.data(nameValues);
	}

	@Test
	public void desOutputEncryptDecryptsBackToTheData() throws Exception {
		// With OutputEncrypt DES each CSV value is encrypted on its own, so splitting on | and
		// decrypting each piece with the CSV key gives 2 and pear.
		String[] values = client.data("RequestID", "18", "ConnectionName", "my", "OutputEncrypt", "DES",
				"Q1SQL", "select id, name from zr_item where id = 2").split("\\|");
		byte[] csvKey = { 'K', 'E', 'Y', 'H', 'O', 'L', 'D', 'R' };
		assertEquals("2", TestServer.desDecrypt(values[0], csvKey));
		assertEquals("pear", TestServer.desDecrypt(values[1], csvKey));

		String xml = client.data("RequestID", "20", "ConnectionName", "my", "OutputEncrypt", "DES",
				"Q1SQL", "select name from zr_item where id = 1");
		// XML output uses a different key, and the field name used as the tag is encrypted as well
		// as the CDATA value.
		byte[] xmlKey = { 'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E' };
		// 9 is the length of both "<rexrow><" and "<![CDATA[", so these cuts return just the
		// encrypted tag and the encrypted value.
		String tag = xml.substring(xml.indexOf("<rexrow><") + 9, xml.indexOf("><![CDATA["));
		String cdata = xml.substring(xml.indexOf("<![CDATA[") + 9, xml.indexOf("]]>"));
		assertEquals("name", TestServer.desDecrypt(tag, xmlKey));
		assertEquals("apple", TestServer.desDecrypt(cdata, xmlKey));
	}

	@Test
	public void fieldNamedInCryptoPropertiesIsDecodedByRexCrypto() throws Exception {
		// Only the secret column named in Crypto.properties goes through RexCrypto; name stays
		// plain in both the XML and the CSV answer.
		assertEquals("<?xml version='1.0' encoding='UTF-8'?><gubun><rpt1><rexdataset><rexrow><name><![CDATA[apple]]></name>"
				+ "<secret><![CDATA[decryptotest:s1]]></secret></rexrow></rexdataset></rpt1></gubun>",
				client.data("RequestID", "20", "ConnectionName", "my", "Q1SQL", "select name, secret from zr_item where id = 1"));
		assertEquals("apple|decryptotest:s1", client.data("RequestID", "18", "ConnectionName", "my",
				"Q1SQL", "select name, secret from zr_item where id = 1"));
	}
}
