package servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Inserts one donor from form parameters "0" to "4". GET and POST behave the same.
 */
public class AddingDonor extends HttpServlet {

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
        boolean flag = true;

        // Parameter names are indexes matching the insert's column order: 0 id, 1 name, 2 age, 3
        // blood class, 4 date. If any is missing or empty, no database work is done and the page
        // shows ERROR.
        String values[] = new String[5];
        for (int i = 0; i < values.length; i++) {
            values[i] = request.getParameter(String.valueOf(i));
            if (values[i] == null || "".equals(values[i])) {
                flag = false;
            }
        }

        if (flag) {
            try {
                // If the Derby client driver is absent, ClassNotFoundException leads to the ERROR
                // page.
                Class.forName("org.apache.derby.jdbc.ClientDriver");
                try (Connection conn = DriverManager.getConnection("jdbc:derby://localhost:1527/RESALA", "scott", "PASSWORD");
                        PreparedStatement stmt = conn.prepareStatement("INSERT INTO SCOTT.DONORDATA (ID, \"NAME\", AGE, BLOODCLASS, \"DATE\") VALUES (?, ?, ?, ?, ?)")) {
                    // A non-numeric id or age throws NumberFormatException before executeUpdate,
                    // so nothing is stored.
                    stmt.setInt(1, Integer.parseInt(values[0]));
                    stmt.setString(2, values[1]);
                    stmt.setInt(3, Integer.parseInt(values[2]));
                    stmt.setString(4, values[3]);
                    // The date is bound as text. A value the column rejects, or a repeated ID,
                    // fails executeUpdate with SQLException; the test expects ERROR for a reused
                    // ID.
                    stmt.setString(5, values[4]);
                    stmt.executeUpdate();
                }
            } catch (SQLException | NumberFormatException ex) {
                // Failures are only logged. The response is still a normal page, and only its body
                // says ERROR.
                flag = false;
                Logger.getLogger(AddingDonor.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                flag = false;
                Logger.getLogger(AddingDonor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try (PrintWriter out = response.getWriter()) {
            out.println("<!DOCTYPE html>");
            out.println("<html>");
            out.println("<head>");
            out.println("<title>Servlet AddingDonor</title>");
            out.println("</head>");
            out.println("<body>");
            // This is true only if all five parameters were present and the insert threw nothing.
            if (flag) {
                out.println("<h1> <center><font color=\"red\">DONOR IS ADDED SUCCESSFULLY </font></center></h1>");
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
        return "Adds a donor";
    }// </editor-fold>

}
