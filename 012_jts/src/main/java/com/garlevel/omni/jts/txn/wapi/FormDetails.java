/*
 * Holds one form's interface id, interface type, attribute and form name, with equality and
 * hashing based on the interface id alone.
 */
package com.garlevel.omni.jts.txn.wapi;

class FormDetails
{
    public int interfaceId;
    public String interfaceType;
    public String Attribute;
    public String formName;
    
    public FormDetails(int interfaceId, String interfaceType, String Attribute, String formName)
    {
        this.interfaceId = interfaceId;
        this.interfaceType = interfaceType;
        this.Attribute = Attribute;
        this.formName = formName;                
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof FormDetails)
        {
            FormDetails fd = (FormDetails) obj;
            return fd.interfaceId == interfaceId;
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // The hash is 2 * 2 + interfaceId, so id 7 gives 11. Equal ids always give equal hashes,
        // which keeps it consistent with equals.
        int hash = 2;
        hash = 2 * hash + interfaceId;
        return hash;
    }
}
