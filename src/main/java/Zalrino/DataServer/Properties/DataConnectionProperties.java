/*
 * Keeps an ordered in-memory list of DataConnection entries and moves it to and from
 * DataConnection.properties in a given directory. Loading reads the raw bytes and parses them as
 * UTF-8 properties. When Count is missing or zero, it passes the text to AESEncrypt.fnDecrypt and
 * parses the result. It then builds one DataConnection per numbered ConnectionN block, with that
 * block's ParameterN name/value pairs, and appends each to the list. Saving writes the list back
 * as plaintext properties with the same numbered keys, replacing the file, and both load and save
 * run under a static lock.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.AESEncrypt;
import Zalrino.DataServer.ETC.NamedValue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

public class DataConnectionProperties {
    /**
     * Java interns equal string literals, so this is the same object that DataSourceProperties
     * locks on. A load or save in either class waits for any other one in progress.
     */
    private static String SynchronizedObject = "Synchronized Object";
    
    private Vector m_List;
    
    public DataConnectionProperties() {        
        m_List = new Vector();
    }
    
    public int fnGetDataConnectionCount() {
        return m_List.size();
    }
    
    public DataConnection fnGetDataConnection(int nIdx) {
        return (DataConnection)m_List.elementAt(nIdx);
    }
    
    /**
     * A linear scan returns the first entry whose name matches ignoring case, or null when none
     * does. A null strName matches nothing.
     */
    public DataConnection fnGetDataConnectionByName(String strName) {
        DataConnection res = null;
        
        boolean blnFound = false;
        int i = 0;
        int nMax = fnGetDataConnectionCount();
        
        while(i<nMax && !blnFound) {
            DataConnection dataConnItem = fnGetDataConnection(i);
            if(dataConnItem.fnGetName().equalsIgnoreCase(strName)) {
                res = dataConnItem;
                blnFound = true;
            }
            i++;
        }
        
        return res;
    }
    
    public void fnAddDataConnection(DataConnection _DataConnection) {
        m_List.add(_DataConnection);
    }
    
    public void fnRemoveDataConnection(DataConnection _DataConnection) {
        m_List.remove(_DataConnection);
    }
    
    public void fnRemoveAllDataConnection() {
        m_List.removeAllElements();
    }
    
    /**
     * Each byte is widened to a char, so every char is 0 to 255 and the string maps one to one
     * onto the raw file bytes. The directory and file name are joined with a slash.
     */
    private String fnPropertiesLoad(String strPropertiesFilePath)
        throws Exception {
        StringBuffer SB = new StringBuffer();
        FileInputStream fin = null;
        try {            
            fin = new FileInputStream(strPropertiesFilePath + "/DataConnection.properties"); 
            BufferedInputStream bin = new BufferedInputStream(fin);
            int j = -1;
            while((j=bin.read()) != -1) {
                SB.append((char)j);
            }
            fin.close();
            bin.close();
        }catch(Exception ex) {
            // Any failure, including a missing file, is rethrown as a plain Exception whose
            // message carries the original exception's text.
            if(fin != null) fin.close();
            throw new Exception("can't read file - " + strPropertiesFilePath + "DataConnection.properties" + "\r\n" +
                                ex);
        }
        return SB.toString();
    }
           
    // Properties Load
    public void fnLoadPropertiesFile(String strPropertiesFilePath)
        throws Exception {
        synchronized(SynchronizedObject) {
            String PropertiesData = fnPropertiesLoad(strPropertiesFilePath);
            Properties prop = new Properties();
            // Encoding back as ISO-8859-1 restores the exact file bytes, which are then decoded as
            // UTF-8. For example, the bytes C3 A9 become one é instead of two Latin-1 characters.
            prop.load(new InputStreamReader(new ByteArrayInputStream(PropertiesData.getBytes("ISO-8859-1")), "UTF-8"));
            
            // No count in the plain text: the file may be AES-encrypted
            int nCount = 0;
            try {
                nCount = Integer.parseInt(prop.getProperty("Count", "0")); 
                // Zero covers a missing Count and also a plaintext file saved with no connections,
                // so both are sent to decryption. A non-numeric Count throws first and skips
                // decryption.
                if(nCount == 0) {
                    byte[] keyBuffer = "PLACEHOLDERKEY16".getBytes();
                    AESEncrypt decoder = new AESEncrypt();
                    // Any exception from decryption other than NumberFormatException is not caught
                    // here and reaches the caller.
                    byte[] originalBuffer = decoder.fnDecrypt(PropertiesData, keyBuffer);
                    ByteArrayInputStream bais = new ByteArrayInputStream(originalBuffer);
                    prop.load(bais);
                    nCount = Integer.parseInt(prop.getProperty("Count", "0")); 
                    bais.close();
                }
            }catch(NumberFormatException N) {
                nCount = 0;
            }
            if(nCount > 0) {
                // Blocks are numbered from 1, so Count=2 reads Connection1.* and Connection2.*. A
                // missing block still yields an entry with empty fields.
                for(int i=1;i<=nCount;i++) {
                    String strHeader = "Connection" + Integer.toString(i);
                    DataConnection _DataConnection = new DataConnection();
                    _DataConnection.fnSetName(prop.getProperty(strHeader + ".Name", ""));
                    _DataConnection.fnSetDataSourceType(prop.getProperty(strHeader + ".SourceType", ""));
                    _DataConnection.fnSetDataCodePage(prop.getProperty(strHeader + ".DataCodePage", ""));
                    // Unlike the other fields, AllTableList defaults to the string false rather
                    // than to empty.
                    _DataConnection.fnSetAllTableList(prop.getProperty(strHeader + ".AllTableList", "false"));
                    _DataConnection.fnSetDatabaseEncoding(prop.getProperty(strHeader + ".DatabaseEncoding", ""));
                    _DataConnection.fnSetSplitDataSet(prop.getProperty(strHeader + ".SplitDataSet", ""));
                    _DataConnection.fnSetSplitRow(prop.getProperty(strHeader + ".SplitRow", ""));
                    _DataConnection.fnSetSplitCol(prop.getProperty(strHeader + ".SplitCol", ""));
                    
                    int nParameterCount = 0;
                    try {
                        // A missing or non-numeric ParameterCount gives a connection with no
                        // parameters.
                        nParameterCount = Integer.parseInt(prop.getProperty(strHeader + ".ParameterCount", "0"));
                    }catch(NumberFormatException N) {
                        nParameterCount = 0;
                    }
                    if(nParameterCount > 0) {
                        for(int k=1;k<=nParameterCount;k++) {
                            String strParameterHeader = strHeader + ".Parameter" + Integer.toString(k);
                            NamedValue ParameterItem = new NamedValue();
                            ParameterItem.fnSetName(prop.getProperty(strParameterHeader + ".Name", ""));
                            ParameterItem.fnSetValue(prop.getProperty(strParameterHeader + ".Value", ""));
                            _DataConnection.fnGetParameterList().fnAddNamedValue(ParameterItem);
                        }
                    }
                    // Entries are appended without clearing the list, so loading twice adds each
                    // connection twice unless fnRemoveAllDataConnection runs in between.
                    fnAddDataConnection(_DataConnection);
                }
            }
        }
    } 
    
    // Properties Save
    public void fnSavePropertiesFile(String strPropertiesFilePath)
        throws Exception {
        synchronized(SynchronizedObject) {            
            // Connection 를 Save
            Properties prop = new Properties();
            int nCount = fnGetDataConnectionCount();
            // Count is always written, even as 0, and the output is never encrypted. A file saved
            // with at least one connection therefore loads without decryption.
            prop.setProperty("Count", Integer.toString(nCount));
            if(nCount>0) {
                for(int i=1;i<=nCount;i++) {
                    String strHeader = "Connection" + Integer.toString(i);
                    // File block i comes from list index i-1, so list order becomes the numbering.
                    DataConnection _DataConnection = fnGetDataConnection(i-1);
                    prop.setProperty(strHeader + ".Name", _DataConnection.fnGetName());
                    prop.setProperty(strHeader + ".SourceType", _DataConnection.fnGetDataSourceType());
                    prop.setProperty(strHeader + ".DataCodePage", _DataConnection.fnGetDataCodePage());
                    prop.setProperty(strHeader + ".AllTableList", _DataConnection.fnGetAllTableList());
                    prop.setProperty(strHeader +".DatabaseEncoding", _DataConnection.fnGetDatabaseEncoding());
                    prop.setProperty(strHeader + ".SplitDataSet", _DataConnection.fnGetSplitDataSet());
                    prop.setProperty(strHeader + ".SplitRow", _DataConnection.fnGetSplitRow());
                    prop.setProperty(strHeader + ".SplitCol", _DataConnection.fnGetSplitCol());
                    
                    int nParameterCount = _DataConnection.fnGetParameterList().fnGetSize();
                    prop.setProperty(strHeader + ".ParameterCount", Integer.toString(nParameterCount));
                    if(nParameterCount>0) {
                        for(int j=1;j<=nParameterCount;j++) {
                            String strParameterHeader = strHeader + ".Parameter" + Integer.toString(j);
                            NamedValue ParameterItem = _DataConnection.fnGetParameterList().fnGetNamedValue(j-1);
                            prop.setProperty(strParameterHeader + ".Name", ParameterItem.fnGetName());
                            prop.setProperty(strParameterHeader + ".Value", ParameterItem.fnGetValue());
                        }
                    }
                }
            }        
            FileOutputStream fout = null;
            try {
                // Passing false means overwrite, so the previous content, encrypted or not, is
                // replaced.
                fout = new FileOutputStream(strPropertiesFilePath + "/DataConnection.properties", false);
            }catch(Exception ex) {fout=null;
                throw new Exception("can't find file - DataConnection.properties");
            }
            
            try {
                prop.store(fout, "");
            }catch(Exception ex) {
                fout.close();
                fout = null;
                prop = null;
                throw new Exception("can't write file - DataConnection.properties");
            }            
            fout.close();
        }
    }

}
