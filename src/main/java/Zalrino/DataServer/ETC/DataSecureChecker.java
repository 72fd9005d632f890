package Zalrino.DataServer.ETC;

import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.Properties.ServerProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * 보안 모드 검사 클래스
 * <p> - 리포트 이름의 meta 파일(MetaFilePath/리포트이름.meta)에 허용된 결과 필드 목록이 한 줄에 하나씩(쉼표 구분) 있다.
 * <p> - 조회 결과의 필드 목록이 허용 목록 중 하나와 (순서, 갯수까지) 일치해야 한다.
 */
public class DataSecureChecker {

	/**
	 * 조회 결과 필드 목록이 허용 목록에 있는지 검사
	 * 
	 * @param strReportName 리포트 이름(REBNM)
	 * @param vFieldInfoList 조회 결과 필드 정보(FieldInfo) 목록
	 * @param strOutputEncrypt 출력 암호화 방식
	 * @param serverProperties 서버 설정
	 * @return 허용 목록에 있으면 true
	 */
	public boolean compareData(String strReportName, Vector vFieldInfoList, String strOutputEncrypt, ServerProperties serverProperties)
	{
		String strFields = "";
		for (int i = 0; i < vFieldInfoList.size(); i++) {
			if (i > 0) strFields += ",";
			strFields += ((FieldInfo) vFieldInfoList.get(i)).fnGetName().trim();
		}

		String strMetaName = strReportName;
		if (!serverProperties.fnGetMetaFileRepositoryRegEx().equals(""))
			strMetaName = strMetaName.replaceAll(serverProperties.fnGetMetaFileRepositoryRegEx(), "");

		boolean bResult = false;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(serverProperties.fnGetMetaFilePath(), strMetaName + ".meta")), "UTF-8"));
			String strLine = null;
			while (!bResult && (strLine = reader.readLine()) != null) {
				String[] arrAllowed = strLine.split(",", -1);
				bResult = (arrAllowed.length == vFieldInfoList.size());
				for (int i = 0; bResult && i < arrAllowed.length; i++) {
					bResult = arrAllowed[i].trim().equalsIgnoreCase(((FieldInfo) vFieldInfoList.get(i)).fnGetName().trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			bResult = false;
		}

		if (serverProperties.fnGetSecureModeLog().equalsIgnoreCase("true")) {
			String strLog = "";
			strLog += "    Secure Mode Report : " + strReportName + "\r\n";
			strLog += "    Secure Mode Fields : " + strFields + "\r\n";
			strLog += "    Secure Mode Result : " + (bResult ? "allowed" : "not allowed") + "\r\n";
			LogWriter.fnGetInstance().fnWriteLogForInfo(strLog);
		}
		return bResult;
	}
}
