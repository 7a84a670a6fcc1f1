package com.garlevel.omni.jts.cmgr;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;

/**
 * Builds reply XML by string concatenation. Tag names and values are inserted as given with no
 * characters escaped, so callers must pass text already valid in XML.
 */
public class XMLGenerator {
    
    /**
     * Opens the root "<name_Output>" element, which closeOutputFile with the same name closes.
     * "Foo" gives the declaration, "<Foo_Output>" and "<Option>Foo</Option>", one per line.
     */
    public String createOutputFile(String szOptionVal) {
        StringBuffer xmlDoc = new StringBuffer(50);
        xmlDoc.append("<?xml version=\"1.0\"?>\n");
        xmlDoc.append(new StringBuffer().append("<").append(szOptionVal).append("_Output>\n").toString());
        xmlDoc.append(new StringBuffer().append("<Option>").append(szOptionVal).append("</Option>\n").toString());
        return xmlDoc.toString();
    }
    
    /**
     * Only 'A' produces a header, with AdminOption in place of Option. Any other char returns ""
     * with no declaration or root.
     */
    public String createOutputFile(String szOptionVal, char nVal) {
        StringBuffer xmlDoc = new StringBuffer(50);
        switch (nVal) {
            case 'A':
                xmlDoc.append("<?xml version=\"1.0\"?>\n");
                xmlDoc.append(new StringBuffer().append("<").append(szOptionVal).append("_Output>\n").toString());
                xmlDoc.append(new StringBuffer().append("<AdminOption>").append(szOptionVal).append("</AdminOption>\n").toString());
                return xmlDoc.toString();
            default:
                return "";
        }
    }
    
    public String closeOutputFile(String szTagName) {
        StringBuffer xmlDoc = new StringBuffer(15);
        xmlDoc.append(new StringBuffer().append("</").append(szTagName).append("_Output>\n").toString());
        return xmlDoc.toString();
    }
    
    /**
     * Writes to user.dir/Temp/<name>_o.XML, creating Temp if absent; mkdir makes only that one
     * level. Any error is swallowed, so the caller gets no sign of failure.
     */
    public void writeFile(String xmlDoc, String szFileName) {
        try {
            StringBuffer
                    strPath =
                    new StringBuffer();
            strPath.append(System.getProperty("user.dir"));
            File Newdire = new File(strPath.toString(), "Temp");
            if ( !Newdire.exists())
                Newdire.mkdir();
            
            strPath.append(File.separatorChar);
            strPath.append("Temp");
            strPath.append(File.separatorChar);
            strPath.append(szFileName);
            strPath.append("_o.XML");
            
            FileWriter oXML = new FileWriter(strPath.toString());
            oXML.write(xmlDoc);
            oXML.flush();
            oXML.close();
            oXML = null;
            strPath = null;
            Newdire = null;
        }
        catch (Exception e) {
        }
    }
    
    //This function writes the Value inside the given Tag..
    public String writeValueOf(String szTagName, String szValue) {
        StringBuffer xmlDoc = new StringBuffer();
        if (szValue != null) {
            xmlDoc.append("<");
            xmlDoc.append(szTagName);
            xmlDoc.append(">");
            xmlDoc.append(szValue.trim());
            xmlDoc.append("</");
            xmlDoc.append(szTagName);
            xmlDoc.append(">");
        }
        return xmlDoc.toString();
    }

    /**
     * As writeValueOf(tag, value), but a "Binary" value is written as it is, untrimmed.
     */
    public String writeValueOf(String szTagName, String szValue, String szType) {
        if (szValue == null || !"Binary".equalsIgnoreCase(szType))
            return writeValueOf(szTagName, szValue);
        return "<" + szTagName + ">" + szValue + "</" + szTagName + ">";
    }
    
    //This function is Used for simple return messages such as Success and Failure
    public String writeError(String szOptionVal, int nVal, int nSubCode, String szTypeOfError, String szDescp, String szErrorPoint) {
        StringBuffer xmlDoc = new StringBuffer();
        try {
            xmlDoc.append(this.createOutputFile(szOptionVal));
            xmlDoc.append("<Exception>");
            xmlDoc.append(this.writeValueOf("MainCode", String.valueOf(nVal)));
            if(nSubCode != 0)
                xmlDoc.append(this.writeValueOf("SubErrorCode", String.valueOf(nSubCode)));
            xmlDoc.append(this.writeValueOf("TypeOfError", String.valueOf(szTypeOfError)));
            xmlDoc.append(this.writeValueOf("Subject", String.valueOf(szDescp)));
            if (nSubCode != 0)
                xmlDoc.append(this.writeValueOf("Description", String.valueOf(szErrorPoint)));
            xmlDoc.append("</Exception>");
            
            xmlDoc.append(this.closeOutputFile(szOptionVal));
        }
        catch (Exception e) {
        }
        return xmlDoc.toString();
    }
    
    public String writeValue(String szTagName, String szValue) {
        StringBuffer xmlDoc = new StringBuffer();
        
        if (szValue != null) {
            xmlDoc.append("<");
            xmlDoc.append(szTagName);
            xmlDoc.append(">");
            xmlDoc.append(szValue);
            xmlDoc.append("</");
            xmlDoc.append(szTagName);
            xmlDoc.append(">");
        }
        return xmlDoc.toString();
    }
    
    /**
     * Rounds a numeric string to at most 15 significant digits with half-even rounding and cuts
     * the result to that many characters; exponents are folded into plain form.
     * "1.23456789012345678" becomes "1.23456789012346", "1.5E+3" becomes "1500.0", and
     * "123.456789" stays as it is.
     */
    public String getfloatValue(String szValue) {
        StringBuffer xmlDoc = new StringBuffer();
        if (szValue != null) {
            int nStartIndex = 0;
            if (szValue.indexOf("-") == -1)
                nStartIndex = szValue.indexOf("+");
            int LV = szValue.length();
            int DP = szValue.indexOf(".");
            int tmpIndex = szValue.toLowerCase().indexOf("e");
            int tmpIndex2 = 0;
            int E = 0;
            if (tmpIndex > 0) {
                tmpIndex2 = szValue.toLowerCase().indexOf("+", tmpIndex);
                if (tmpIndex2 > 0)
                    E = tmpIndex + 2;
                else
                    E = tmpIndex + 1;
            }
            if (E > 0)
                E = Integer.parseInt(szValue.substring(E, LV));
            else
                E = 0;
            // Si is 1 when the text contains '-' or starts with '+', so a sign does not count
            // toward the 15 digits.
            int Si = 0;
            if (nStartIndex > 0)
                Si = 0;
            else
                Si = nStartIndex + 1;
            
            // R is the scale, the digits kept after the point. When LV is over 16 it is 15 minus
            // the integer digits (plus the sign); otherwise it keeps all existing decimals.
            int R;
            if (DP >= 0 && DP < 16 && LV > 16)
                R = Si + 15 - DP;
            else if (DP >= 0 && DP < 16 && LV <= 16)
                R = LV - 1 - DP;
            else
                R = 0;
            
            // The exponent moves the point right, so it is subtracted from the scale. For
            // "1.5E+3", R of 4 minus E of 3 gives 1.
            if (R <= E)
                R = 0;
            else if (E + DP > 15)
                R = 0;
            else
                R = R - E;
            
            System.out.println("value\t\t\t:" + szValue + "\tR\t\t" + R);
            
            if (R >= 0) {
                BigDecimal big = new BigDecimal(szValue);
                big = big.setScale(R, BigDecimal.ROUND_HALF_EVEN);
                szValue = big.toString();
            }
            int ln = szValue.length();
            
            // Without a decimal point there is no '.' to allow for, so the cap is one shorter.
            // "12345" stays "12345", and a 20-digit integer is cut, not rounded, to 15 characters.
            int T;
            if (DP >= 0 && DP + E < 15)
                T = 0;
            else
                T = -1;
            int I;
            if (ln < Si + 15 + T + 1)
                I = ln;
            else
                I = Si + 15 + T + 1;
            System.out.println("value\t\t\t:" + szValue + "\tI\t\t" + I);
            xmlDoc.append(szValue.substring(0, I));
        }
        return xmlDoc.toString();
    }
    
    /**
     * A null value omits the element entirely.
     */
    public String writefloatValue(String szTagName, String szValue) {
        StringBuffer xmlDoc = new StringBuffer();
        
        if (szValue != null) {
            xmlDoc.append("<");
            xmlDoc.append(szTagName);
            xmlDoc.append(">");
            xmlDoc.append(this.getfloatValue(szValue));
            xmlDoc.append("</");
            xmlDoc.append(szTagName);
            xmlDoc.append(">");
        }
        return xmlDoc.toString();
    }
}
