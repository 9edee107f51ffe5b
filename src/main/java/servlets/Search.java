/*
 * Searches SCOTT.DONORDATA using the ticked "search" checkboxes and returns the matching rows as
 * an HTML table. The checkbox letters are joined in request order into a key, where a is id, b is
 * name, c is age, d is blood class and e is date; parameters "1" to "5" carry the values to match.
 * processRequest parses and escapes the values, then runs the one SELECT whose WHERE clause ANDs
 * exactly the selected columns. It copies each row into a DonorData object while the connection is
 * still open, then prints an error, the table, or a prompt to choose fields.
 */
package servlets;

import classes.DonorData;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Declares no fields, so every request works only on its own local variables and nothing is shared
 * between concurrent searches.
 */
public class Search extends HttpServlet {

    /**
     * Doubles single quotes so the value can be embedded safely in an SQL string literal.
     * A missing or empty value comes back as the "" literal, which the callers compare by reference.
     */
    private static String escapeQuotes(String value) {
        // For example O'Neil becomes O''Neil, which matches the stored O'Neil. A non-empty input
        // never returns the shared "" literal, so the reference checks below tell given values
        // from missing ones.
        return value == null || value.isEmpty() ? "" : value.replace("'", "''");
    }

    /**
     * Encodes HTML special characters so the value is shown as plain text.
     */
    private static String escapeHtml(String value) {
        // A null value is returned unchanged rather than converted to text.
        if (value == null) {
            return null;
        }
        // Starts at the input length and grows as needed; each escaped character lengthens the
        // text, so a<b (three characters) becomes a&lt;b (six).
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Replaces the five characters that can end text or a quoted attribute in HTML; every
            // other character, including non-ASCII ones, is copied as is.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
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
        ArrayList<DonorData> data = new ArrayList<DonorData>();
        // flag becomes true only once a query has actually run, and failed becomes true only on a
        // driver or SQL exception. failed takes priority when the page is built, and when neither
        // is set the user gets the prompt instead of an empty table.
        boolean flag = false;
        boolean failed = false;

        String s = "";
        // Holds the result of the one SELECT that runs, and stays null when the key matches no
        // branch or a required value is missing. It is not closed separately, because closing its
        // Statement at the end of the try-with-resources also closes it.
        ResultSet rs = null;

        String searchValues[] = request.getParameterValues("search");
        if (searchValues != null) {
            for (int i = 0; i < searchValues.length; i++) {
                s = s + searchValues[i];
            }
        } else {
            // With no checkbox, s stays empty, matches no branch, and the prompt page follows.
            flag = false;
        }

        // -1 means "not given or not a number" for id and age, so a search for an id or age of -1
        // is treated as if the field were left blank.
        int id = -1;
        int age = -1;
        String name = "";
        String bloodClass = "";
        String date = "";
        // These are exactly the 16 keys that contain a, the id column, so id is parsed only when
        // it is part of the search.
        if (s.equals("a") || s.equals("ab") || s.equals("abc") || s.equals("abcd") || s.equals("abcde") || s.equals("ac") || s.equals("acd") || s.equals("acde") || s.equals("ad") || s.equals("ade") || s.equals("ae") || s.equals("abde") || s.equals("ace") || s.equals("abce") || s.equals("abe") || s.equals("abd")) {
            // A missing parameter is null rather than "", so it reaches parseInt and throws
            // NumberFormatException, leaving id at -1 just like an empty or non-numeric entry.
            if (!"".equals(request.getParameter("1"))) {
                try {
                    id = Integer.parseInt(request.getParameter("1"));
                } catch (NumberFormatException ex) {
                    // id stays -1, so it is not searched for
                }
            }
        }
        name = escapeQuotes(request.getParameter("2"));
        // These are exactly the 16 keys that contain c, the age column, and age follows the same
        // parse rules as id.
        if (s.equals("abc") || s.equals("abcd") || s.equals("abcde") || s.equals("ac") || s.equals("acd") || s.equals("acde") || s.equals("bc") || s.equals("bcd") || s.equals("bcde") || s.equals("c") || s.equals("cd") || s.equals("cde") || s.equals("ce") || s.equals("ace") || s.equals("abce") || s.equals("bce")) {
            if (!"".equals(request.getParameter("3"))) {
                try {
                    age = Integer.parseInt(request.getParameter("3"));
                } catch (NumberFormatException ex) {
                    // age stays -1, so it is not searched for
                }
            }
        }
        // Name, blood class and date are read for every key and compared as SQL string literals;
        // branches that do not select them ignore them.
        bloodClass = escapeQuotes(request.getParameter("4"));
        date = escapeQuotes(request.getParameter("5"));

        try {

            Class.forName("org.apache.derby.jdbc.ClientDriver");
            try (Connection conn = DriverManager.getConnection("jdbc:derby://localhost:1527/RESALA", "scott", "PASSWORD");
                    Statement stmt = conn.createStatement()) {

                // Every ascending key from "a" to "abcde" has exactly one branch, and since s
                // equals only one key, at most one query runs. A branch runs only when all its
                // selected values are present: for "bc", name x and age 30 give where name='x' and
                // age=30, while a blank age leaves rs null and flag false.
                if (s.equals("a") && id != -1) {
                    rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id);
                    flag = true;
                }
                if (s.equals("b") && name != "") {
                    rs = stmt.executeQuery("select * from SCOTT.DONORDATA where name='" + name + "'");
                    flag = true;
                }
                if (s.equals("c") && age != -1) {
                    rs = stmt.executeQuery("select * from SCOTT.DONORDATA where age=" + age);
                    flag = true;
                }
                if (s.equals("d") && bloodClass != "") {
                    rs = stmt.executeQuery("select * from SCOTT.DONORDATA where bloodClass='" + bloodClass + "'");
                    flag = true;
                }
                if (s.equals("e") && date != "") {
                    rs = stmt.executeQuery("select * from SCOTT.DONORDATA where date= '" + date + "'");
                    flag = true;
                }
                // A key whose letters arrive in another order, such as "ba", matches no branch and
                // gets the prompt page.
                if (s.equals("ab")) {
                    if (id != -1 && name != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and name='" + name + "'");
                        flag = true;
                    }
                }
                if (s.equals("ac")) {
                    if (id != -1 && age != -1) {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and age=" + age);
                        flag = true;
                    }
                }
                if (s.equals("ad")) {
                    if (id != -1 && bloodClass != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and bloodClass='" + bloodClass + "'");
                        flag = true;
                    }
                }
                if (s.equals("ae")) {
                    if (id != -1 && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("bc")) {
                    if (name != "" && age != -1) {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where name='" + name + "' and age=" + age);
                        flag = true;
                    }
                }
                if (s.equals("bd")) {
                    if (name != "" && bloodClass != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where name='" + name + "' and bloodClass='" + bloodClass + "'");
                        flag = true;
                    }
                }
                if (s.equals("be")) {
                    if (name != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where name='" + name + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("cd")) {
                    if (age != -1 && bloodClass != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where age=" + age + " and bloodClass='" + bloodClass + "'");
                        flag = true;
                    }
                }
                if (s.equals("ce")) {
                    if (age != -1 && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where age=" + age + " and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("de")) {
                    if (bloodClass != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where bloodClass='" + bloodClass + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("abc")) {
                    if (id != -1 && name != "" && age != -1) {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and name='" + name + "' and age=" + age);
                        flag = true;
                    }
                }
                if (s.equals("abd")) {
                    if (id != -1 && name != "" && bloodClass != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and name='" + name + "' and bloodClass='" + bloodClass + "'");
                        flag = true;
                    }
                }
                if (s.equals("abe")) {
                    if (id != -1 && name != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and name='" + name + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("acd")) {
                    if (id != -1 && age != -1 && bloodClass != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and age=" + age + " and bloodClass='" + bloodClass + "'");
                        flag = true;
                    }
                }
                if (s.equals("ace")) {
                    if (id != -1 && age != -1 && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and age=" + age + " and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("ade")) {
                    if (id != -1 && bloodClass != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and bloodClass='" + bloodClass + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("bcd")) {
                    if (name != "" && age != -1 && bloodClass != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where name='" + name + "' and age=" + age + " and bloodClass='" + bloodClass + "'");
                        flag = true;
                    }
                }
                if (s.equals("bce")) {
                    if (name != "" && age != -1 && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where name='" + name + "' and age=" + age + " and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("bde")) {
                    if (name != "" && bloodClass != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where name='" + name + "' and bloodClass='" + bloodClass + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("cde")) {
                    if (age != -1 && bloodClass != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where age=" + age + " and bloodClass='" + bloodClass + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("abcd")) {
                    if (id != -1 && name != "" && age != -1 && bloodClass != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and name='" + name + "' and age=" + age + " and bloodClass='" + bloodClass + "'");
                        flag = true;
                    }
                }
                if (s.equals("abce")) {
                    if (id != -1 && name != "" && age != -1 && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and name='" + name + "' and age=" + age + " and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("acde")) {
                    if (id != -1 && age != -1 && bloodClass != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and age=" + age + " and bloodClass='" + bloodClass + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("abde")) {
                    if (id != -1 && name != "" && bloodClass != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and name='" + name + "' and bloodClass='" + bloodClass + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("bcde")) {
                    if (name != "" && age != -1 && bloodClass != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where name='" + name + "' and age=" + age + " and bloodClass='" + bloodClass + "' and date='" + date + "'");
                        flag = true;
                    }
                }
                if (s.equals("abcde")) {
                    if (id != -1 && name != "" && age != -1 && bloodClass != "" && date != "") {
                        rs = stmt.executeQuery("select * from SCOTT.DONORDATA where id=" + id + " and name='" + name + "' and age =" + age + " and bloodClass='" + bloodClass + "' and date='" + date + "'");
                        flag = true;
                    }
                }

                // Rows must be read here inside the try, because the ResultSet closes with its
                // statement and connection when the block ends. JDBC matches column labels without
                // regard to case, so "bloodclass" finds the BLOODCLASS column.
                if (rs != null) {
                    while (rs.next()) {
                        DonorData d = new DonorData(rs.getInt("id"), rs.getString("name"), rs.getInt("age"), rs.getString("bloodclass"), rs.getDate("date"));
                        data.add(d);
                    }
                }
            }

        } catch (ClassNotFoundException ex) {
            // Each failure is logged with its stack trace; any rows already copied are not shown,
            // because failed takes priority over flag below.
            failed = true;
            Logger.getLogger(Search.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            failed = true;
            Logger.getLogger(Search.class.getName()).log(Level.SEVERE, null, ex);
        }
        // data is empty when no query ran or when no row matched.
        Iterator<DonorData> it = data.iterator();

        try (PrintWriter out = response.getWriter()) {
            out.println("<!DOCTYPE html>");
            out.println("<html>");
            out.println("<head>");
            out.println("<title>Servlet Search</title>");
            out.println("</head>");
            out.println("<body>");
            // failed is checked first, so a search that ran (flag true) but threw while reading
            // rows still shows ERROR.
            if (failed) {
                out.println("<h1> <center><font color=\"red\">ERROR </font></center></h1>");
            } else if (flag) {
                // A query that matched no rows still takes this branch and prints only the header
                // row.
                out.println("<h1><table border=\"1\" align=\"center\"><tr bgcolor=\"red\"><th><ul>ID</ul></th>"
                        + "<th><ul>Name</ul></th><th><ul>Age</ul></th><th><ul>Blood Class<ul></th><th><ul>Date</ul></th></tr>");
                while (it.hasNext()) {
                    DonorData d = it.next();
                    // Name and blood class come from the database as text and are HTML-escaped
                    // before printing; id and age are ints and are printed directly.
                    out.println("<tr><td><ul>" + d.getId() + "</ul></td>"
                            + "<td><ul>" + escapeHtml(d.getName()) + "</ul></td><td><ul>" + d.getAge() + "</ul></td>"
                            + "<td><ul>" + escapeHtml(d.getBloodClass()) + "</ul></td><td><ul>" + d.getDate() + "</ul></td></tr>");
                }
                out.println("</table></h1>");
            } else {
                // Reached when no box was ticked, when a ticked field was blank or non-numeric, or
                // when the key matches no branch.
                out.println("<h1> <center><font color=\"red\">please select and write values you search for</font></center></h1>");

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
        // GET is handled like POST, so a search can also be run from a link that carries the
        // parameters in its query string.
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
