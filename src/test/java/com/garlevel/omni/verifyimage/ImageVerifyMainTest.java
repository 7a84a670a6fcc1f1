/*
 * Tests ImageVerifyMain against a live PostgreSQL cabinet and an ISPack volume folder. The first
 * test stores two TIFFs through ISPack, writes matching rows into the cabinet's data-definition,
 * folder, document and data-class tables, runs the program in a child JVM with Y on its stdin, and
 * expects the report table to hold only the truncated document with its folder's and its own field
 * values. The second test prepares a progress table with volume 1 finished and a second volume
 * lacking a row, checks the run completes volume 2, and then removes only what it added.
 */
package com.garlevel.omni.verifyimage;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISIsIndex;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ImageVerifyMain from a copy of its working folder on omnicab as db/postgres declares it, with
 * the test's data classes 1 and 2 (their tables DDT_1, DDT_2) and one good two-page TIFF and one
 * cut-off TIFF in the ISPack volume folder of that cabinet.
 */
class ImageVerifyMainTest {
    /**
     * Working folder for the child: conf holds the copied settings, in.tif is the upload source
     * and console.txt collects the child's output.
     */
    @TempDir
    Path work;

    /**
     * Writes a multi-page TIFF through one ImageIO writer sequence; every page is the same blank
     * 60x40 grey image, so only the page count differs between calls.
     */
    static byte[] tiff(int pages) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageWriter w = ImageIO.getImageWritersByFormatName("TIFF").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            w.setOutput(out);
            // prepareWriteSequence, one writeToSequence per page and endWriteSequence must run in
            // this order for the writer to emit a single multi-page file.
            w.prepareWriteSequence(null);
            for (int i = 0; i < pages; i++) w.writeToSequence(new IIOImage(new BufferedImage(60, 40, BufferedImage.TYPE_BYTE_GRAY), null, null), null);
            w.endWriteSequence();
        }
        // The stream was closed by try-with-resources, so every written byte is in the buffer by
        // now.
        return bytes.toByteArray();
    }

    /**
     * Uploads data to volume 1 of the omnicab cabinet through ISPack and returns the image index
     * it assigns, which the first test stores as the imageindex of a pdbdocument row.
     */
    int store(byte[] data) throws Exception {
        Path f = work.resolve("in.tif");
        Files.write(f, data);
        JPISIsIndex index = new JPISIsIndex();
        CPISDocumentTxn.AddDocument_MT(null, "127.0.0.1", (short) 9001, "omnicab", (short) 1, f.toString(), new JPDBRecoverDocData(), "", index);
        return index.m_nDocIndex;
    }

    /** Runs sql once for each run of its parameters in values; gives the last row's first column if sql returns one. */
    static int insert(Connection c, String sql, Object... values) throws Exception {
        // n is the count of ? placeholders and values is consumed n at a time, so values.length
        // must be a multiple of n; for example a two-placeholder insert with six values runs three
        // times.
        int n = sql.length() - sql.replace("?", "").length(), last = 0;
        try (PreparedStatement p = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i += n) {
                for (int j = 0; j < n; j++) p.setObject(j + 1, values[i + j]);
                // execute returns true only when the statement yields a result set, as with
                // RETURNING, so last keeps the value from the final execution and stays 0 for
                // plain inserts.
                if (p.execute()) try (ResultSet rs = p.getResultSet()) { rs.next(); last = rs.getInt(1); }
            }
        }
        return last;
    }

    @Test
    void recordsTheCorruptDocumentOnly() throws Exception {
        Path conf = Files.createDirectories(work.resolve("conf"));
        for (String n : new String[] {"database.properties", "log.properties"})
            Files.copy(Paths.get("042_verifyimage/verifyimage/conf", n), conf.resolve(n));
        // ispack.volumes is set in this JVM for store and passed again to the child, so both
        // resolve the same volume folder.
        System.setProperty("ispack.volumes", work.resolve("ISVolumes").toString());
        int good = store(tiff(2));
        byte[] whole = tiff(1);
        // Half of a one-page TIFF is stored, so ISPack holds a file whose image data is cut off.
        int bad = store(Arrays.copyOf(whole, whole.length / 2));
        int cut = 0;
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni"); Statement s = c.createStatement()) {
            // ddt_1 carries the folder's field values and ddt_2 the documents'; ddt_2 keys on a
            // varchar folddocindex, so document indexes are inserted as strings.
            s.execute("CREATE TABLE ddt_1(folddocindex int, field_1 int, field_2 varchar(50), field_3 varchar(4));"
                    + "CREATE TABLE ddt_2(folddocindex varchar(20), field_1 varchar(20), field_4 varchar(50))");
            insert(c, "INSERT INTO pdbdatadefinition (datadefindex, datadefname) VALUES (?, ?)", 1, "Policy Docket", 2, "Policy Document", 3, "Error-Policy Document");
            insert(c, "INSERT INTO pdbglobalindex (datafieldindex, datafieldname) VALUES (?, ?)", 1, "Policy Number", 2, "Batch Number", 3, "Branch Code", 4, "Upload Label");
            // Pairs map fields 1, 2 and 3 to class 1 and fields 1 and 4 to class 2, matching the
            // field_N columns of ddt_1 and ddt_2; the expected report row joins policy, batch and
            // branch from the folder with the upload label from the document.
            insert(c, "INSERT INTO pdbdatafieldstable (datafieldindex, datadefindex) VALUES (?, ?)", 1, 1, 2, 1, 3, 1, 1, 2, 4, 2);
            // RETURNING makes insert hand back the generated folder index, needed for the ddt_1
            // row and both content links.
            int folder = insert(c, "INSERT INTO pdbfolder (name, datadefinitionindex) VALUES (?, ?) RETURNING folderindex", "Policy 4711", 1);
            insert(c, "INSERT INTO ddt_1 VALUES (?, ?, ?, ?)", folder, 4711, "B7", "0001");
            // Each entry is image index, page count and name: the good image has two pages, the
            // cut one a single page.
            for (Object[] doc : new Object[][] { { good, 2, "good" }, { bad, 1, "cut" } }) {
                // cut ends as the documentindex of the last row inserted, the cut document, which
                // the report row must carry.
                cut = insert(c, "INSERT INTO pdbdocument (volumeid, documentindex, imageindex, documenttype, noofpages, appname, datadefinitionindex, name)"
                        + " VALUES (?, nextval('DocumentId'), ?, ?, ?, ?, ?, ?) RETURNING documentindex", 1, doc[0], "I", doc[1], "tif", 2, doc[2]);
                insert(c, "INSERT INTO pdbdocumentcontent (parentfolderindex, documentindex) VALUES (?, ?)", folder, cut);
                insert(c, "INSERT INTO ddt_2 VALUES (?, ?, ?)", String.valueOf(cut), "4711", "Scan");
            }
        }
        Process p = ServerFolder.start(work, "", "-Dispack.volumes=" + work.resolve("ISVolumes"), "com.garlevel.omni.verifyimage.main.ImageVerifyMain");
        // Y is written and stdin closed, so any further read by the child sees end of stream
        // instead of blocking.
        p.getOutputStream().write("Y\n".getBytes());
        p.getOutputStream().close();
        assertTrue(p.waitFor(3, TimeUnit.MINUTES), "still running");
        String console = Files.readString(work.resolve("console.txt"));
        assertTrue(console.contains("No Records are available for further processing."), console);
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT documentindex, policynumber, batchnumber, branchcode, uploadlabel FROM imageverificationreport");
            assertTrue(rs.next(), console);
            // The good document must leave no row; the single row is the cut document with 4711,
            // B7 and 0001 from ddt_1 and Scan from ddt_2.
            assertEquals(cut + " 4711 B7 0001 Scan", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
            assertFalse(rs.next());
            rs = s.executeQuery("SELECT status, maxoffsetval FROM imageverificationresume WHERE volumeid=1");
            assertTrue(rs.next());
            // Status 2 is the same value the second test seeds for a volume that is already
            // verified.
            assertEquals("2 2", rs.getInt(1) + " " + rs.getInt(2));
        }
    }

    /**
     * A first run that stopped after seeding volume 1 (verified since) left volume 2 without a
     * progress row: the next run seeds and verifies it. Leaves the cabinet as it found it.
     */
    @Test
    void aRunAfterAnInterruptedSeedingVerifiesTheMissedVolume() throws Exception {
        Path conf = Files.createDirectories(work.resolve("conf"));
        for (String n : new String[] {"database.properties", "log.properties"})
            Files.copy(Paths.get("042_verifyimage/verifyimage/conf", n), conf.resolve(n));
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni"); Statement s = c.createStatement()) {
            // to_regclass gives NULL when the table is missing, so made records whether this test
            // creates imageverificationresume and must drop it again.
            ResultSet rs = s.executeQuery("SELECT to_regclass('imageverificationresume') IS NULL");
            rs.next();
            boolean made = rs.getBoolean(1);
            // Data classes 2 and 3 are added only if neither exists; added is then nonzero and
            // tells cleanup to remove them.
            int added = s.executeUpdate("INSERT INTO pdbdatadefinition (datadefindex, datadefname) SELECT * FROM (VALUES (2, 'Policy Document'), (3, 'Error-Policy Document')) v"
                    + " WHERE NOT EXISTS (SELECT 1 FROM pdbdatadefinition WHERE datadefindex IN (2, 3))");
            // Volume 1 gets a status 2 row unless it already has one, while volume 2 is registered
            // in isvolume without any progress row.
            s.execute("CREATE TABLE IF NOT EXISTS imageverificationresume(volumeid bigint, offsetval bigint DEFAULT 0, maxoffsetval bigint DEFAULT 0, status int DEFAULT 0);"
                    + "INSERT INTO imageverificationresume (volumeid, status) SELECT 1, 2 WHERE NOT EXISTS (SELECT 1 FROM imageverificationresume WHERE volumeid = 1);"
                    + "INSERT INTO isvolume (volumeid, volumename, homesite) VALUES (2, 'Volume2', 1)");
            try {
                Process p = ServerFolder.start(work, "", "com.garlevel.omni.verifyimage.main.ImageVerifyMain");
                p.getOutputStream().write("Y\n".getBytes());
                p.getOutputStream().close();
                assertTrue(p.waitFor(3, TimeUnit.MINUTES), "still running");
                // A row for volume 2 shows the run seeded it, and status 2 that it also verified
                // it, the state volume 1 was given.
                rs = s.executeQuery("SELECT status FROM imageverificationresume WHERE volumeid = 2");
                assertTrue(rs.next(), Files.readString(work.resolve("console.txt")));
                assertEquals(2, rs.getInt(1));
            } finally {
                // Removes volume 2 and either drops the progress table this test created or
                // deletes only volume 2's row from an existing one.
                s.execute("DELETE FROM isvolume WHERE volumeid = 2;" + (made ? "DROP TABLE imageverificationresume" : "DELETE FROM imageverificationresume WHERE volumeid = 2"));
                if (added > 0)
                    s.execute("DELETE FROM pdbdatadefinition WHERE datadefindex IN (2, 3)");
            }
        }
    }
}
