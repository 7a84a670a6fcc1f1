/*
 * Runs one assignment step of a workflow command on a workitem: set() reads a target operand, two
 * source operands, an operator code, a rule type and a calendar flag from XML, and execute() must
 * only run after that, since the operands stay null until then. An operator of 0 copies the second
 * operand into the first, and any other code computes a value from the second and third through
 * Utility.evaluateExpression, adding a calendar id and a process id when the flag is 'Y' and the
 * workitem's process supplies both. execute(workitem, false) works on flat string values looked up
 * by name, while execute(workitem, true) delegates to the attribute-based overload. That overload
 * walks WFAttribute trees (complex children, array entries and sibling lists) through
 * setAttributes, evaluate and evaluateAndSet, and repeats the work on parent attributes for
 * instrument variables. An exception during evaluation suspends the workitem with cause -15001
 * rather than propagating.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFAttribute;
import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.ArrayList;
import java.util.Iterator;

public class WFCmdSet extends WFCommand
{
    //operand1 is always the left operand. It is the field in which the
    //resulting value must be stored. operand2 and operand3 could be fields
    //or could be constants. if they are fields, their value is used for calculation
    //otherwise the constant value is used
    private WFOperand operand1 ;
    private WFOperand operand2 ;
    private WFOperand operand3 ;
    /**
     * Operator code read from the "Operator" tag, default 0; 0 means plain copy of operand2, and
     * any other value is handed unchanged to Utility.evaluateExpression.
     */
    private int operator ;
      /**
       * When this is "X" or "D" (either case), the calendar lookup uses the workitem's current
       * activity; any other value, null included, uses the target activity.
       */
      private String ruleType;
      /**
       * Holds the first character of the "RuleCalFlag" tag and stays 0 if the tag is missing or
       * empty; only an uppercase 'Y' makes execute pass the calendar id and process id.
       */
      private char ruleCalFlag = 0;
     
    /**
     * Only stores the registry info used for logging; the operands, operator and flags stay unset
     * until set() is called.
     */
    public WFCmdSet(PSRegInfo regInfo)
    {
        this.regInfo = regInfo;
    }

    /**
     * This functions calculates the expression value derived from the operand2,operad3
     * and operator. The result is set to operand1's value.
     *
     * @param workitem workitem on which to affect the setData process
     */
    public void  execute(WFWorkitem workitem,boolean useVarIdMap)
    {   
        // true hands off to the attribute-based overload; the rest of this method reads and writes
        // string values by operand name.
        if (useVarIdMap)
        {
            execute(workitem);
        }
        else{
   
        PSUtility.writeOut("WFCmdSet.execute(): going to execute for wi " + workitem.getProcessInstanceId(),regInfo) ;

        // If evaluation throws, result is still the empty string when the workitem is suspended,
        // and that empty string is what gets written to operand1 below.
        String result = "" ;

        if(operator != 0)
        {
            try
            {
                 Object[] calId_pid = new Object[2];
                 // The equals("") check only skips empty text; equalsIgnoreCase already rejects
                 // it, so "x" and "D" both select the current activity.
                 if(ruleType != null && !ruleType.equals("") &&  (ruleType.equalsIgnoreCase("X") || ruleType.equalsIgnoreCase("D")))
                 {
                     calId_pid = workitem.getProcess().getCalPid(workitem.getActivityId(),workitem);
                 }
                 else
                 {
                     calId_pid = workitem.getProcess().getCalPid(String.valueOf(workitem.getTargetActivityId()),workitem);
                 }
                // Both lookup entries must be non-null and the flag exactly 'Y'; otherwise the
                // six-argument evaluateExpression without calendar data is used.
                if(calId_pid != null && calId_pid[0] != null && calId_pid[1] != null && ruleCalFlag != 0 && ruleCalFlag == 'Y'){
                    // The lookup returns the calendar id as a String and the process id as an
                    // Integer; a non-numeric id or a different type throws here and is handled by
                    // the generic catch, which suspends the workitem.
                    int calId = Integer.parseInt((String)calId_pid[0]);
                    int pid = ((Integer)calId_pid[1]).intValue();
                    result = Utility.evaluateExpression(operand1.getWFTypeForName(workitem),
                operator, operand2.getStringValueForName(workitem), operand2.getWFTypeForName(workitem),
                operand3.getStringValueForName(workitem),operand3.getWFTypeForName(workitem), pid, calId);
                }
                else
                { 
                result = Utility.evaluateExpression(operand1.getWFTypeForName(workitem),
                operator, operand2.getStringValueForName(workitem), operand2.getWFTypeForName(workitem),
                operand3.getStringValueForName(workitem),operand3.getWFTypeForName(workitem)) ;
                }
            }
            catch(AppException appEx)
            {
                // An AppException carries an error code, so its message and the text for that code
                // are logged before the workitem is suspended with the same cause used by the
                // generic handler.
                PSUtility.writeOut("Suspending workitem...." + workitem.getProcessInstanceId(),regInfo) ;
                PSUtility.writeOut(appEx.getErrorMessage() + "; " + AppException.getMessage(appEx.getErrorCode()) + " workitem >> " + workitem.getProcessInstanceId(),regInfo) ;
                workitem.setSuspensionFlag("Y") ;
                workitem.setSuspensionCause(-15001);
            }
            catch(Exception excp)
            {
                PSUtility.writeErr(excp,regInfo) ;
                PSUtility.writeOut("Suspending workitem...." + workitem.getProcessInstanceId(),regInfo) ;
                workitem.setSuspensionFlag("Y") ;
                workitem.setSuspensionCause(-15001);
            }
        }
        else
        {
            //operator = 0 means no operation is to be done
            result = operand2.getStringValueForName(workitem) ;
        }

        //setting the result to wi
        workitem.setValueOf(operand1.getName(), result) ;        
        // For an instrument variable the same result is also written to the parent attribute of
        // that name.
        if(operand1.isInstrumentVariable())
        {
            workitem.setParentAttribute(operand1.getName(), result);
        }

        PSUtility.writeOut("WFCmdSet.execute(): set value of" + operand1.getName() + "= " + result
                + " SUCCESS for wi " + workitem.getProcessInstanceId(),regInfo) ;
        }
    }

    /**
     * Unlike the name-based path, this one reads and writes WFAttribute objects, so complex and
     * array variables are handled element by element.
     */
    public void  execute(WFWorkitem workitem)
    {
        PSUtility.writeOut("WFCmdSet.execute(): line 112..going to execute for wi " + workitem.getProcessInstanceId(),regInfo) ;

        String result = "" ;

        if(operator != 0)
        {
            try
            {
                 // The preset two-element array is replaced by whatever getCalPid returns, which
                 // may be null.
                 Object[] calId_pid = new Object[2];                 
                 //For rule type X or D the calendar is taken from the current activity,
                 //otherwise from the target activity
                 if(ruleType != null && !ruleType.equals("") &&  (ruleType.equalsIgnoreCase("X") || ruleType.equalsIgnoreCase("D")))
                 {
                     calId_pid = workitem.getProcess().getCalPid(workitem.getActivityId(),workitem);
                 }
                 else
                 {
                     calId_pid = workitem.getProcess().getCalPid(String.valueOf(workitem.getTargetActivityId()),workitem);
                 }
                if(calId_pid != null && calId_pid[0] != null && calId_pid[1] != null && ruleCalFlag != 0 && ruleCalFlag == 'Y')
                {
                    int calId = Integer.parseInt((String)calId_pid[0]);
                    int pid = ((Integer)calId_pid[1]).intValue();
                    // The operand's own attributes are computed first, then the parent copies for
                    // an instrument variable, both with the same calendar arguments.
                    evaluate(operand1, operand2, operand3, operator, pid, calId, workitem);

                    if(operand1.isInstrumentVariable())
                    {
                        evaluateParent(operand1, operand2, operand3, operator, pid, calId, workitem);
                    }
                }
                else
                {
                        // -1 for both pid and calId acts as the no-calendar signal; evaluate and
                        // evaluateAndSet test that both are -1 to choose the overload without
                        // calendar data.
                        evaluate(operand1, operand2, operand3, operator, -1, -1, workitem);                    

                        if(operand1.isInstrumentVariable())
                        {
                            evaluateParent(operand1, operand2, operand3, operator, -1, -1, workitem);
                        }
                }
            }
            catch(AppException appEx)
            {
                // The suspension cause matches the one in the name-based path, so both execute
                // overloads leave a failed workitem in the same state.
                PSUtility.writeErr("",appEx,regInfo) ;
                PSUtility.writeOut("Suspending workitem...." + workitem.getProcessInstanceId(),regInfo) ;
                PSUtility.writeOut(appEx.getErrorMessage() + "; " + AppException.getMessage(appEx.getErrorCode()) + " workitem >> " + workitem.getProcessInstanceId(),regInfo) ;
                workitem.setSuspensionFlag("Y") ;
                workitem.setSuspensionCause(-15001);
            }
            catch(Exception excp)
            {
                PSUtility.writeErr("",excp,regInfo) ;
                PSUtility.writeOut("Suspending workitem...." + workitem.getProcessInstanceId(),regInfo) ;
                workitem.setSuspensionFlag("Y") ;
                workitem.setSuspensionCause(-15001);
            }
        }
        else
        {
            //operator = 0 means no operation is to be done

            //check whether operand2 is a string or an attribute

            if(!operand2.isConstant())
            {
                // Field-to-field copy goes through setAttributes, so complex and array variables
                // are copied child by child and their sibling lists are replaced.
                setAttributes(operand1.getAttribute(workitem), operand2.getAttribute(workitem),workitem );

                // The parent copy runs only when both the parent attribute and the source
                // attribute exist; setAttributes would otherwise just log the null.
                if(operand1.isInstrumentVariable() && (operand1.getParentAttribute(workitem)!= null) && (operand2.getAttribute(workitem) != null))
                {
                    setAttributes(operand1.getParentAttribute(workitem), operand2.getAttribute(workitem),workitem );
                }

            }
            else{
                    // The write is skipped only when the old value and the constant are both null;
                    // unlike the field case above, no parent attribute is updated for a constant.
                    if((operand1.getAttribute(workitem).getValue() != null) || (operand2.getStringValue(workitem) != null))
                        operand1.getAttribute(workitem).setValue(operand2.getStringValue(workitem) ) ;
                    PSUtility.writeOut("WFCmdSet.execute(): line 182......"
                        + operand1.getName() + "........... " + operand1.isInstrumentVariable() , regInfo);
            }
        }

        // result is never assigned in this overload, so the logged value is empty; the computed
        // values live in the attributes themselves.
        PSUtility.writeOut("WFCmdSet.execute(): set value of" + operand1.getName() + "= " + result
                + " SUCCESS for wi " + workitem.getProcessInstanceId(),regInfo) ;
    }

    /**
     * If either source operand is a constant, both are reduced to strings (the constant's text or
     * the attribute's current value) and one expression is evaluated into operand1's attribute.
     * Only when both are fields does evaluateAndSet recurse through complex and array shapes. For
     * example, a field holding "5" with the constant "3" evaluates once on "5" and "3".
     */
    public void evaluate(WFOperand operand1, WFOperand operand2, WFOperand operand3, int operator, int pid, int calId, WFWorkitem workitem) throws AppException
   {
       String result = null;
       if(operand2.isConstant() || operand3.isConstant())
       {          
           String value2 = null;
           String value3 = null;
           if(operand2.isConstant())
               value2 = operand2.getStringValue(workitem);
           else
               value2 = operand2.getAttribute(workitem).getValue();

           if(operand3.isConstant())
               value3 = operand3.getStringValue(workitem);
           else
               value3 = operand3.getAttribute(workitem).getValue();

           // Both sentinels must be -1 to skip calendar data; a real pid paired with calId -1
           // would still take the calendar overload.
           if(pid == -1 && calId == -1)
           result = Utility.evaluateExpression(operand1.getAttribute(workitem).getWFType(), operator, value2, operand2.getWFType(workitem),
               value3, operand3.getWFType(workitem));
           else
           result = Utility.evaluateExpression(operand1.getAttribute(workitem).getWFType(), operator, value2, operand2.getWFType(workitem),
               value3, operand3.getWFType(workitem), pid, calId);

           // Same null rule as elsewhere: the target is left untouched only when its old value and
           // the result are both null.
           if((operand1.getAttribute(workitem).getValue() != null) || (result != null))
               operand1.getAttribute(workitem).setValue(result);
       }
       else
       {
           evaluateAndSet(operand1.getAttribute(workitem), operand2.getAttribute(workitem), operand3.getAttribute(workitem), operator, pid, calId);
       }   
   }

    /**
     * Mirrors evaluate on parent attributes, but the whole step is skipped silently if any of the
     * three operands has no parent attribute, constant operands included.
     */
    public void evaluateParent(WFOperand operand1, WFOperand operand2, WFOperand operand3, int operator, int pid, int calId, WFWorkitem workitem) throws AppException
   {
      
       if((operand1.getParentAttribute(workitem) != null) && (operand2.getParentAttribute(workitem) != null) && (operand3.getParentAttribute(workitem) != null))
       {
           // Constant operands read their own string value here, while field operands read the
           // parent attribute's value.
           if(operand2.isConstant() || operand3.isConstant())
           {
               String result = null;
               String value2 = null;
               String value3 = null;
               if(operand2.isConstant())
                   value2 = operand2.getStringValue(workitem);
               else
                   value2 = operand2.getParentAttribute(workitem).getValue();

               if(operand3.isConstant())
                   value3 = operand3.getStringValue(workitem);
               else
                   value3 = operand3.getParentAttribute(workitem).getValue();

               if(pid == -1 && calId == -1)
                 result = Utility.evaluateExpression(operand1.getParentAttribute(workitem).getWFType(), operator, value2, operand2.getWFType(workitem),
                    value3, operand3.getWFType(workitem));
               else
                 result = Utility.evaluateExpression(operand1.getParentAttribute(workitem).getWFType(), operator, value2, operand2.getWFType(workitem),
                    value3, operand3.getWFType(workitem), pid, calId);

                if((operand1.getParentAttribute(workitem).getValue() != null) || (result != null))
                   operand1.getParentAttribute(workitem).setValue(result);           
           }
           else
               evaluateAndSet(operand1.getParentAttribute(workitem), operand2.getParentAttribute(workitem), operand3.getParentAttribute(workitem), operator, pid, calId);
       }
   }
    
    /**
     * Copies attr2 into attr1 according to attr1's shape: plain values are copied, complex records
     * are matched field by field, and arrays also take attr2's sibling list. attr2's shape is not
     * checked, so the two are expected to share a layout.
     */
    public void setAttributes(WFAttribute attr1, WFAttribute attr2, WFWorkitem workitem)
    {
        if((attr1 != null) && (attr2 != null))
        {
            if(!attr1.isComplex() && !attr1.isArray())
            {
                if((attr1.getValue() != null) || (attr2.getValue() != null))
                attr1.setValue(attr2.getValue());
            }
            else if(attr1.isComplex())
            {
                if(!attr1.isArray())
                {
                    Iterator iter1 = attr1.getChildInfo().iterator();
                    Iterator iter2 = attr2.getChildInfo().iterator();
                    // Children are paired in iteration order and pairing stops at the shorter
                    // list, so extra children of either side keep their values.
                    while(iter1.hasNext() && iter2.hasNext())
                    {
                        String key1 = (String)iter1.next();
                        String key2 = (String)iter2.next();
                        // Each child key has the form variableId#varFieldId; for example "12#3"
                        // resolves to workitem.getAttribute(12, 3). A key without '#' makes
                        // substring throw.
                        int variableId1 = Integer.parseInt(key1.substring(0, key1.indexOf("#")));
                        int varFieldId1 = Integer.parseInt(key1.substring(key1.indexOf("#") + 1));
                        int variableId2 = Integer.parseInt(key2.substring(0, key2.indexOf("#")));
                        int varFieldId2 = Integer.parseInt(key2.substring(key2.indexOf("#") + 1));

                        setAttributes(workitem.getAttribute(variableId1, varFieldId1), workitem.getAttribute(variableId2, varFieldId2),workitem) ;
                    }
                }
                else if(attr1.isArray())
                {
                    Iterator iter1 = attr1.getChildMap().values().iterator();
                    Iterator iter2 = attr2.getChildMap().values().iterator();
                    while(iter1.hasNext() && iter2.hasNext())
                    setAttributes((WFAttribute)iter1.next(), (WFAttribute)iter2.next(),workitem);

                    // Array children are copied first, then the sibling list is rebuilt from
                    // attr2's.
                    ArrayList<WFAttribute> attr2Siblings = attr2.getSiblings();

                    // Clearing happens before the null check, so when attr2 has no sibling list
                    // attr1 ends up with none.
                    attr1.clearSiblings();
                    if(attr2Siblings != null)
                        attr1.setSiblings(attr2Siblings);
                }
            }

            else if(!attr1.isComplex() && attr1.isArray())
            {
                // A non-complex array copies its head value like a scalar, then its sibling
                // entries below.
                if((attr1.getValue() != null) || (attr2.getValue() != null))
                attr1.setValue(attr2.getValue());

                
               // attr1's siblings are replaced by attr2's list in the same clear-then-set order as
               // the complex array case.
               ArrayList<WFAttribute> attr2Siblings = attr2.getSiblings();

               attr1.clearSiblings();
                if(attr2Siblings != null)
                    attr1.setSiblings(attr2Siblings);
            }
        }
        else
        PSUtility.writeOut("WFCmdSet.setAttributes().. check attributes passed in are null",regInfo);       

    }

    /**
     * The direct evaluations read the operator field while recursive calls pass the operator
     * parameter along; the shown callers always pass the field's value, so the two match. Mixed
     * shapes, such as a scalar target with array sources, match no branch and change nothing
     * without logging.
     */
    public void evaluateAndSet(WFAttribute attrib1, WFAttribute attrib2, WFAttribute attrib3, int operator, int pId, int calId) throws AppException
    {
       if(attrib1 != null && attrib2 != null && attrib3 != null)
        {
           String result = null;
           if(!attrib1.isArray() && !attrib2.isArray() && !attrib3.isArray()
                && !attrib1.isComplex() && !attrib2.isComplex() && !attrib3.isComplex())
           {
                    // Scalar case: a single expression over the two source values, written with
                    // the usual both-null rule.
                    if(pId == -1 && calId == -1)
                    result = Utility.evaluateExpression(attrib1.getWFType(), this.operator, attrib2.getValue(), attrib2.getWFType(), attrib3.getValue(), attrib3.getWFType());
                    else
                    result = Utility.evaluateExpression(attrib1.getWFType(), this.operator, attrib2.getValue(), attrib2.getWFType(), attrib3.getValue(), attrib3.getWFType(), pId, calId);
                    
                    if((attrib1.getValue() != null) || result != null)
                                    attrib1.setValue(result);
           }

           else if(attrib1.isComplex() && attrib2.isComplex() && attrib3.isComplex())
           {
               // If all three are complex but only some are arrays, neither inner branch runs and
               // nothing is evaluated.
               if(!attrib1.isArray() && !attrib2.isArray() && !attrib3.isArray())
               {
                   Iterator iter1 = attrib1.getChildMap().values().iterator();
                   Iterator iter2 = attrib2.getChildMap().values().iterator();
                   Iterator iter3 = attrib3.getChildMap().values().iterator();

                   // Child maps are walked in step, and the shortest one ends the loop.
                   while(iter1.hasNext() && iter2.hasNext() && iter3.hasNext())
                        evaluateAndSet((WFAttribute)iter1.next(), (WFAttribute)iter2.next(),(WFAttribute)iter3.next(), operator, pId, calId);
               }
               else if(attrib1.isArray() && attrib2.isArray() && attrib3.isArray())
               {
                   Iterator iter1 = attrib1.getChildMap().values().iterator();
                   Iterator iter2 = attrib2.getChildMap().values().iterator();
                   Iterator iter3 = attrib3.getChildMap().values().iterator();

                   //equating the attr1 to attr2 only because attr2 will always set the right number of occurances
                   while(iter1.hasNext() && iter2.hasNext() && iter3.hasNext())
                        evaluateAndSet((WFAttribute)iter1.next(), (WFAttribute)iter2.next(),(WFAttribute)iter3.next(), operator, pId, calId) ;

                   ArrayList<WFAttribute> atList2 = attrib2.getSiblings();
                   ArrayList<WFAttribute> atList3 = attrib3.getSiblings();

                    // Siblings are evaluated only when both source lists exist and have equal
                    // size; for example 3 and 3 gives attrib1 three siblings each recomputed,
                    // while 2 and 3 only logs and leaves attrib1's siblings as they were.
                    if((atList2 != null) && (atList3 != null) && (atList2.size() == atList3.size()))
                    {
                        attrib1.clearSiblings();
                        attrib1.setSiblings(atList2);
                        // Indexing uses atList2's size and reads atList1 after setSiblings, so it
                        // relies on attrib1 now having as many siblings as attrib2.
                        ArrayList<WFAttribute> atList1 = attrib1.getSiblings() ;
                        for(int i = 0 ; i < atList2.size() ; i++)
                            evaluateAndSet(atList1.get(i), atList2.get(i), atList3.get(i), operator, pId, calId) ;
                    }
                    else if((atList2 != null) && (atList3 != null))
                    {
                        PSUtility.writeOut("WFCmdSet.evaluateAndSet() .. size of siblingslist is not same for attrib2 and attrib3",regInfo) ;                        
                    }
                    else{
                        PSUtility.writeOut("WFCmdSet.evaluateAndSet() .. no siblings !!!!!!",regInfo) ;                        
                    }
                }
            }
           else if(attrib1.isArray() && attrib2.isArray() && attrib3.isArray()
                   && !attrib1.isComplex() && !attrib2.isComplex() && !attrib3.isComplex())
               {
                    // Plain array case: the head value is computed like a scalar before the
                    // sibling entries.
                    if(pId == -1 && calId == -1)                     
                    result = Utility.evaluateExpression(attrib1.getWFType(), this.operator, attrib2.getValue(), attrib2.getWFType(), attrib3.getValue(), attrib3.getWFType());
                    else
                    result = Utility.evaluateExpression(attrib1.getWFType(), this.operator, attrib2.getValue(), attrib2.getWFType(), attrib3.getValue(), attrib3.getWFType(), pId, calId);
                    
                    if((attrib1.getValue() != null) || (result != null))
                                    attrib1.setValue(result);

                   ArrayList<WFAttribute> atList2 = attrib2.getSiblings();
                   ArrayList<WFAttribute> atList3 = attrib3.getSiblings();
                   // Same equal-size rule as the complex array case; with unequal or missing lists
                   // the head is updated but attrib1's siblings are left unchanged, and nothing is
                   // logged.
                   if((atList2 != null) && (atList3 != null) && (atList2.size() == atList3.size()))
                   {
                       attrib1.clearSiblings();
                       attrib1.setSiblings(atList2);
                       ArrayList<WFAttribute> atList1 = attrib1.getSiblings() ;
                       // Each sibling is computed directly here rather than by recursion, since
                       // plain array entries have no children.
                       for(int i = 0 ; i < atList2.size() ; i++)
                        {
                        if(pId == -1 && calId == -1)                   
                        result = Utility.evaluateExpression((atList1.get(i)).getWFType(), this.operator, atList2.get(i).getValue(), (atList2.get(i)).getWFType(), (atList3.get(i)).getValue(), (atList3.get(i)).getWFType());
                        else
                        result = Utility.evaluateExpression((atList1.get(i)).getWFType(), this.operator, atList2.get(i).getValue(), (atList2.get(i)).getWFType(), (atList3.get(i)).getValue(), (atList3.get(i)).getWFType(), pId, calId);                        
                        if((atList1.get(i).getValue() != null) || (result != null))
                                    atList1.get(i).setValue(result);
                       }
                   }
               }
        }       
        else
        PSUtility.writeOut("WFCmdSet.evaluateAndSet()... Attributes passed in are null", regInfo);       
    }
    /**
     * This functions sets the operator,operands for this setData command using
     * the xml from the engine
     *
     * @param xml xml from the engine
     */
    public void  set(String xml) throws XMLParseException
    {
        // Wraps the raw XML in a parser and reuses the parser overload.
        XMLParser parser = new XMLParser(xml);
        set(parser);
    }
     
    /**
     * Rebuilds all three operands on each call, but ruleCalFlag is only overwritten when the tag
     * has a value, so calling set again on the same object keeps an earlier flag.
     */
    public void  set(XMLParser parser) throws XMLParseException
    {
        String ruleCalFlagValue = null;

        operand1 = new WFOperand();
        operand1.setName(parser.getStringValueOf("Param1",0,Integer.MAX_VALUE,true,null));
        operand1.setType(parser.getStringValueOf("Type1",0,Integer.MAX_VALUE,true,null));
        // Missing id tags default to "0"; non-numeric text throws NumberFormatException, which is
        // not an XMLParseException.
        operand1.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableId_1",0,Integer.MAX_VALUE,false,"0")));
        operand1.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldId_1",0,Integer.MAX_VALUE,false,"0")));

        operand2 = new WFOperand();
        operand2.setName(parser.getStringValueOf("Param2",0,Integer.MAX_VALUE,true,null));
        operand2.setType(parser.getStringValueOf("Type2",0,Integer.MAX_VALUE,true,null));
        operand2.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableId_2",0,Integer.MAX_VALUE,false,"0")));
        operand2.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldId_2",0,Integer.MAX_VALUE,false,"0")));

        operand3 = new WFOperand();
        // operand3 is read with the flag false and a null default, so a copy command with no third
        // operand still builds one.
        operand3.setName(parser.getStringValueOf("Param3",0,Integer.MAX_VALUE,false,null));
        operand3.setType(parser.getStringValueOf("Type3",0,Integer.MAX_VALUE,false,null));
        operand3.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableId_3",0,Integer.MAX_VALUE,false,"0")));
        operand3.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldId_3",0,Integer.MAX_VALUE,false,"0")));

        // A missing Operator tag yields 0, which makes execute copy operand2 instead of
        // evaluating.
        operator = Integer.parseInt(parser.getStringValueOf("Operator",0,Integer.MAX_VALUE,false,"0"));
        ruleType = parser.getStringValueOf("RuleType",0,Integer.MAX_VALUE,false,null);
        
        PSUtility.writeOut("WFCmdSet.Set(): op1:" + operand1.getName() + " op2: " + operand2.getName()
                + " op3: " + operand3.getName() + " operator: " + operator,regInfo) ;
        
        // Only the first character is kept, so "Yes" enables calendar data while "y" does not,
        // because execute compares with 'Y' exactly.
        ruleCalFlagValue = parser.getStringValueOf("RuleCalFlag",0,Integer.MAX_VALUE,false,null);
        if(ruleCalFlagValue != null && ruleCalFlagValue.length() > 0)
        ruleCalFlag = ruleCalFlagValue.charAt(0);
    }

    /**
     * Returns the target operand, which stays null until set() has run.
     */
    public WFOperand getOperand()
    {
        return operand1;
    }
}
