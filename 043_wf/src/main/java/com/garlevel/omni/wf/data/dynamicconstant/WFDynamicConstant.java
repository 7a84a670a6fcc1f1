package com.garlevel.omni.wf.data.dynamicconstant;

import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.data.variable.WFVariableMappings;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// objective : a class for defining a dynamic constant.
public class WFDynamicConstant {

    private WFProcess wfProcess = null;
    private PSRegInfo regInfo = null;

    public String name = null;
    public String value = null;
    public Date lastModified = null;

    // method summary : default constructor for defining a dynamic constant.
    public WFDynamicConstant(WFProcess wfProcess, PSRegInfo regInfo) {
        // This constructor leaves name, value and lastModified null until the setters are called.
        this.wfProcess = wfProcess;
        this.regInfo = regInfo;
    }

    // method summary : parameterized constructor for defining a dynamic constant.
    // input : name of the dynamic constant.
    // input : value of the dynamic constant.
    // input : lastModified of the dynamic constant, in "yyyy-MM-dd HH:mm:ss" format.
    public WFDynamicConstant(String name, String value, String lastModified, WFProcess wfProcess, PSRegInfo regInfo) {
        this.regInfo = regInfo;
        this.setName(name);
        this.setValue(value);
        try {
            // Parsing is fixed to Locale.US rather than the JVM default locale. The text must
            // follow the yyyy-MM-dd HH:mm:ss pattern.
            this.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(lastModified));
        } catch (ParseException ex) {
            // An unparseable lastModified is only logged. The field stays null and construction
            // still completes.
            PSUtility.writeOut("Check this case lastModified not parseable for dynamic constant." + name + " " + lastModified, regInfo);
        }
        this.wfProcess = wfProcess;
    }

	// method summary : retrieve the name of the dynamic constant.
    // return type : string -- name of the dynamic constant.
    public String getName() {
        return name;
    }

    // method summary : retrieve the value of the dynamic constant.
    // return type : string -- value of the dynamic constant.
    public String getValue() {
        return value;
    }

    // method summary : retrieve the last modified timestamp.
    // return type : date -- last modified timestamp of the dynamic constant.
    public Date getLastModified() {
        return lastModified;
    }

    // method summary : set the name of the dynamic constant name.
    public void setName(String newName) {
        name = newName;
    }

    // method summary : set the value of the dynamic constant.
    public void setValue(String newValue) {
        value = newValue;
    }

    // method summary : set the last modified timestamp of the dynamic constant.
    public void setLastModified(Date newLastModified) {
        lastModified = newLastModified;
    }

    // method summary : return String representation.
    @Override
    public String toString() {

        // Needs a non-null wfProcess; an unset lastModified is written as an empty element.
        XMLGenerator gen = new XMLGenerator();
        WFVariableMappings mappings = wfProcess.getVariableMappings();
        String strSystemDefinedName = mappings.getSystemDefinedName(name);

        if (strSystemDefinedName == null || strSystemDefinedName.trim().equals("")) {
            strSystemDefinedName = name;
        }

        gen.writeStartTag("DynamicConstant");
        gen.writeElement("ConstantName", name);
        gen.writeElement("ConstantValue", value);
        // Written with Date.toString(), which differs from the yyyy-MM-dd HH:mm:ss pattern the
        // constructor parses.
        gen.writeElement("LastModifiedOn", lastModified == null ? "" : lastModified.toString());
        gen.writeEndTag("DynamicConstant");
        return gen.getXml().toString();
    }
}
