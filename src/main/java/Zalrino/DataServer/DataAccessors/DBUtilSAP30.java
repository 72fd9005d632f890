/*
 * Provides the same call-string parsing, row reading and string helpers as the JCo 2 variant, here
 * for the JCoTable type. In this version parseParameter2 also handles a call with an empty
 * argument list. It closes an argument, either at an unquoted comma or at the last character, in a
 * single branch.
 */
package Zalrino.DataServer.DataAccessors;

import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DBUtilSAP30 {

	/**
	 * Resumes after each inserted replacement, so "''" becomes "'" without rescanning the result.
	 * A null argument or an empty pattern returns str unchanged.
	 */
	public static String replaceString(String str, String pattern, String replace) {
	    int s = 0;
	
	    if (str == null || pattern == null || replace == null || pattern.length() == 0) return str;
	
	    while (s >= 0) {
	        s = str.indexOf(pattern, s);
	        
	        if(s>=0){
	        	str = str.substring(0, s) + replace + str.substring(s + pattern.length());
	        	s += replace.length();
	        }
	        
	    }
	
	    return str;
	}

	/**
	 * chk flips at each single quote, and commas inside quotes do not split arguments. For
	 * example, "'a','it''s'" gives [a, it's].
	 */
	public static void parseParameter2(HashMap as, String key, String parameters)
	{
	    boolean chk = false;
	    String tmp_parameter = "";
	    String functionName = "";
	
	    String temp_str = "";
	
	    List param_list = new ArrayList();
	
		for(int i = 0; i<parameters.length();i++)
		{
			tmp_parameter+=parameters.charAt(i);
			
			if(parameters.charAt(i) == '\''){
					chk = (chk==false)?true:false;
			}

			// The second test covers an empty argument list. For "),F2('b'", a leading space is
			// added so that i+3 still lands on F2. F2=[b] is then stored, and parameters trims to
			// empty.
			if((chk==false && i<parameters.length()-1 && parameters.charAt(i+1) == ')')
	    			||(i==0 && parameters.charAt(i) == ')')){
				// function
				if(i==0&& parameters.charAt(i) == ')') parameters = " " + parameters;
	    			functionName = parameters.substring(i+3);
	    			parseParameter2(as,functionName.substring(0,functionName.indexOf("(")).trim(), functionName.substring(functionName.indexOf("(")+1).trim());
	    			parameters = parameters.substring(0,i+1).trim();
		    }

			// Skipping here avoids charAt on an empty string, and the loop then ends with no list
			// put for this key.
			if("".equals(parameters)) continue;

			// By operator precedence this reads as (unquoted comma) or (last character), so the
			// last character closes the final argument even inside an open quote.
			if( (chk==false) && (parameters.charAt(i)==',')
					|| ((i+1)==parameters.length())
				){

				if(tmp_parameter.substring(tmp_parameter.length()-1,tmp_parameter.length()).equals(",")){
					tmp_parameter = tmp_parameter.substring(0, tmp_parameter.length()-1);
				}else{
					tmp_parameter = tmp_parameter.substring(0, tmp_parameter.length());
				}
				tmp_parameter = tmp_parameter.trim();
			
				// ='' 면 시작위치 ' 와 끝위치 ' 를 잘라낸다
				if(tmp_parameter.length() > 1 && tmp_parameter.startsWith("'")){
					// 양쪽 '를 잘라낸다 
					tmp_parameter = tmp_parameter.substring(1, tmp_parameter.length()-1);
				}
				
				//작음 따옴표(') 처리('') -> (')
				if (tmp_parameter.indexOf("''") > -1) {
					tmp_parameter = replaceString(tmp_parameter, "''", "'");
				}

				param_list.add(tmp_parameter.trim());
				tmp_parameter = "";
				// The same list is stored again each time, so the map entry always holds every
				// argument parsed so far.
				as.put(key, param_list);
			}
		}
	}

	public static HashMap parseSQL2(String sql) throws Exception{
	    HashMap hmSQL = new HashMap();
	    
	    String procedure_name = "";
	    String parameters = "";
	    
        try {
    		procedure_name = sql.substring(4).trim();
    		// For example, after the first four characters, "F1('a'),F2('b')" gives name F1 and
    		// argument text "'a'),F2('b'".
    		parameters = procedure_name.substring(procedure_name.indexOf("(")+1,procedure_name.length()-1).trim();
    		procedure_name = procedure_name.substring(0,procedure_name.indexOf("(")).trim();
    		
    		hmSQL.put("function",procedure_name);
    		parseParameter2(hmSQL,"parameter",parameters);
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
		return hmSQL;
	}
	
    public static java.util.Vector fnGetCurrentRowDataListFromJDBCResultSet(JCoTable rs) throws Exception {

        if (rs == null)
            return null;

        Vector result = new java.util.Vector();

        try{
	        int ColumnCount = rs.getMetaData().getFieldCount();
	        
	        if (ColumnCount <= 0) {
	            return result;
	        }	
	        
	    	// Field indexes start at 0, and each field of the current row is read as a string.
	    	for (int j = 0; j < ColumnCount; j++) {
	        	result.add(rs.getString(j));            	
	        }
    	
        }catch(Exception e){
        	System.out.println("saprowdata:"+e.getMessage());
        	throw e;
        }
        
        return result;
    }
    
	public static String convertSplitString(String str) {
		String[] replaceRegs = { "|", "*", "^", "$", "+", "?" };
		String dstStr = str;

		for (int i = 0; i < replaceRegs.length; i++) {
			dstStr = replaceStr(dstStr, replaceRegs[i], "\\" + replaceRegs[i]);
		}

		return dstStr;
	}
	
	public static String replaceStr(String s, String source, String target) {
		StringBuffer dest = new StringBuffer();
		int start = 0;
		int end = 0;

		while ((end = s.indexOf(source, start)) >= 0) {
			dest.append(s.substring(start, end));
			dest.append(target);
			start = end + source.length();
		}
		if (start == 0)
			dest.append(s);
		else if (start < s.length())
			dest.append(s.substring(start));

		return dest.toString();
	}
}
