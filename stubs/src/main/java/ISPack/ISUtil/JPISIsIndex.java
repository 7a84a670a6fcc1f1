// Stand-in for the maker's image-server client library (ISPack): a document's place on the image
// server (document index within a volume).
package ISPack.ISUtil;

public class JPISIsIndex {
    public int m_nDocIndex;
    public short m_sVolumeId;
}
