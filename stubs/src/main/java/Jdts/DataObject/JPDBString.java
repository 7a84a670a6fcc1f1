// Stand-in for the maker's transaction-server client library (Jdts): a string out-parameter.
package Jdts.DataObject;

public class JPDBString {
    public String m_sValue = "";

    @Override
    public String toString() {
        return m_sValue;
    }
}
