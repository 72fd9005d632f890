/*
 * Handles one web request in three guarded stages. First it finds the configuration directory,
 * loads the server properties, copies output settings into GlobalProperties and configures
 * LogWriter. Next it turns the request into a Request, and last it hands that Request to
 * RequestProcessor. A failure in any stage sets isError, and the later stages are skipped. On
 * error, an escaped HTML message is sent with the header RexServer-Result: $FAIL, and the details
 * are logged with the client IP and parameters.
 */
package Zalrino.DataServer;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.ETC.StringUtils;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.RequestProcessors.RequestProcessor;
import Zalrino.DataServer.Requests.Request;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Main {

    public static void fnRun(HttpServletRequest request, HttpServletResponse response, ServletContext application) {

        boolean isError = false;
        String errorMessage = "";

        Request RC = null;

        try {

            String framwork_path = "";

            // JVM 실행시 변수로 주어 properties를 확인할 수 있도록 해주는 JVM옵션 
            String zalrino_properties_dir = System.getProperty("zalrino.properties.dir");
            // A JVM property, when set and non-empty, is used as the configuration path exactly as
            // given, with no trailing slash added.
            if (zalrino_properties_dir==null) zalrino_properties_dir="";
            if (!zalrino_properties_dir.equals("")) {
                framwork_path = zalrino_properties_dir;
            } else {
                // Backslashes become slashes and a trailing slash is ensured. For example, a real
                // path of C:\app gives C:/app/WEB-INF/Zalrino/conf/.
                String conf_dir = application.getRealPath("/").replaceAll("\\\\", "/");
                if (!conf_dir.substring(conf_dir.length() - 1).equals("/")) {
                    conf_dir = conf_dir + "/";
                }
                framwork_path = conf_dir + "WEB-INF/Zalrino/conf/";
            }

            // The real path must be set before the properties are loaded, because the load reads
            // from it.
            PropertiesManager.fnGetInstance().fnSetRealPath(framwork_path);

            ServerProperties server_properties = PropertiesManager.fnGetInstance().fnLoadServerProperties(application);
            // Only the exact string "true" turns output-stream mode on; any other value turns it
            // off.
            GlobalProperties.getInstance().setUseOutputStream((server_properties.fnGetUseOutputStream().equals("true")) ? true : false);
            GlobalProperties.getInstance().setReponseEncoding(server_properties.fnGetResponseDataEncoding());

            //로그 패스 지정
            LogWriter.fnGetInstance().fnSetLogPath(server_properties.fnGetLogPath());
            LogWriter.fnGetInstance().fnSetLogType(server_properties.fnGetLogType());

        } catch (Exception e) {
            errorMessage = e.getMessage();
            errorMessage = errorMessage + "\r\n     PropertiesManager Error" + e;
            isError = true;
        }


        try {

            // This stage runs only if the properties loaded. Its failure is printed to standard
            // output and written to the error log before the shared error report below.
            if (isError == false)
                RC = WebParameterAnalyzer.fnAnalyzeWebParameter(request, application, response);

        } catch (Exception e) {
            errorMessage = e.getMessage();
            errorMessage = errorMessage + "\r\nWebParameterAnalyzer Error\r\n" + e;

            System.out.println("RexServer : "+ e.getMessage());
            LogWriter.fnGetInstance().fnWriteLogForError("RexServer : " + e.getMessage() + "\r\n" + e.toString());
            LogWriter.fnGetInstance().fnWriteLogForError("RexServer : " + LogWriter.fnMakeLog(request));

            String message = "";
            message = message + "    Client IP : " + request.getRemoteAddr() + "\r\n";
            message = message + "    Parameter : " + LogWriter.fnMakeLog(request) + "\r\n";
            message = message + "    Error     : " + errorMessage + "\r\n";
            System.out.println(message);
            
            isError = true;
        }

        try {
            // If the analyzer returned null without throwing, nothing is processed and no error
            // response is written.
            if ((isError == false) && (RC != null)) {
            	RequestProcessor.fnProcess(RC, request, response, application, request.getSession(true));
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
            errorMessage = errorMessage + "\r\n     RequestProcessor Error" + e;
            isError = true;
        }

        // Only one stage can fail, because the later stages are skipped, so errorMessage holds
        // that stage's text.
        if (isError == true) {
            try {
                ResponseUtil.setContentType("html", response);
                response.addHeader("RexServer-Result", "$FAIL");
                ResponseUtil.print("Error : " + StringUtils.escapeHtml(errorMessage), response);

                String message = "";
                message = message + "    Client IP : " + request.getRemoteAddr() + "\r\n";
                message = message + "    Parameter : " + LogWriter.fnMakeLog(request) + "\r\n";
                message = message + "    Error     : " + errorMessage + "\r\n";
                System.out.println(message);
                
                LogWriter.fnGetInstance().fnWriteLogForError(message);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

    }

}
