/*
 * Loads, checks and saves a license held in a License.properties file inside a given directory.
 * fnLoadPropertiesFile reads the file's first line, Base64-decodes it, decrypts it with DES and
 * splits the plain text into seven quoted fields, which it stores in the instance. fnCheck then
 * compares three of them against the running host: processor count, local IP addresses and expiry
 * date. fnLoadLicenseKey returns the still-encoded line, and fnSavePropertiesFile writes
 * m_licenseKey back as the whole file. Every file access in all instances is serialized on one
 * static lock object.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.Base64Coder;
import Zalrino.DataServer.ETC.LogWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class LicenseProperties {

    /**
     * Lock shared by all instances, so a load, key read and save never touch License.properties at
     * the same time.
     */
    private static String SynchronizedObject = "Synchronized Object";

    /**
     * Encoded license line as stored in the file; fnLoadPropertiesFile never sets it, only
     * fnSetLicenseKey does, and fnSavePropertiesFile writes exactly this value.
     */
    private String m_licenseKey;

    /**
     * Licensed processor count as a decimal string; fnCheck parses it with Integer.parseInt, so it
     * must hold a number before fnCheck runs, and the initial empty string makes parseInt throw.
     */
    private String m_strCpu = "";

    /**
     * Comma-separated list of licensed IP addresses; fnCheck trims each entry before comparing it
     * with the host's addresses.
     */
    private String m_strIpAddress = "";

    /**
     * Expiry date, compared as text against today's date in yyyy/MM/dd form, so it must use the
     * same zero-padded pattern.
     */
    private String m_strExpireDate = "";

    /**
     * Issue date, license number, customer and project are stored for callers; fnCheck does not
     * look at them.
     */
    private String m_strIssueDate = "";

    private String m_strLicenseNo = "";

    private String m_strCustomer = "";

    private String m_strProject = "";

    public LicenseProperties() {
    }

    public String fnGetCpu() {
        return m_strCpu;
    }

    public void fnSetCpu(String cpu) {
        this.m_strCpu = cpu;
    }

    public String fnGetIpAddress() {
        return m_strIpAddress;
    }

    public void fnSetIpAddress(String ipAddress) {
        this.m_strIpAddress = ipAddress;
    }

    public String fnGetExpireDate() {
        return m_strExpireDate;
    }

    public void fnSetExpireDate(String expireDate) {
        this.m_strExpireDate = expireDate;
    }

    public String fnGetIssueDate() {
        return m_strIssueDate;
    }

    public void fnSetIssueDate(String issueDate) {
        this.m_strIssueDate = issueDate;
    }

    public String fnGetLicenseNo() {
        return m_strLicenseNo;
    }

    public void fnSetLicenseNo(String licenseNo) {
        this.m_strLicenseNo = licenseNo;
    }

    public String fnGetCustomer() {
        return m_strCustomer;
    }

    public void fnSetCustomer(String customer) {
        this.m_strCustomer = customer;
    }

    public String fnGetProject() {
        return m_strProject;
    }

    public void fnSetProject(String project) {
        this.m_strProject = project;
    }

    public String fnGetLicenseKey() {
        return this.m_licenseKey;
    }

    public void fnSetLicenseKey(String licensekey) {
        this.m_licenseKey = licensekey;
    }

    /**
     * Fills the seven license fields from strPropertiesFilePath/License.properties. Each failure
     * stage (unreadable file, bad Base64, failed decryption, wrong field layout) prints and logs a
     * message, then throws. The fields are assigned only after all seven have been parsed, so a
     * failed load leaves the previous values unchanged.
     */
    public void fnLoadPropertiesFile(String strPropertiesFilePath) throws Exception {
        synchronized (SynchronizedObject) {
            File file = new File(strPropertiesFilePath + "/License.properties");
            if (!file.canRead()) {
                System.out.println("Zalrino Server : License.properties 파일을 읽을 수 없습니다.");
                LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 읽을 수 없습니다.");
                throw new Exception("Can't read file - License.properties.");
            } else {
                String encKey = "";
                FileReader fr = null;
                BufferedReader br = null;
                byte[] decrypted = null;
                try {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);
                    // Only the first line is used; an empty file makes readLine return null, and
                    // the resulting NullPointerException is caught below and reported as a wrong
                    // file.
                    encKey = br.readLine().trim();

                    br.close();
                    br = null;

                    // Base64 errors are caught by the same handler as read errors.
                    decrypted = Base64Coder.decode(encKey);
                } catch (Exception ex) {
                    if (br != null) {
                        br.close();
                        br = null;
                    }
                    System.out.println("Zalrino Server : License.properties 파일이 잘못되었습니다.");
                    LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일이 잘못되었습니다.");
                    throw new Exception("File was wrong - License.properties.");
                }

                // DES key for the license file
                byte[] keyByte = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
                byte[] plainText = null;
                SecretKeyFactory keyFactory = null;
                SecretKey key = null;
                String strCpu = null;
                String strIpAddress = null;
                String strExpireDate = null;
                String strIssueDate = null;
                String strLicenseNo = null;
                String strCustomer = null;
                String strProject = null;
                try {
                    // The DES key is built from the fixed byte array above; any failure in key
                    // setup or decryption, such as bad padding from a corrupted line, is reported
                    // with the cause's message.
                    DESKeySpec keySpec = new DESKeySpec(keyByte);
                    keyFactory = SecretKeyFactory.getInstance("DES");
                    key = keyFactory.generateSecret(keySpec);

                    // With no mode or padding given, the provider's defaults for DES are used, and
                    // the license line must have been encrypted the same way.
                    Cipher cipher = Cipher.getInstance("DES");
                    cipher.init(Cipher.DECRYPT_MODE, key);
                    plainText = cipher.doFinal(decrypted);
                } catch (Exception ex) {
                    System.out.println("Zalrino Server : License.properties 파일을 읽을 수 없습니다.");
                    LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 읽을 수 없습니다.");
                    throw new Exception("Can't read file - License.properties. (" + ex.getMessage() + ")");
                }
                try {
                    if (plainText != null) {
                        String strPlainInfo = new String(plainText, "UTF-8");
                        // The plain text must look like 'a','b','c','d','e','f','g': substring
                        // drops the first and last quote and split on ',' gives seven pieces.
                        // Fewer pieces or text shorter than two characters throws and is caught
                        // below, while extra pieces are ignored.
                        String strSplitPlainInfo[] = strPlainInfo.substring(1, strPlainInfo.length() - 1).split("','");
                        strCpu = strSplitPlainInfo[0];
                        strIpAddress = strSplitPlainInfo[1];
                        strExpireDate = strSplitPlainInfo[2];
                        strIssueDate = strSplitPlainInfo[3];
                        strLicenseNo = strSplitPlainInfo[4];
                        strCustomer = strSplitPlainInfo[5];
                        strProject = strSplitPlainInfo[6];
                    }
                } catch (Exception e) {
                    System.out.println("Zalrino Server : License.properties 파일을 읽을 수 없습니다.");
                    LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 읽을 수 없습니다.");
                    throw new Exception("Can't read file - License.properties. (" + e.getMessage() + ")");
                }
                // Covers the case where plainText was null and the assignments above were skipped.
                if (strCpu == null || strIpAddress == null || strExpireDate == null || strIssueDate == null || strLicenseNo == null
                        || strCustomer == null || strProject == null) {
                    System.out.println("Zalrino Server : License.properties 파일이 잘못되었습니다.");
                    LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일이 잘못되었습니다.");
                    throw new Exception("License.properties is incorrect.");
                }

                // The fields are set in one block only after every stage has passed.
                this.fnSetCpu(strCpu);
                this.fnSetIpAddress(strIpAddress);
                this.fnSetExpireDate(strExpireDate);
                this.fnSetIssueDate(strIssueDate);
                this.fnSetLicenseNo(strLicenseNo);
                this.fnSetCustomer(strCustomer);
                this.fnSetProject(strProject);
            }
        }
    }

    /**
     * Returns the trimmed first line of the file without decoding or decrypting it, and without
     * changing any field. It is meant to be passed to fnSetLicenseKey before a save.
     */
    public String fnLoadLicenseKey(String strPropertiesFilePath) throws Exception {
        synchronized (SynchronizedObject) {
            File file = new File(strPropertiesFilePath + "/License.properties");
            if (!file.canRead()) {
                System.out.println("Zalrino Server : License.properties 파일을 찾을 수 없습니다.");
                LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 찾을 수 없습니다.");
                throw new Exception("Can't read file - License.properties.");
            } else {
                String encKey = "";
                FileReader fr = null;
                BufferedReader br = null;
                try {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);
                    // An empty file yields null from readLine; the resulting exception is caught
                    // and rethrown as a wrong file.
                    encKey = br.readLine().trim();
                    br.close();
                    br = null;
                } catch (Exception ex) {
                    if (br != null) {
                        br.close();
                        br = null;
                    }
                    System.out.println("Zalrino Server : License.properties 파일이 잘못되었습니다.");
                    LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일이 잘못되었습니다.");
                    throw new Exception("File was wrong - License.properties. (" + ex.getMessage() + ")");
                }
                return encKey;
            }
        }
    }

    /**
     * Returns an empty string when the license matches this host, or otherwise the first failing
     * reason as a message, which is also printed and logged. The checks run in order: CPU count,
     * IP address, expiry. fnLoadPropertiesFile must have run first so the fields hold parsed
     * values.
     */
    public String fnCheck() {
        String strTemp = "";
        // Fails only when the host has more processors than licensed. Equal or fewer passes: for
        // example, a license of 8 passes on a 4-processor host and fails on a 16-processor host.
        if (Runtime.getRuntime().availableProcessors() > Integer.parseInt(fnGetCpu())) {
            System.out.println("Zalrino Server : 라이선스 재발급이 필요합니다. 원인:CPU갯수 불일치");
            LogWriter.fnGetInstance().fnWriteLogForInfo("라이선스 재발급이 필요합니다. 원인:CPU갯수 불일치");
            return "라이선스 재발급이 필요합니다. 원인:CPU갯수 불일치";
        }

        strTemp = "";
        // Any one licensed entry that matches any address of the local host sets bResult. The
        // break leaves only the inner loop, but bResult stays true for the rest of the outer loop.
        String strSplitTemp[] = this.fnGetIpAddress().split(",");
        boolean bResult = false;
        for (int i = 0; i < strSplitTemp.length; i++) {
            try {
                // All addresses resolved for the local host's canonical name; any resolution
                // exception returns the IP mismatch message at once.
                InetAddress[] addrs = InetAddress.getAllByName(InetAddress.getLocalHost().getCanonicalHostName());
                for (int index = 0; index < addrs.length; index++) {
                    if (addrs[index].getHostAddress().equals(strSplitTemp[i].trim())) {
                        bResult = true;
                        break;
                    }
                }
            } catch (Exception e) {
                System.out.println("Zalrino Server : 라이선스 재발급이 필요합니다. 원인:IP주소 불일치");
                LogWriter.fnGetInstance().fnWriteLogForInfo("라이선스 재발급이 필요합니다. 원인:IP주소 불일치");
                return "라이선스 재발급이 필요합니다. 원인:IP주소 불일치";
            }
        }
        if (!bResult) {
            System.out.println("Zalrino Server : 라이선스 재발급이 필요합니다. 원인:IP주소 불일치");
            LogWriter.fnGetInstance().fnWriteLogForInfo("라이선스 재발급이 필요합니다. 원인:IP주소 불일치");
            return "라이선스 재발급이 필요합니다. 원인:IP주소 불일치";
        }
        // 현재날짜 조회
        Date date = new Date();
        // Today formatted as yyyy/MM/dd and compared as a string with the expiry date. If the
        // expiry has the same year and month but a day one lower, the day digits sort after it and
        // the result is positive, so the license has expired. An equal string gives 0, which is
        // still valid on the expiry day itself.
        SimpleDateFormat sdfCurrentDate = new SimpleDateFormat("yyyy/MM/dd");
        if (sdfCurrentDate.format(date).compareTo(this.fnGetExpireDate()) > 0) {
            System.out.println("Zalrino Server : 라이선스 재발급이 필요합니다. 원인:라이선스 기간 만료");
            LogWriter.fnGetInstance().fnWriteLogForInfo("라이선스 재발급이 필요합니다. 원인:라이선스 기간 만료");
            return "라이선스 재발급이 필요합니다. 원인:라이선스 기간 만료";
        }
        // An empty string means every check passed.
        return "";
    }

    /**
     * Overwrites strRealPath/License.properties with fnGetLicenseKey() alone; the parsed fields
     * are not written. The key therefore has to be set first, and a null key is appended by
     * StringBuffer as the text "null". The method locks on both the instance and the shared static
     * lock.
     */
    public synchronized void fnSavePropertiesFile(String strRealPath) throws Exception {
        synchronized (SynchronizedObject) {
            FileOutputStream fo = null;
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;
            try {
                // false truncates any existing file rather than appending to it.
                fo = new FileOutputStream(strRealPath + "/License.properties", false);
            } catch (Exception ex) {
                fo = null;
                System.out.println("Zalrino Server : License.properties 파일을 찾을 수 없습니다.");
                LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 찾을 수 없습니다.");
                throw new Exception("can't find file - License.properties : " +
                        ex.getStackTrace());
            }
            try {
                StringBuffer sb = new StringBuffer();
                sb.append(fnGetLicenseKey());
                // The writer uses the platform default charset. The writers are closed from the
                // outermost inward after flushing.
                osw = new OutputStreamWriter(fo);
                bw = new BufferedWriter(osw);
                bw.write(sb.toString());
                bw.flush();
                bw.close();
                bw = null;
                osw.close();
                osw = null;
                fo.close();
                fo = null;
            } catch (Exception e) {
                fo.close();
                fo = null;
                bw.close();
                bw = null;
                osw.close();
                osw = null;
                System.out.println("Zalrino Server : License.properties 파일을 작성할 수 없습니다.");
                LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 작성할 수 없습니다.");
                throw new Exception(
                        "can't write file - License.Properties : " + e.getStackTrace());
            }
        }
    }

}
