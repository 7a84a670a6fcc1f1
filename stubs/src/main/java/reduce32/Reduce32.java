// Stand-in for the maker's reduce32 file compression library (not on any registry): compresses and
// expands files with java.util.zip. Returns 0 on success, -1 on failure, as its callers test.
package reduce32;

import java.io.*;
import java.util.zip.*;

public class Reduce32 {
    public short NGAP_CompressFile(String inputFile, String outputFile) {
        try (InputStream in = new FileInputStream(inputFile);
             OutputStream out = new DeflaterOutputStream(new FileOutputStream(outputFile))) {
            in.transferTo(out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public short NGAP_ExpandFile(String inputFile, String outputFile) {
        try (InputStream in = new InflaterInputStream(new FileInputStream(inputFile));
             OutputStream out = new FileOutputStream(outputFile)) {
            in.transferTo(out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
