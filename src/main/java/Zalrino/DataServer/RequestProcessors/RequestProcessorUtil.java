/*
 * Shared helpers for the request processors: a login check on the session, and lookups that go
 * from a connection name to its data connection and, for the accessor, on to the data source that
 * names the accessor class. Each lookup loads the properties afresh through the PropertiesManager
 * singleton. It throws an Exception with a readable message when the properties or the named
 * connection are missing. fnGetServerProperties also works out where the properties live and hands
 * that directory to the manager before loading.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.DataSource;
import Zalrino.DataServer.Properties.DataSourceProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public class RequestProcessorUtil
{

	public static void fnCheckLoginManager(HttpSession rSession) throws Exception
	{
		// The session counts as logged in only when the IsLoginManager attribute is the string OK;
		// any other value or no attribute throws.
		String isLogin = (String)rSession.getAttribute("IsLoginManager");
		
		if(isLogin != null && isLogin.equals("OK"))
			return;
		
		throw new Exception("not login manager");
	}
	
	public static IDataAccessable fnGetDataAccessor(String nsConnectionName, ServletContext rContext) throws Exception
	{
		// Both property sets are needed: the connection gives the source type, and the source of
		// that type gives the class name.
		DataConnectionProperties rDataConnectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(rContext);
		if(rDataConnectionProperties == null) 
		{	
			throw new Exception("can't find Connection Properties");
		}
		
		DataSourceProperties rDataSourceProperties = PropertiesManager.fnGetInstance().fnLoadSourceProperties(rContext);
		if(rDataSourceProperties == null) 
		{
			throw new Exception("can't find Source Properties");
		}
		
		DataConnection rDataConnection = rDataConnectionProperties.fnGetDataConnectionByName(nsConnectionName);
		if(rDataConnection == null)
		{
			throw new Exception("can't find Data Connection(" + nsConnectionName + ")");
		}
		
		// If no source matches and null comes back, the call on it inside the try throws and ends
		// in the same can't create DataAccessor message as a bad class name.
		DataSource rDataSource = rDataSourceProperties.fnGetDataSourceByType(rDataConnection.fnGetDataSourceType());
		
		try
		{
			// The class is loaded by name and created through its no-argument constructor. A class
			// that is missing, cannot be built or does not implement IDataAccessable ends in the
			// catch, whose message drops the original cause.
			IDataAccessable rIDataAccessable = (IDataAccessable)Class.forName(rDataSource.fnGetClassName()).newInstance();
			
			return rIDataAccessable;
		}
		catch(Exception e)
		{
			throw new Exception("can't create DataAccessor Class(" + rDataConnection.fnGetDataSourceType() + ")");
		}
	}
	
	public static NamedValueList fnGetConnectionParameterList(String nsConnectionName, ServletContext rContext) throws Exception
	{
		DataConnectionProperties rDataConnectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(rContext);
		if(rDataConnectionProperties == null) 
		{	
			throw new Exception("can't find Connection Properties");
		}
		
		DataConnection rDataConnection = rDataConnectionProperties.fnGetDataConnectionByName(nsConnectionName);
		if(rDataConnection == null)
		{
			throw new Exception("can't find Data Connection(" + nsConnectionName + ")");
		}
		
		// The list is returned as the connection gives it, for use when opening the accessor.
		return rDataConnection.fnGetParameterList();
	}
	
	/**
	 * fnGetConnectionDatasetSplit, fnGetConnectionRowSplit and fnGetConnectionColSplit repeat the
	 * same load and lookup and differ only in which split string they read.
	 */
	public static String fnGetConnectionDatasetSplit(String nsConnectionName, ServletContext rContext)throws Exception
	{
		String sSplitDataSet="";
		
		DataConnectionProperties rDataConnectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(rContext);
		if(rDataConnectionProperties == null) 
		{ 
			throw new Exception("can't find Connection Properties");		
		}
		
		DataConnection rDataConnection = rDataConnectionProperties.fnGetDataConnectionByName(nsConnectionName);
		if(rDataConnection == null)
		{
			throw new Exception("can't find Data Connection("+nsConnectionName+")");			
		}
		
		sSplitDataSet = rDataConnection.fnGetSplitDataSet();
		return sSplitDataSet;
	}
	
	public static String fnGetConnectionRowSplit(String nsConnectionName, ServletContext rContext)throws Exception
	{
		String sSplitRow="";
		
		DataConnectionProperties rDataConnectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(rContext);
		if(rDataConnectionProperties == null) 
		{ 
			throw new Exception("can't find Connection Properties");		
		}
		
		DataConnection rDataConnection = rDataConnectionProperties.fnGetDataConnectionByName(nsConnectionName);
		if(rDataConnection == null)
		{
			throw new Exception("can't find Data Connection("+nsConnectionName+")");			
		}
		sSplitRow = rDataConnection.fnGetSplitRow();		
		
		return sSplitRow;
	}
	
	public static String fnGetConnectionColSplit(String nsConnectionName, ServletContext rContext)throws Exception
	{
		String sSplitCol="";
		
		DataConnectionProperties rDataConnectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(rContext);
		if(rDataConnectionProperties == null) 
		{ 
			throw new Exception("can't find Connection Properties");		
		}
		
		DataConnection rDataConnection = rDataConnectionProperties.fnGetDataConnectionByName(nsConnectionName);
		if(rDataConnection == null)
		{
			throw new Exception("can't find Data Connection("+nsConnectionName+")");			
		}
		
		sSplitCol = rDataConnection.fnGetSplitCol();
		
		return sSplitCol;
	}
	
	public static ServerProperties fnGetServerProperties(ServletContext rContext) throws Exception
	{
		try
		{
			String				sRMSPropertiesPath="";

			String zalrinoPropertiesDir = System.getProperty("zalrino.properties.dir");
			if(zalrinoPropertiesDir == null) {
				zalrinoPropertiesDir = "";
			}
			
			// A non-empty zalrino.properties.dir system property is used as given. Otherwise the
			// path becomes the web root with slashes normalized, a trailing slash ensured and
			// WEB-INF/Zalrino/conf/ appended, so /srv/app gives /srv/app/WEB-INF/Zalrino/conf/.
			if(zalrinoPropertiesDir.equals("") == false) {
				sRMSPropertiesPath = zalrinoPropertiesDir;
			} else {
				sRMSPropertiesPath = rContext.getRealPath("/").replaceAll("\\\\", "/");
				
				if(!sRMSPropertiesPath.substring(sRMSPropertiesPath.length()-1).equals("/"))
					sRMSPropertiesPath = sRMSPropertiesPath+"/";
				sRMSPropertiesPath = sRMSPropertiesPath+"WEB-INF/Zalrino/conf/";
			}
			
			// The directory is handed to the manager before the load so it is in place when the
			// server properties are read.
			PropertiesManager.fnGetInstance().fnSetRealPath(sRMSPropertiesPath);
			
			ServerProperties rServerProperties = PropertiesManager.fnGetInstance().fnLoadServerProperties(rContext);			
				
			return rServerProperties;
		}
		catch(Exception e)
		{
			// Any failure, including a null or empty real path, is rewrapped with the original
			// message appended.
			throw new Exception("RequestProcessorUtil:fnGetServerProperties -  Fail to load RexDataServer.properties"+" - " + "Exception Message : " + e.getMessage());
		}
	}
}
