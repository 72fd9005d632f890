package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueTypeList;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

// ------------------------------------------------------------------------------------
//
// Interface Class Name  : IDataAccessable
// Package            : Zalrino.DataServer.DataAccessors
// Comment            : interface
//
// ------------------------------------------------------------------------------------
public interface IDataAccessable{


	// ---------------------------------------------------------------------------
	// Public Methods : Specification Only
	// ---------------------------------------------------------------------------


	/*
		Open(Connect) DB
		- Parameters by Value name
	*/
	public abstract void fnOpenDataConnection(NamedValueList vecNameAndValuePairs) throws Exception;

	/*
		Close(Disconnect) DB
	*/
	public abstract void fnCloseDataConnection() throws Exception;

  	/*
		Get MetaData - Table List
	*/
	public abstract Vector fnGetTableInfoList(NamedValueList list) throws Exception;

  	/*
		Get MetaData - Field List
	*/
	public abstract Vector fnGetFieldInfoListInTable(String strSchema, String strTableName) throws Exception;

  	/*
		Get MetaData - Function(Procedure) List
	*/
	public abstract Vector fnGetFunctionInfoList() throws Exception;

  	/*
		Get MetaData - Parameter List in Function
	*/
	public abstract Vector fnGetParameterInfoListInFunction(String strSchema, String strFunctionName) throws Exception;

  	/*
		Open RecordSet by SQL
	*/
	public abstract void fnOpenRecordSetBySQL(String sql) throws Exception;

	/*
		Open RecordSet by SQL
	*/
	public abstract void fnOpenRecordSetBySQL(String sql, NamedValueTypeList NVTList) throws Exception;

  	/*
		Open RecordSet by Function

		strFunc : User defined DB Function Name for Discover
		NVList :  parameters
	*/
	public abstract void fnOpenRecordSetByFunction(String strFunc, NamedValueList NVList, String strFuncSelKey) throws Exception;

	/*
		Open RecordSet by Function

		strFunc : User defined DB Function Name for Discover
		NVTList :  parameters
	*/
	public abstract void fnOpenRecordSetByFunction(String strFunc, NamedValueTypeList NVTList, String strFuncSelKey) throws Exception;

  	/*
		Get MetaData - Field List in RecordSet
	*/
	public abstract Vector fnGetRecordSetFieldInfoList() throws Exception;

  	/*
		Close RecordSet
	*/
	public abstract void fnCloseRecordSet() throws Exception;

  	/*
		Close Statement
	*/
	public abstract void fnCloseStatement() throws Exception;

  	/*
		Get Next Row Data List in RecordSet
	*/
	public abstract Vector fnGetNextRowDataList() throws Exception;

	/*
		Open(Connect) DB for webServer
		- Parameters by Value name
	*/
	public abstract void fnOpenDataConnection(NamedValueList vecNameAndValuePairs, HttpServletRequest req, HttpServletResponse res, ServletContext app, HttpSession ses) throws Exception;

}
