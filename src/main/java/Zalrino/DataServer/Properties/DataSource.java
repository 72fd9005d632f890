/*
 * Describes one data source: a type and a class name, both starting empty, and a NamedValueList of
 * parameters that callers fill through the returned list, since there is no setter for it.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.NamedValueList;

public class DataSource {
    private String m_strType;
    private String m_strClassName;
    private NamedValueList m_ParameterList;
    
    public DataSource() {
        m_strType = "";
        m_strClassName = "";
        m_ParameterList = new NamedValueList();
    }
    
    public String fnGetType() {
        return m_strType;
    }
    
    public void fnSetType(String strType) {
        m_strType = strType;
    }
    
    public String fnGetClassName() {
        return m_strClassName;
    }
    
    public void fnSetClassName(String strClassName) {
        m_strClassName = strClassName;
    }
    
    public NamedValueList fnGetParameterList() {
        return m_ParameterList;
    }
}
