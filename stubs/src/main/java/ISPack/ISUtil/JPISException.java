// Stand-in for the maker's image-server client library (ISPack), which no registry serves.
package ISPack.ISUtil;

public class JPISException extends Exception {
    public int m_nError;
    public String m_strMsg;

    public JPISException(int error, String message) {
        super(message);
        m_nError = error;
        m_strMsg = message;
    }
}
