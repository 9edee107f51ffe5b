/*
 * Runs the servlets end to end: it starts a Derby network server on a fresh database home, loads
 * the schema script, boots Jetty on a free port over src/main/webapp, and then posts forms and
 * checks the HTML that comes back. Both servers and the database are static and shared by every
 * test method. Each test uses its own ids (10s, 20s, 30s and 99), so rows from one test never
 * match another test's searches, whatever order the tests run in.
 */
package servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.tools.ij;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the three servlets over HTTP, as web.xml joins them, against Derby's network server. */
public class DonorRegistryTest {

    private static NetworkServerControl derby;
    private static Server jetty;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Wiping the Derby home first means rows left by an earlier run cannot clash with the
        // fixed ids used below.
        IO.delete(new java.io.File("target/derby-test"));
        System.setProperty("derby.system.home", "target/derby-test");
        // Port 1527 and database RESALA match the URL that the servlets connect to.
        derby = new NetworkServerControl(InetAddress.getByName("localhost"), 1527);
        derby.start(null);
        // Polls up to 51 times, 200 ms apart, until the server answers, then rethrows the last
        // failure.
        for (int i = 0; ; i++) {
            try {
                derby.ping();
                break;
            } catch (Exception e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        try (Connection conn = DriverManager.getConnection("jdbc:derby://localhost:1527/RESALA;create=true", "scott", "PASSWORD");
                InputStream sql = new FileInputStream("src/main/sql/donordata.sql")) {
            // runScript returns the number of statements that failed, so 0 means the whole schema
            // loaded.
            assertEquals(0, ij.runScript(conn, sql, "UTF-8", System.out, "UTF-8"));
        }
        jetty = new Server(0);
        jetty.setHandler(new WebAppContext("src/main/webapp", "/"));
        jetty.start();
        base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        derby.shutdown();
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The servlets report errors inside the page, so even a refused request is expected to
        // return 200.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        IO.copy(c.getInputStream(), body);
        return body.toString("UTF-8");
    }

    /**
     * Builds the exact markup of one result row, so a match proves every column value at once.
     */
    private static String row(int id, String name, int age, String bloodClass, String date) {
        return "<tr><td><ul>" + id + "</ul></td><td><ul>" + name + "</ul></td><td><ul>" + age + "</ul></td>"
                + "<td><ul>" + bloodClass + "</ul></td><td><ul>" + date + "</ul></td></tr>";
    }

    private static int rows(String page) {
        // Counts "<tr><td>" occurrences. With limit -1 a match at the end still adds a piece, e.g.
        // "x<tr><td>a<tr><td>" gives 3 pieces, so 2 rows.
        return page.split("<tr><td>", -1).length - 1;
    }

    /** Derby drops a closed session a moment after the client closes it, so this waits up to five seconds. */
    private static void assertNoOpenSessions() throws Exception {
        // Any "Database :" entry in the runtime info means a session is still attached.
        String info = derby.getRuntimeInfo();
        for (int i = 0; i < 50 && info.contains("Database :"); i++) {
            Thread.sleep(100);
            info = derby.getRuntimeInfo();
        }
        assertFalse(info, info.contains("Database :"));
    }

    private static void add(int id, String name, int age, String bloodClass, String date) throws Exception {
        // Fields 0 to 4 are AddingDonor's id, name, age, blood class and date. Values are sent
        // without encoding, so callers must pass "%2B" for '+'.
        String page = post("AddingDonor", "0=" + id + "&1=" + name + "&2=" + age + "&3=" + bloodClass + "&4=" + date);
        assertTrue(page, page.contains("DONOR IS ADDED SUCCESSFULLY"));
    }

    @Test
    public void addedDonorIsFoundAndBadAddsAreRefused() throws Exception {
        add(10, "Ali", 30, "A%2B", "2024-01-15");
        assertTrue(post("Search", "search=a&1=10").contains(row(10, "Ali", 30, "A+", "2024-01-15")));

        // Reusing id 10 must be refused. An empty name (next line) fails the servlet's own blank
        // check, and the search after it proves id 11 was never stored.
        assertTrue(post("AddingDonor", "0=10&1=Other&2=20&3=B&4=2024-01-01").contains("ERROR"));
        assertTrue(post("AddingDonor", "0=11&1=&2=20&3=B&4=2024-01-01").contains("ERROR"));
        assertEquals(0, rows(post("Search", "search=a&1=11")));
    }

    @Test
    public void searchOnAMixOfFieldsReturnsOnlyMatchingRows() throws Exception {
        add(20, "Sara", 25, "O%2B", "2024-02-01");
        add(21, "Sara", 40, "O%2B", "2024-02-01");
        add(22, "Omar", 25, "O%2B", "2024-02-01");
        // search=b, c and e pair with fields 2, 3 and 5 (name, age, date). Donor 21 fails on age
        // and donor 22 on name, so only 20 remains.
        String page = post("Search", "search=b&search=c&search=e&2=Sara&3=25&5=2024-02-01");
        assertEquals(1, rows(page));
        assertTrue(page, page.contains(row(20, "Sara", 25, "O+", "2024-02-01")));

        // An empty ticked field, no tick at all and a non-numeric id all give the prompt instead
        // of results.
        assertTrue(post("Search", "search=a&search=b&1=&2=Sara").contains("please select and write values you search for"));
        assertTrue(post("Search", "2=Sara").contains("please select and write values you search for"));
        assertTrue(post("Search", "search=a&1=abc").contains("please select and write values you search for"));
        assertNoOpenSessions();
    }

    @Test
    public void modifyingChangesTickedFieldsOfThatDonorOnly() throws Exception {
        add(30, "Huda", 33, "AB", "2024-03-01");
        add(31, "Huda", 33, "AB", "2024-03-01");
        // Only name (a) and date (d) are ticked, so the age and blood class that are also sent
        // must be ignored, as the next search shows.
        String page = post("DataModifying", "modify=a&modify=d&0=30&1=Mona&2=50&3=B&4=2025-05-05");
        assertTrue(page, page.contains("DONOR DATA IS UPDATED SUCCESSFULLY"));
        assertTrue(post("Search", "search=a&1=30").contains(row(30, "Mona", 33, "AB", "2025-05-05")));
        // Donor 31 shares all the old values, so an unchanged row proves the update was keyed by
        // id alone.
        assertTrue(post("Search", "search=a&1=31").contains(row(31, "Huda", 33, "AB", "2024-03-01")));

        // An empty id, a bad date, a ticked field with no value and an unknown id all yield ERROR
        // and leave donor 31 untouched.
        assertTrue(post("DataModifying", "modify=b&0=&2=50").contains("ERROR"));
        assertTrue(post("DataModifying", "modify=d&0=31&4=notadate").contains("ERROR"));
        assertTrue(post("DataModifying", "modify=a&0=31").contains("ERROR"));
        assertTrue(post("DataModifying", "modify=b&0=99&2=50").contains("ERROR"));
        assertTrue(post("Search", "search=a&1=31").contains(row(31, "Huda", 33, "AB", "2024-03-01")));
        assertNoOpenSessions();
    }
}
