/*
 * Keeps one process-wide base directory and uses it to load and save four kinds of property
 * objects. For each kind, a load method checks two ServletContext attributes, a flag equal to "OK"
 * and the cached object. It returns the cached object when both are present, and otherwise calls
 * the matching Force method. The Force method builds a fresh object, loads it from the base
 * directory and caches it under the same attributes. fnSetRealPath must be called before any load
 * or save, since every file path is built from that value.
 */
package Zalrino.DataServer.Properties;

import javax.servlet.ServletContext;

public class PropertiesManager {

    /**
     * Base directory passed to every properties object; until it is set it is empty, and
     * LicenseProperties then resolves its file as /License.properties.
     */
    private String m_strRealPath = "";

    private PropertiesManager() {
    }

    /**
     * The holder class is initialized by the JVM on first call, which creates the single instance
     * lazily and only once.
     */
    public static PropertiesManager fnGetInstance() {
        return SingletonHolder._singleton;
    }

    private static final class SingletonHolder {
        static final PropertiesManager _singleton = new PropertiesManager();
    }

    public String fnGetRealPath() {
        return m_strRealPath;
    }

    public void fnSetRealPath(String m_strRealPath) {
        this.m_strRealPath = m_strRealPath;
    }

    /**
     * A flag other than "OK", or a missing ServerProperties attribute, triggers a fresh load
     * through the Force method. The cached object is returned as is, without checking whether the
     * file has changed on disk.
     */
    public ServerProperties fnLoadServerProperties(ServletContext application) throws Exception {
        ServerProperties serverProperties = null;
        // Server properties
        String isLoadingServerProperties = (String) application.getAttribute("IsLoadingServerProperties");
        // application에 ServerProperties가 있으면 반환(없으면 생성)
        if ((null == isLoadingServerProperties) || (!isLoadingServerProperties.equals("OK"))
                || (null == application.getAttribute("ServerProperties"))) {
            serverProperties = this.fnLoadServerPropertiesForce(application);
        } else {
            serverProperties = (ServerProperties) application.getAttribute("ServerProperties");
        }
        return serverProperties;
    }

    /**
     * Always reloads from the file. The attributes are set only after fnLoadPropertiesFile
     * returns, so a failed load throws and leaves any earlier cached object and flag in place.
     */
    public ServerProperties fnLoadServerPropertiesForce(ServletContext application) throws Exception {
        ServerProperties serverProperties = new ServerProperties();
        serverProperties.fnLoadPropertiesFile(fnGetRealPath());
        application.setAttribute("IsLoadingServerProperties", "OK");
        application.setAttribute("ServerProperties", serverProperties);

        return serverProperties;
    }

    /**
     * Same caching rule as the server properties, keyed on IsLoadingDataSourceProperties and
     * DataSourceProperties.
     */
    public DataSourceProperties fnLoadSourceProperties(ServletContext application) throws Exception {
        DataSourceProperties dataSourceProperties = null;
        // DataSource properties
        String isLoadingDataSourceProperties = (String) application.getAttribute("IsLoadingDataSourceProperties");
        // application에 DataSourceProperties가 있으면 반환(없으면 생성)
        if ((null == isLoadingDataSourceProperties) || (!isLoadingDataSourceProperties.equals("OK"))
                || (null == application.getAttribute("DataSourceProperties"))) {
            dataSourceProperties = this.fnLoadSourcePropertiesForce(application);
        } else {
            dataSourceProperties = (DataSourceProperties) application.getAttribute("DataSourceProperties");
        }
        return dataSourceProperties;
    }

    /**
     * Always reloads; the cache attributes change only when the load succeeds.
     */
    public DataSourceProperties fnLoadSourcePropertiesForce(ServletContext application) throws Exception {
        DataSourceProperties dataSourceProperties = new DataSourceProperties();
        dataSourceProperties.fnLoadPropertiesFile(fnGetRealPath());
        application.setAttribute("IsLoadingDataSourceProperties", "OK");
        application.setAttribute("DataSourceProperties", dataSourceProperties);

        return dataSourceProperties;
    }

    /**
     * Same caching rule, keyed on IsLoadingDataConnectionProperties and DataConnectionProperties.
     */
    public DataConnectionProperties fnLoadConnectionProperties(ServletContext application) throws Exception {
        DataConnectionProperties dataConnectionProperties = null;
        // Connection properties
        String isLoadingDataConnectionProperties = (String) application.getAttribute("IsLoadingDataConnectionProperties");
        // application에 ConnectionProperties가 있으면 반환(없으면 생성)
        if ((null == isLoadingDataConnectionProperties) || (!isLoadingDataConnectionProperties.equals("OK"))
                || (null == application.getAttribute("DataConnectionProperties"))) {
            dataConnectionProperties = this.fnLoadConnectionPropertiesForce(application);
        } else {
            dataConnectionProperties = (DataConnectionProperties) application.getAttribute("DataConnectionProperties");
        }
        return dataConnectionProperties;
    }

    /**
     * Always reloads; the cache attributes change only when the load succeeds.
     */
    public DataConnectionProperties fnLoadConnectionPropertiesForce(ServletContext application) throws Exception {
        DataConnectionProperties dataConnectionProperties = new DataConnectionProperties();
        dataConnectionProperties.fnLoadPropertiesFile(fnGetRealPath());
        application.setAttribute("IsLoadingDataConnectionProperties", "OK");
        application.setAttribute("DataConnectionProperties", dataConnectionProperties);

        return dataConnectionProperties;
    }

    /**
     * Same caching rule, keyed on IsLoadingLicenseProperties and LicenseProperties. The returned
     * object has its seven license fields set but no license key.
     */
    public LicenseProperties fnLoadLicenseProperties(ServletContext application) throws Exception {
        LicenseProperties licenseProperties = null;
        // License properties
        String isLoadingLicenseProperties = (String) application.getAttribute("IsLoadingLicenseProperties");
        // application에 LicenseProperties가 있으면 반환(없으면 생성)
        if ((null == isLoadingLicenseProperties) || (!isLoadingLicenseProperties.equals("OK"))
                || (null == application.getAttribute("LicenseProperties"))) {
            licenseProperties = fnLoadLicensePropertiesForce(application);
        } else {
            licenseProperties = (LicenseProperties) application.getAttribute("LicenseProperties");
        }
        return licenseProperties;
    }

    /**
     * Always reloads; a decode, decryption or format failure in LicenseProperties propagates and
     * leaves the cache untouched.
     */
    public LicenseProperties fnLoadLicensePropertiesForce(ServletContext application) throws Exception {
        LicenseProperties licenseProperties = new LicenseProperties();
        licenseProperties.fnLoadPropertiesFile(fnGetRealPath());
        application.setAttribute("IsLoadingLicenseProperties", "OK");
        application.setAttribute("LicenseProperties", licenseProperties);

        return licenseProperties;
    }

    /**
     * Saving does not update the cached ServletContext objects; a Force load is needed to see the
     * new file contents.
     */
    public void fnSaveLicenseProperties(LicenseProperties licenseProperties) throws Exception {
        licenseProperties.fnSavePropertiesFile(fnGetRealPath());
    }
    public void fnSaveServerProperties(ServerProperties serverProperties) throws Exception {
        serverProperties.fnSavePropertiesFile(fnGetRealPath());
    }
    public void fnSaveConnectionProperties(DataConnectionProperties dataConnectionProperties) throws Exception {
        dataConnectionProperties.fnSavePropertiesFile(fnGetRealPath());
    }
    
    /**
     * Same caching rule, keyed on IsLoadingCryptoProperties and CryptoProperties.
     */
    public CryptoProperties fnLoadCryptoProperties(ServletContext application) throws Exception {
        CryptoProperties cryptoProperties = null;
        // Crypto properties
        String isLoadingCryptoProperties = (String) application.getAttribute("IsLoadingCryptoProperties");
        // application에 CryptoProperties가 있으면 반환(없으면 생성)
        if ((null == isLoadingCryptoProperties) || (!isLoadingCryptoProperties.equals("OK"))
                || (null == application.getAttribute("CryptoProperties"))) {
            cryptoProperties = this.fnLoadCryptoPropertiesForce(application);
        } else {
            cryptoProperties = (CryptoProperties) application.getAttribute("CryptoProperties");
        }
        return cryptoProperties;
    }

    /**
     * Always reloads; the cache attributes change only when the load succeeds.
     */
    public CryptoProperties fnLoadCryptoPropertiesForce(ServletContext application) throws Exception {
        CryptoProperties cryptoProperties = new CryptoProperties();
        cryptoProperties.fnLoadPropertiesFile(fnGetRealPath());
        application.setAttribute("IsLoadingCryptoProperties", "OK");
        application.setAttribute("CryptoProperties", cryptoProperties);

        return cryptoProperties;
    }
}
