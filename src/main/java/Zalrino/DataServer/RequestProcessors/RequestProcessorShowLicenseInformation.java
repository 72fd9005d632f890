/*
 * Reports the loaded license as an XML document with a validity status and a fixed sequence of
 * records. License properties are loaded from the servlet context, and a null result throws before
 * any content type is set. Nothing here is caught, so the caller handles every failure. After the
 * status come the license number, customer, dates and project, then one record per allowed IP
 * entry, their count and the CPU allowance, in that order. An info log line is written only after
 * the reply is printed.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.LicenseProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowLicenseInformation;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowLicenseInformation {

	private static int fnGetCPUCount() {
		int nCpuCount = 1;
		nCpuCount = Runtime.getRuntime().availableProcessors();
		return nCpuCount;
	}

	private static String fnGetReturnLicenseKey(String strKey) throws Exception {
		String strReturn = "";
		String strDummy = "";
		int iLength = strKey.length();

		// each key character is followed by a random digit
		for (int i = 0; i < iLength; i++) {
			strDummy += strKey.charAt(i);
			strDummy += Integer.toString((int) (Math.random() * 10));
		}

		byte[] userKey = { 'C', 'H', 'A', 'N', 'G', 'E', 'M', 'E' };

		strReturn = DESEncrypt.fnEncrypt(strDummy.getBytes("UTF-16LE"), userKey);

		return strReturn;
	}

	public static void fnProcess(RequestShowLicenseInformation req, HttpServletResponse response,
			ServletContext context, HttpSession session) throws Exception {
		LicenseProperties licenseProperties = PropertiesManager.fnGetInstance().fnLoadLicenseProperties(context);
		if (licenseProperties == null) {
			throw new Exception("Can't find License Properties.");
		}

		ResponseUtil.setContentType("xml", response);

		String strRet = licenseProperties.fnCheck();

		String strXml = "";
		ServerProperties serverProperties = RequestProcessorUtil.fnGetServerProperties(context);
		// The declared XML encoding follows the server's response data encoding and falls back to
		// UTF-8 when none is set.
		if (serverProperties.fnGetResponseDataEncoding() != null) {
			strXml += "<?xml version='1.0' encoding='" + serverProperties.fnGetResponseDataEncoding() + "'?>";
		} else {
			strXml += "<?xml version='1.0' encoding='UTF-8'?>";
		}
		strXml += "<license>" + "\r\n";

		// An empty string from the check means the license passed, and use="1" is sent with a
		// fixed message. Any other text is the reason it failed and is sent verbatim with use="0".
		if (strRet.equals("")) {
			strXml += "<status use=\"1\"><![CDATA[라이선스가 유효합니다.]]></status>" + "\r\n";
		} else {
			strXml += "<status use=\"0\"><![CDATA[" + strRet + "]]></status>" + "\r\n";
		}

		strXml += "<records>" + "\r\n";

		strXml += "\t<record id=\"licenseno\">" + "\r\n";
		strXml += "\t\t<text><![CDATA[License Number]]></text>" + "\r\n";
		strXml += "\t\t<value><![CDATA[" + licenseProperties.fnGetLicenseNo() + "]]></value>" + "\r\n";
		strXml += "\t</record>" + "\r\n";

		strXml += "\t<record id=\"customer\">" + "\r\n";
		strXml += "\t\t<text><![CDATA[End-User Name]]></text>" + "\r\n";
		strXml += "\t\t<value><![CDATA[" + licenseProperties.fnGetCustomer() + "]]></value>" + "\r\n";
		strXml += "\t</record>" + "\r\n";

		strXml += "\t<record id=\"issuedate\">" + "\r\n";
		strXml += "\t\t<text><![CDATA[Effective Date]]></text>" + "\r\n";
		strXml += "\t\t<value><![CDATA[" + licenseProperties.fnGetIssueDate() + "]]></value>" + "\r\n";
		strXml += "\t</record>" + "\r\n";

		strXml += "\t<record id=\"expiredate\">" + "\r\n";
		strXml += "\t\t<text><![CDATA[Expire Date]]></text>" + "\r\n";
		strXml += "\t\t<value><![CDATA[" + licenseProperties.fnGetExpireDate() + "]]></value>" + "\r\n";
		strXml += "\t</record>" + "\r\n";

		strXml += "\t<record id=\"project\">" + "\r\n";
		strXml += "\t\t<text><![CDATA[Project]]></text>" + "\r\n";
		strXml += "\t\t<value><![CDATA[" + licenseProperties.fnGetProject() + "]]></value>" + "\r\n";
		strXml += "\t</record>" + "\r\n";

		// The comma-separated IP setting gives one record per piece, numbered from 1: "a,b" yields
		// ipaddress1 = a, ipaddress2 = b and a count of 2. String.split drops trailing empty
		// pieces, so "a,b," also counts 2, while an empty setting still yields one empty entry and
		// a count of 1.
		String[] szIPAddressList = licenseProperties.fnGetIpAddress().split(",");
		for (int i = 0; i < szIPAddressList.length; i++) {
			strXml += "\t<record id=\"ipaddress" + (i + 1) + "\">" + "\r\n";
			strXml += "\t\t<text><![CDATA[Allowed IP Address #" + (i + 1) + "]]></text>" + "\r\n";
			strXml += "\t\t<value><![CDATA[" + szIPAddressList[i] + "]]></value>" + "\r\n";
			strXml += "\t</record>" + "\r\n";
		}

		strXml += "\t<record id=\"ipaddresscount\">" + "\r\n";
		strXml += "\t\t<text><![CDATA[Allowed IP Address Count]]></text>" + "\r\n";
		// The count is the number of split pieces, not a check of how many entries are usable
		// addresses.
		strXml += "\t\t<value><![CDATA[" + szIPAddressList.length + "]]></value>" + "\r\n";
		strXml += "\t</record>" + "\r\n";

		strXml += "\t<record id=\"cpucount\">" + "\r\n";
		strXml += "\t\t<text><![CDATA[Allowed CPU Count]]></text>" + "\r\n";
		strXml += "\t\t<value><![CDATA[" + licenseProperties.fnGetCpu() + "]]></value>" + "\r\n";
		strXml += "\t</record>" + "\r\n";

		strXml += "</records>" + "\r\n";

		// The closing license tag is appended only here, after the records section has been
		// closed.
		ResponseUtil.print(strXml + "</license>" + "\r\n", response);

		String writeLog = "";
		writeLog += "    Client IP : " + req.fnGetClientIP() + "\r\n";
		writeLog += "    Request   : Show License Information" + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(writeLog);
	}

}
