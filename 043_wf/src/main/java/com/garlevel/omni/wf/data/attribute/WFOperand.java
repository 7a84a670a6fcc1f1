package com.garlevel.omni.wf.data.attribute;

import com.garlevel.omni.wf.data.workitem.WFWorkitem;

import java.text.SimpleDateFormat;
import java.util.Locale;

// This class represents the operands used in the rules. It includes
// the variables and the constant operands.
//
public class WFOperand {
    private String name = null;
    /**
     * New operands are constants until a type is set. isConstant also treats a null type as a
     * constant.
     */
    private String type = "C";
    private int variableId = 0;
    private int varFieldId = 0;

    // Constructs the default constructor without a name.
    public WFOperand() {

    }

    // Constructs the constructor with the specified values.
    public WFOperand(String name, String type, int variableId, int varFieldId) {
        this.name = name;
        this.type = type;
        this.variableId = variableId;
        this.varFieldId = varFieldId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVariableId() {
        return variableId;
    }

    public void setVariableId(int variableId) {
        this.variableId = variableId;
    }

    public int getVarFieldId() {
        return varFieldId;
    }

    public void setVarFieldId(int varFieldId) {
        this.varFieldId = varFieldId;
    }

    /**
     * Returns the string value representation of the operand in the specified
     * workitem. If this is a constant operand, then we do not
     * retrieve the corresponding data item from the workitem.
     */
    public String getStringValue(WFWorkitem workitem) {
        // A constant returns its name; a dynamic constant is looked up
        // in the workitem by its name.
        if (isConstant() || isDynamicConstant()) {
            // The "F" test must come first, because isConstant is true for "F" as well as for "C"
            // and null.
            if (isDynamicConstant())
                return workitem.getValueOf(name);
            else
                return name;
        }

        // If this is the variable operand with no name.
        if (name == null) {
            return null;
        }

        // The variable is looked up by the two ids. The name only decides whether the lookup
        // happens.
        return workitem.getValueOf(variableId, varFieldId);
    }

    public String getStringValueForName(WFWorkitem workitem) {
        // A constant returns its name; a dynamic constant is looked up
        // in the workitem by its name.
        if (isConstant() || isDynamicConstant()) {
            if (isDynamicConstant())
                return workitem.getValueOf(name);
            else
                return name;
        }

        // If this is the variable operand with no name.
        if (name == null) {
            return null;
        }

        // Works like getStringValue, except that the variable is looked up by name rather than by
        // the ids.
        return workitem.getValueOf(getName());
    }

    /**
     * Returns the actual data object representation of the operand in the
     * specified workitem. If this is a constant operand, then we do
     * not retrieve the corresponding data item from the workitem.
     */
    public Object getValue(WFWorkitem workitem) {
        // A constant returns its name; a dynamic constant is looked up
        // in the workitem by its name.
        if (isConstant() || isDynamicConstant()) {
            if (isDynamicConstant())
                return workitem.getValueOf(name);
            else
                return name;
        }

        // If this is the variable operand with no name.
        if (name == null)
            return null;

        String strValue;
        Object returnValue = null;

        // Both the value and its WF type code are found by name; the ids are not used here.
        strValue = workitem.getValueOf(name);
        int iType = workitem.getAttribute(name).getWFType();

        // Converts the string value according to the WF type code of the attribute.
        switch (iType) {
            case 10:
                returnValue = strValue;
                break;
            case 3: // parsed as Integer
                try {
                    // Any parse failure, including a null value, gives null rather than an
                    // exception: "12" gives 12, "12.5" gives null.
                    returnValue = Integer.valueOf(strValue);
                } catch (Exception ex) {
                    returnValue = null;
                }
                break;
            case 6: // parsed as Float
                try {
                    // "12.5" gives 12.5f. A null value makes Float.valueOf throw
                    // NullPointerException, which is caught here too.
                    returnValue = Float.valueOf(strValue);
                } catch (Exception ex) {
                    returnValue = null;
                }
                break;

            case 12: // parsed as Boolean
                try {
                    // Boolean.valueOf does not fail. Only "true", in any case, gives TRUE; null,
                    // empty or "yes" give FALSE, never null.
                    returnValue = Boolean.valueOf(strValue);
                } catch (Exception exp) {
                    returnValue = null;
                }
                break;

            case 8:
            case 15: // parsed as date, midnight when no time part is given
                try {
                    // A value lacking either a space or a colon gets midnight appended, so
                    // yyyy-MM-dd becomes yyyy-MM-dd 00:00:00.
                    if ((strValue.indexOf(" ") == -1) || (strValue.indexOf(":") == -1))
                        strValue += " 00:00:00";

                    // A new formatter is made per call because SimpleDateFormat keeps mutable
                    // state. Locale.US makes parsing independent of the default locale. parse
                    // reads only a leading match, so trailing text such as fractional seconds is
                    // ignored.
                    returnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(strValue);
                } catch (Exception ex) {
                    returnValue = null;
                }
                break;

            case 16: // parsed as time on 1900-01-01 when no date part is given
                try {
                    // A value without a hyphen is taken as a time alone and gets the fixed date
                    // prefix.
                    if (strValue.indexOf("-") == -1)
                        strValue = "1900-01-01 " + strValue;
                    returnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(strValue);
                } catch (Exception ex) {
                    returnValue = null;
                }
                break;
            case 4: // parsed as Long
                try {
                    // Long also covers whole numbers beyond int range, for example 3000000000.
                    returnValue = Long.valueOf(strValue);
                } catch (Exception ex) {
                    returnValue = null;
                }
                break;
            default:
                // Type codes not listed keep the raw string, as code 10 does.
                returnValue = strValue;

        }
        return returnValue;
    }

    /**
     * Returns the data attribute of this operand in the specified workitem,
     * looked up by name when no variable ids are set.
     */
    public WFAttribute getAttribute(WFWorkitem workitem) {
        // If this is the variable operand with no name.
        if ((variableId == 0) && (varFieldId == 0) && (name == null))
            return null;

        // Both ids zero means the operand is addressed by name; any non-zero id switches to the id
        // lookup.
        if ((variableId == 0) && (varFieldId == 0))
            return workitem.getAttribute(name);

        return workitem.getAttribute(variableId, varFieldId);
    }

    // Returns the datatype of the operand in the specified workitem.
    public int getDataType(WFWorkitem workitem) {
        // Constants, dynamic ones included, report 10 without looking at the workitem.
        if (isConstant())
            return 10;

        return workitem.getAttribute(variableId, varFieldId).getType();
    }

    public int getDataTypeForName(WFWorkitem workitem) {
        if (isConstant())
            return 10;

        return workitem.getAttribute(getName()).getType();
    }

    // Returns the WF datatype of the operand in the specified workitem.
    public int getWFType(WFWorkitem workitem) {
        if (isConstant())
            return 10;

        return workitem.getAttribute(variableId, varFieldId).getWFType();
    }

    public int getWFTypeForName(WFWorkitem workitem) {
        if (isConstant())
            return 10;

        return workitem.getAttribute(getName()).getWFType();
    }

    /**
     * Tells us if this operand represents a constant or not.
     * Dynamic constants are counted as constants too.
     */
    public boolean isConstant() {
        // The comparison ignores case. "F" operands pass here and also in isDynamicConstant.
        return type == null || type.equalsIgnoreCase("C") || type.equalsIgnoreCase("F");
    }

    /**
     * Tells us if this operand represents a queue variable.
     */
    public boolean isQueueVariable() {
        return type != null && type.equalsIgnoreCase("Q");
    }

    /**
     * Tells us if this operand represents a instrument variable
     */
    public boolean isInstrumentVariable() {
        return type != null && type.equalsIgnoreCase("I");
    }

    /**
     * Tells us if this operand represents a standard process variable.
     */
    public boolean isVariable() {
        return type != null && type.equalsIgnoreCase("V");
    }

    /**
     * Tells us whether this data attribute is a complex attribute or not.
     * If this operand represents a constant value,
     * then it will be non-complex.
     */
    public boolean isComplex(WFWorkitem workitem) {
        if (isConstant()) {
            return false;
        }

        // Variables are looked up by their ids only; the name is not consulted.
        return workitem.getAttribute(variableId, varFieldId).isComplex();
    }

    /**
     * Tells us whether this data attribute is an array data attribute or
     * not. If this operand represents a
     * constant value, then it will be non-array.
     */
    public boolean isArray(WFWorkitem workitem) {
        if (isConstant()) {
            return false;
        }

        return workitem.getAttribute(variableId, varFieldId).isArray();
    }

    /**
     * Retrieves the parent data attribute associated with this operand
     * in the specified workitem.
     */
    public WFAttribute getParentAttribute(WFWorkitem workitem) {

        // There is no constant check: the parent is looked up by the ids even for constant
        // operands.
        return workitem.getParentAttribute(variableId, varFieldId);
    }

    /**
     * Tells if the operand is dynamic constant or not.
     */
    public boolean isDynamicConstant() {
        return getType() != null && getType().equalsIgnoreCase("F");
    }
}
