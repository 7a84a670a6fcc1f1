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
            File tempDir = new File(strPath.toString(), "Temp");
            if ( !tempDir.exists())
                tempDir.mkdir();
            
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
            tempDir = null;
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
     * the result to that many characters, but never into its integer part; exponents are folded
     * into plain form.
     * "1.23456789012345678" becomes "1.23456789012346", "1.5E+3" becomes "1500.0", and
     * "123.456789" stays as it is.
     */
    public String getfloatValue(String szValue) {
        StringBuffer xmlDoc = new StringBuffer();
        if (szValue != null) {
            int nStartIndex = 0;
            if (szValue.indexOf("-") == -1)
                nStartIndex = szValue.indexOf("+");
            int valueLength = szValue.length();
            int pointIndex = szValue.indexOf(".");
            int exponentMarkIndex = szValue.toLowerCase().indexOf("e");
            int exponentSignIndex = 0;
            int exponent = 0;
            if (exponentMarkIndex > 0) {
                exponentSignIndex = szValue.toLowerCase().indexOf("+", exponentMarkIndex);
                if (exponentSignIndex > 0)
                    exponent = exponentMarkIndex + 2;
                else
                    exponent = exponentMarkIndex + 1;
            }
            if (exponent > 0)
                exponent = Integer.parseInt(szValue.substring(exponent, valueLength));
            else
                exponent = 0;
            // signLength is 1 when the text contains '-' or starts with '+', so a sign does not
            // count toward the 15 digits.
            int signLength = 0;
            if (nStartIndex > 0)
                signLength = 0;
            else
                signLength = nStartIndex + 1;
            
            // scale is the digits kept after the point. When valueLength is over 16 it is 15 minus
            // the integer digits (plus the sign); otherwise it keeps all existing decimals.
            int scale;
            if (pointIndex >= 0 && pointIndex < 16 && valueLength > 16)
                scale = signLength + 15 - pointIndex;
            else if (pointIndex >= 0 && pointIndex < 16 && valueLength <= 16)
                scale = valueLength - 1 - pointIndex;
            else
                scale = 0;
            
            // The exponent moves the point right, so it is subtracted from the scale. For
            // "1.5E+3", scale of 4 minus exponent of 3 gives 1.
            if (scale <= exponent)
                scale = 0;
            else if (exponent + pointIndex > 15)
                scale = 0;
            else
                scale = scale - exponent;
            
            System.out.println("value\t\t\t:" + szValue + "\tR\t\t" + scale);
            
            if (scale >= 0) {
                BigDecimal big = new BigDecimal(szValue);
                big = big.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
                szValue = big.toString();
            }
            int roundedLength = szValue.length();
            
            // Without a decimal point there is no '.' to allow for, so the cap is one shorter.
            // A value left without a point after rounding is kept whole: "12345" stays "12345",
            // and a 20-digit integer keeps all 20 digits.
            int pointAllowance;
            if (pointIndex >= 0 && pointIndex + exponent < 15)
                pointAllowance = 0;
            else
                pointAllowance = -1;
            int cutLength;
            if (roundedLength < signLength + 15 + pointAllowance + 1 || szValue.indexOf('.') == -1)
                cutLength = roundedLength;
            else
                cutLength = signLength + 15 + pointAllowance + 1;
            System.out.println("value\t\t\t:" + szValue + "\tI\t\t" + cutLength);
            xmlDoc.append(szValue.substring(0, cutLength));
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
