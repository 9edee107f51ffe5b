/*
 * Updates one row of SCOTT.DONORDATA from a submitted form and replies with a short HTML page
 * saying whether the update went through. The "modify" checkbox values are joined in request order
 * into a key such as "ac", where a is name, b is age, c is blood class and d is date. Parameter
 * "0" carries the row id and parameters "1" to "4" carry the new values. processRequest parses and
 * escapes these values, runs the one UPDATE that matches the key, and turns any parse failure,
 * missing value, SQL error or zero-row update into a single flag that picks the success or ERROR
 * page.
 */
package servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Declares no fields, so each request works only on its own local variables and concurrent
 * requests share no state.
 */
public class DataModifying extends HttpServlet {

    /**
     * Doubles single quotes so the value can be embedded safely in an SQL string literal.
     * A missing or empty value comes back as the "" literal, which the callers compare by reference.
     */
    private static String escapeQuotes(String value) {
        // For example O'Neil becomes O''Neil, which the database stores as O'Neil. A non-empty
        // input never returns the shared "" literal, because replace on a non-empty string gives a
        // non-empty result, so the reference checks in processRequest tell given values from
        // missing ones.
        return value == null || value.isEmpty() ? "" : value.replace("'", "''");
    }

    /**
     * Processes requests for both HTTP
     * <code>GET</code> and
     * <code>POST</code> methods.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        // Starts true and is only ever cleared, so any single failure below is enough for the
        // ERROR page.
        boolean flag = true;

        // -1 means "not supplied or not a number" for id and age, so a submitted value of -1 also
        // counts as missing. result stays -1 when no UPDATE runs, and the check after the branches
        // treats that as failure.
        int id = -1;
        int age = -1;
        int result = -1;
        String name = "";
        String bloodClass = "";
        String date = "";

        // Holds the ticked column letters joined without separators, so ticking "a" and "c" gives
        // "ac". Only keys in a-to-d order match a branch, so values that arrive as "c","a" give
        // "ca", no UPDATE runs and the page shows ERROR.
        String s = "";

        String modifyValues[] = request.getParameterValues("modify");
        if (modifyValues != null) {
            for (int i = 0; i < modifyValues.length; i++) {
                s = s + modifyValues[i];
            }
        } else {
            // With no box ticked, s stays empty and matches no branch either.
            flag = false;
        }

        // A missing parameter gives null, which is not equal to "", so it reaches parseInt and
        // throws NumberFormatException there. Both the empty case and the missing case end with
        // flag false and id still -1.
        if (!"".equals(request.getParameter("0"))) {
            try {
                id = Integer.parseInt(request.getParameter("0"));
            } catch (NumberFormatException ex) {
                // Clearing flag does not stop processing: the branch for the chosen key still runs
                // its UPDATE, with id left at -1.
                flag = false;
            }
        } else {
            flag = false;
        }
        // Name, blood class and date are read for every key; the branch that runs uses only the
        // selected ones.
        name = escapeQuotes(request.getParameter("1"));
        // These are exactly the keys that contain b, the age column. Age is parsed only when it
        // will be written, so an unparsable age field does not matter when age is not selected.
        if (s.equals("b") || s.equals("ab") || s.equals("bc") || s.equals("bd") || s.equals("abc") || s.equals("abd") || s.equals("bcd") || s.equals("abcd")) {
            if (!"".equals(request.getParameter("2"))) {
                try {
                    age = Integer.parseInt(request.getParameter("2"));
                } catch (NumberFormatException ex) {
                    // age stays -1, so the update is refused
                }
            }
        }

        bloodClass = escapeQuotes(request.getParameter("3"));
        date = escapeQuotes(request.getParameter("4"));

        try {
            // Loads the Derby network client driver before the connection is requested; if the
            // class is absent, the ClassNotFoundException handler below reports ERROR.
            Class.forName("org.apache.derby.jdbc.ClientDriver");
            // try-with-resources closes the statement and the connection after the UPDATE,
            // including when it throws.
            try (Connection conn = DriverManager.getConnection("jdbc:derby://localhost:1527/RESALA", "scott", "PASSWORD");
                    Statement stmt = conn.createStatement()) {
                // Each branch tests one exact key, so at most one UPDATE runs per request, and
                // every ascending key from "a" to "abcd" has a branch. A branch also needs every
                // selected value: for "ab", name x and age 30 give SET "NAME"='x', AGE=30 where
                // id=<id>, while an empty name clears flag and skips the UPDATE.
                if (s.equals("a")) {
                    if (name != "") {
                        // NAME and DATE are written as quoted identifiers, unlike AGE and
                        // BLOODCLASS.
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET \"NAME\"='" + name + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("b")) {
                    if (age != -1) {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET AGE=" + age + " where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("c")) {
                    if (bloodClass != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET BLOODCLASS='" + bloodClass + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("d")) {
                    if (date != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET  \"DATE\"='" + date + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("ab")) {
                    if (name != "" && age != -1) {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET \"NAME\"='" + name + "', AGE=" + age + " where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("ac")) {
                    if (name != "" && bloodClass != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET \"NAME\"='" + name + "', BLOODCLASS='" + bloodClass + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("ad")) {
                    if (name != "" && date != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET \"NAME\"='" + name + "', \"DATE\"='" + date + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("bc")) {
                    if (age != -1 && bloodClass != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET AGE=" + age + ", BLOODCLASS='" + bloodClass + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("bd")) {
                    if (age != -1 && date != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET AGE=" + age + ", \"DATE\"='" + date + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("cd")) {
                    if (bloodClass != "" && date != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET BLOODCLASS='" + bloodClass + "', \"DATE\"='" + date + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("abc")) {
                    if (name != "" && age != -1 && bloodClass != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET \"NAME\"='" + name + "', AGE=" + age + ", BLOODCLASS='" + bloodClass + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("abd")) {
                    if (name != "" && age != -1 && date != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET \"NAME\"='" + name + "', AGE=" + age + ", \"DATE\"='" + date + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("acd")) {
                    if (name != "" && bloodClass != "" && date != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET \"NAME\"='" + name + "', BLOODCLASS='" + bloodClass + "', \"DATE\"='" + date + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("bcd")) {
                    if (age != -1 && bloodClass != "" && date != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET AGE=" + age + ", BLOODCLASS='" + bloodClass + "', \"DATE\"='" + date + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                if (s.equals("abcd")) {
                    if (name != "" && age != -1 && bloodClass != "" && date != "") {
                        result = stmt.executeUpdate("UPDATE SCOTT.DONORDATA SET \"NAME\"='" + name + "', AGE=" + age + ", BLOODCLASS='" + bloodClass + "', \"DATE\"='" + date + "' where id=" + id);
                    } else {
                        flag = false;
                    }
                }
                // executeUpdate returns the number of rows changed, so 0 means no row has this id
                // and -1 means no branch ran. In both cases the page shows ERROR even if flag was
                // still true.
                if (result < 1) {
                    flag = false;
                }
            }
        } catch (SQLException ex) {
            // Both failures are logged with their stack trace, and the client sees only the
            // generic ERROR page.
            flag = false;
            Logger.getLogger(DataModifying.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            flag = false;
            Logger.getLogger(DataModifying.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The page is written only after all database work has finished, so it reflects the final
        // flag. Closing the writer when the block ends finishes the response.
        try (PrintWriter out = response.getWriter()) {
            out.println("<!DOCTYPE html>");
            out.println("<html>");
            out.println("<head>");
            out.println("<title>Servlet DataModifying</title>");
            out.println("</head>");
            out.println("<body>");
            if (flag) {
                out.println("<h1> <center><font color=\"red\">DONOR DATA IS UPDATED SUCCESSFULLY </font></center></h1>");
            } else {
                out.println("<h1> <center><font color=\"red\">ERROR </font></center></h1>");
            }
            out.println("</body>");
            out.println("</html>");
        }
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP
     * <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET is handled exactly like POST, so the parameters may also arrive in the query string.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP
     * <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>

}
