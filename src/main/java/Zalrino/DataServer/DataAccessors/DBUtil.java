package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.Base64Coder;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.PropertiesManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.sql.DataSource;

public class DBUtil {

    public static Connection fnLookupConnectionFromConnectionPool(String connection_pool_name) throws Exception {

        Connection conn = null;

        try {
            InitialContext initCtx = new InitialContext();
            DataSource ds = (DataSource)initCtx.lookup(connection_pool_name);
            conn = ds.getConnection();

            if (conn == null)
                throw new Exception("can't found connection from connection pool(" + connection_pool_name + ")");
        } catch (Exception e) {
            throw new Exception("can't found connection from connection pool(" + connection_pool_name + ")");
        }

        return conn;
    }

    public static String b64Encode(byte b[]) {
        String encoded_b64 = "";

        encoded_b64 = Base64Coder.encode(b);
        return encoded_b64;
    }

    public static Vector fnGetCurrentRowDataListFromJDBCResultSet(ResultSet rs) throws Exception {

        if (rs == null)
            return null;

        Vector result = new Vector();

        int ColumnCount = rs.getMetaData().getColumnCount();
        if (ColumnCount <= 0) {
            return result;
        }

        for (int j = 1; j <= ColumnCount; j++) {
            String column_data = null;

            if (rs.getMetaData().getColumnType(j) == Types.BLOB) {
                Blob blo = rs.getBlob(j);
                InputStream ins = rs.getBinaryStream(j);
                if (ins != null) {
                    byte[] bytes = inputStreamToByteArray(ins);
                    column_data = b64Encode(bytes);
                }
            }
            else if (rs.getMetaData().getColumnType(j) == Types.CLOB) {
                Clob clo = rs.getClob(j);
                if (clo != null) {
                	column_data = fnCLOBToString(clo);
                } else {
                	column_data = "";
                }
            }
            else if( (rs.getMetaData().getColumnType(j) == Types.DATE) ||
                (rs.getMetaData().getColumnType(j) == Types.TIMESTAMP) ){
            	if(rs.getString(j)==null){
            		column_data="";
            	}else{
                    column_data = fnGetDateTimeFormatString(rs.getTimestamp(j), "yyyy-MM-dd HH:mm:ss");
            	}
            	
            }
            else if (rs.getMetaData().getColumnType(j) == Types.LONGVARBINARY) {
                byte[] blo = rs.getBytes(j);
                if (blo != null) {
                    column_data = fnLongRawToString(blo);
                }

            }
            else if (rs.getMetaData().getColumnType(j) == Types.NUMERIC) {
            	if(rs.getObject(j)==null){
            		column_data="";
            	}else{
            		column_data = rs.getObject(j).toString();
            	}
            }
            else {
                column_data = fnNullToString(rs.getString(j));
            }

            result.add(column_data);
        }

        return result;
    }

    public static String fnBLOBToString2(Blob blo) {
        if (blo == null)
            return "";

        try {

            long buffereSize = blo.length();

            long lengthData = 1;
            
            return b64Encode(blo.getBytes(lengthData, (int) buffereSize));
        } catch (Exception e) {
            return "";
        }
    }

    public static String fnLongRawToString(byte[] longRawData) {
        if (longRawData == null)
            return "";

        try {
            return b64Encode(longRawData);
        } catch (Exception e) {
            return "";
        }
    }

    public static String fnBLOBToString(Blob blo) {
        if (blo == null)
            return "";

        StringBuffer result_hex = new StringBuffer();
        String result = "";

        try {
            InputStream ins = blo.getBinaryStream();
            int a = 0;
            while ((a = ins.read()) != -1) {
                if (a < 16)
                    result_hex.append("0" + Integer.toHexString(a));
                else
                    result_hex.append(Integer.toHexString(a));
            }
            ins.close();
        } catch (Exception e) {
            return "";
        }

        result = result_hex.toString();
        return result;
    }

    public static String fnCLOBToString(Clob clo) throws Exception {
        if (clo == null)
            return "";

        StringBuffer result_hex = new StringBuffer();

        String result = "";

        try {
            BufferedReader ins = new BufferedReader(clo.getCharacterStream());
            char[] a = new char[1024];
            int n = 0;
            while ((n = ins.read(a)) != -1) {
                result_hex.append(a, 0, n);
            }
        } catch (Exception e) {
            throw new Exception("can't read CLOB : " + e.getMessage());
        }

        result = result_hex.toString();
        return result;
    }

    public static String fnNullToString(String in_value) {
        if (in_value == null)
            return "";
        return in_value.replace('\u0000', ' ');
    }

    public static String fnGetDateTimeFormatString(Timestamp tTime, String strFormat) {

        SimpleDateFormat newFormat = new SimpleDateFormat(strFormat);
        return newFormat.format(tTime);
    }

    public static String replaceString(String str, String pattern, String replace) {
        int s = 0;

        if (str == null || pattern == null || replace == null || pattern.length() == 0)
            return str;

        while (s >= 0) {
            s = str.indexOf(pattern, s);

            if (s >= 0) {
                str = str.substring(0, s) + replace + str.substring(s + pattern.length());
                s += replace.length();
            }

        }
        return str;
    }

    public static byte[] inputStreamToByteArray(InputStream fis) {
        ByteArrayOutputStream baos = null;
        int isRead = 1024;
        byte[] bytes = new byte[isRead];
        int readBytes = 0;
        baos = new ByteArrayOutputStream(isRead * 2);
        if (fis == null)
            return null;
        try {
            while ((readBytes = fis.read(bytes)) != -1) {
                baos.write(bytes, 0, readBytes);
            }
        } catch (Exception e) {
            return null;
        }
        
        return baos.toByteArray();
    }


    public static String convertEncoding(String ConnectionName, String str, javax.servlet.ServletContext application) throws Exception {

        String charset_encoding = "";
        String return_value = "";

        DataConnection dataConnection = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(application).fnGetDataConnectionByName(ConnectionName);
		charset_encoding = (dataConnection.fnGetDatabaseEncoding() != null) ? dataConnection.fnGetDatabaseEncoding().trim() : null;

		if(charset_encoding == null){
			return_value = str;
		}else if(charset_encoding.indexOf("->") != -1){
			String sTemp[] = charset_encoding.split("->");
			
			return_value = convertEncoding(str, sTemp[0], sTemp[1]);

			
		}else{
			return_value = str;
		}	
		return return_value;
    }

    public static String convertEncoding(String sOriginal, String sFrom, String sTo) throws SQLException {
        try {
            String EncdString = null;
            if (sOriginal == null || sFrom == null || sTo == null)
                EncdString = sOriginal;
            else
                EncdString = new String(sOriginal.getBytes(sFrom), sTo);

            return EncdString;
        } catch (java.io.UnsupportedEncodingException e) {
            String s = "Unsupported Encoding type.";
            throw new SQLException(s);
        }
    }
}
