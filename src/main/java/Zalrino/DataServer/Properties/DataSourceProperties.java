/*
 * Loads data source types from DataSource.properties in a given directory into an in-memory Vector
 * of DataSource entries. Each entry has a type, a class name and a list of named parameters.
 * Loading parses the file as plain properties and reads Count. It then builds one DataSource per
 * numbered SourceN block, with its ParameterN name and default value, and appends it. Entries are
 * found by index or by type, and this class has no save.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.NamedValue;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class DataSourceProperties {
    /**
     * This is the same interned string that DataConnectionProperties uses, so loads in both
     * classes share one lock.
     */
    private static String SynchronizedObject = "Synchronized Object";
    
    private Vector m_List;
    
    public DataSourceProperties() {        
        m_List = new Vector();
    }
    
    public int fnGetDataSourceCount() {
        return m_List.size();
    }
    
    public DataSource fnGetDataSource(int nIdx) {
        return (DataSource)m_List.elementAt(nIdx);
    }
    
    /**
     * Returns the first entry whose Type matches ignoring case, or null.
     */
    public DataSource fnGetDataSourceByType(String strType) {
        DataSource res = null;
        
        boolean blnFound = false;
        int i = 0;
        int nMax = fnGetDataSourceCount();
        
        while(i<nMax && !blnFound) {
            DataSource dsItem = fnGetDataSource(i);
            if(dsItem.fnGetType().equalsIgnoreCase(strType)) {
                res = dsItem;
                blnFound = true;
            }
            i++;
        }
        
        return res;
    }
    
    public void fnAddDataSource(DataSource _DataSource) {
        m_List.add(_DataSource);
    }
    
    public void fnRemoveDataSource(DataSource _DataSource) {
        m_List.remove(_DataSource);
    }
    
    public void fnRemoveAllDataSource() {
        m_List.removeAllElements();
    }

    // Properties Load
    public void fnLoadPropertiesFile(String strPropertiesFilePath) 
        throws Exception {
        synchronized(SynchronizedObject) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(strPropertiesFilePath + "/DataSource.properties"); 
            }catch(Exception ex) {
                fin=null;
                throw new Exception("can't find file - DataSource.properties");
            }

            Properties prop = new Properties();
            try {
                prop.load(fin);
            }catch(Exception ex) {
                fin.close();
                fin = null;
                prop = null;
                throw new Exception("can't read file - DataSource.Properties");
            }            
            // A missing or non-numeric Count loads no sources.
            int nCount = 0;
            try {
                nCount = Integer.parseInt(prop.getProperty("Count", "0")); 
            }catch(NumberFormatException N) {
                nCount = 0;
            }
            if(nCount > 0) {
                for(int i=1;i<=nCount;i++) {
                    // Blocks are numbered from 1, so Count=2 reads Source1.* and Source2.*. Any
                    // missing key becomes an empty string.
                    String strHeader = "Source" + Integer.toString(i);
                    DataSource _DataSource = new DataSource();
                    _DataSource.fnSetType(prop.getProperty(strHeader + ".Type", ""));
                    _DataSource.fnSetClassName(prop.getProperty(strHeader + ".ClassName", ""));
                    
                    int nParameterCount = 0;
                    try {
                        nParameterCount = Integer.parseInt(prop.getProperty(strHeader + ".ParameterCount", "0"));
                    }catch(NumberFormatException N) {
                        nParameterCount = 0;
                    }
                    if(nParameterCount > 0) {
                        for(int k=1;k<=nParameterCount;k++) {
                            String strParameterHeader = strHeader + ".Parameter" + Integer.toString(k);
                            NamedValue ParameterItem = new NamedValue();
                            ParameterItem.fnSetName(prop.getProperty(strParameterHeader + ".Name", ""));
                            // The file's DefaultValue key, not a Value key, fills the NamedValue's
                            // value.
                            ParameterItem.fnSetValue(prop.getProperty(strParameterHeader + ".DefaultValue", ""));
                            _DataSource.fnGetParameterList().fnAddNamedValue(ParameterItem);
                        }
                    }
                    // Entries are appended without clearing the list, so a second load duplicates
                    // every source.
                    fnAddDataSource(_DataSource);
                }
            }
            fin.close();
        }
    }    
}
