package Zalrino.DataServer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /LoginCheck : 관리자 로그인 확인(RequestID 22)을 MainLoginCheck 로 넘긴다. (GET, POST)
 */
public class LoginCheckServlet extends HttpServlet {

    protected void service(HttpServletRequest request, HttpServletResponse response) {
        MainLoginCheck.fnRun(request, response, getServletContext());
    }
}
