package Zalrino.DataServer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /DataServer : 모든 Request(RequestID 0~23)를 Main 으로 넘긴다. (GET, POST)
 */
public class DataServerServlet extends HttpServlet {

    protected void service(HttpServletRequest request, HttpServletResponse response) {
        Main.fnRun(request, response, getServletContext());
    }
}
