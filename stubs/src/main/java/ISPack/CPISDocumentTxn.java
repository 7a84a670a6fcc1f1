// Stand-in for the maker's image-server client library (ISPack), which no registry serves. Instead
// of an image server it keeps document files in a local volume folder: <root>/<cabinet>/<volume>/
// <document index>, where root is the system property ispack.volumes (default ISVolumes under the
// working folder). The server address and port are not used.
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.Client.JtsConnection;
import Jdts.DataObject.JPDBString;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Documents are numbered per volume folder: adding one takes the highest file name there plus one
 * (1 for an empty or absent folder), copies the file under that number and returns it through the
 * index; reading and deleting find the file again through document(), which fails with -50146 when
 * it is missing.
 */
public class CPISDocumentTxn {
    private static File volume(String cabinet, short volId) {
        return new File(new File(System.getProperty("ispack.volumes", System.getProperty("user.dir") + File.separator + "ISVolumes"), cabinet), String.valueOf(volId));
    }

    private static File document(String cabinet, short volId, int docIndex) throws JPISException {
        File f = new File(volume(cabinet, volId), String.valueOf(docIndex));
        if (!f.isFile()) throw new JPISException(-50146, "Document " + docIndex + " not found in volume " + volId);
        return f;
    }

    public static synchronized void AddDocument_MT(JtsConnection con, String ip, short port, String cabinet, short volId, String filePath, JPDBRecoverDocData data, String user, String appType, JPISIsIndex index) throws JPISException {
        AddDocument_MT(con, ip, port, cabinet, volId, filePath, data, user, index);
    }

    public static synchronized void AddDocument_MT(JtsConnection con, String ip, short port, String cabinet, short volId, String filePath, JPDBRecoverDocData data, String user, JPISIsIndex index) throws JPISException {
        File dir = volume(cabinet, volId);
        int next = 1;
        String[] names = dir.list();
        if (names != null) for (String n : names) next = Math.max(next, Integer.parseInt(n) + 1);
        try {
            dir.mkdirs();
            Files.copy(new File(filePath).toPath(), new File(dir, String.valueOf(next)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new JPISException(-50003, "Adding document failed: " + e.getMessage());
        }
        index.m_nDocIndex = next;
        index.m_sVolumeId = volId;
        if (data != null) data.m_nDocumentSize = (int) new File(filePath).length();
    }

    public static void GetDocInFile_MT(JtsConnection con, String ip, short port, String cabinet, short siteId, short volId, int docIndex, String user, OutputStream out, JPDBString siteName) throws JPISException {
        try {
            Files.copy(document(cabinet, volId, docIndex).toPath(), out);
        } catch (IOException e) {
            throw new JPISException(-50004, "Reading document failed: " + e.getMessage());
        }
        if (siteName != null) siteName.m_sValue = String.valueOf(siteId);
    }

    public static void GetDocInFile_MT(JtsConnection con, String ip, short port, String cabinet, short siteId, short volId, int docIndex, String user, String filePath, JPDBString siteName) throws JPISException {
        try (OutputStream out = new FileOutputStream(filePath)) {
            GetDocInFile_MT(con, ip, port, cabinet, siteId, volId, docIndex, user, out, siteName);
        } catch (IOException e) {
            throw new JPISException(-50004, "Writing " + filePath + " failed: " + e.getMessage());
        }
    }

    public static void DeleteDoc_MT(JtsConnection con, String ip, short port, String cabinet, JPISIsIndex index) throws JPISException {
        if (!document(cabinet, index.m_sVolumeId, index.m_nDocIndex).delete()) {
            throw new JPISException(-50005, "Deleting document " + index.m_nDocIndex + " failed");
        }
    }
}
