// Stand-in for the maker's image-server client library (ISPack): what is stored with a document.
package ISPack.ISUtil;

public class JPDBRecoverDocData {
    public char m_cDocumentType;
    public int m_nDocumentSize;
    public short m_sVolumeId;
}
