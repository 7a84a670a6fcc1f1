package com.garlevel.omni.jts.ldap;

//Class for generating all XML requests

public class XMLResponse {

    XMLParse m_XMLParse=null;
    public XMLResponse()
    {
                m_XMLParse = new XMLParse(); 
    }
    
   
	//function to append one tag to an xml
    public String AppendOutputXml(String strXml,String strTag,String strAppendTag,String strValue,int nSibling)
    {
    
        int nTagPosition=0;
        String strAppendXml = new String();
        String strOutputXml = new String();
        
        nTagPosition=m_XMLParse.getTagPosition(strXml,strTag,nSibling);
        nTagPosition-=strTag.length()+1;
        strAppendXml="<"+strAppendTag+">"+strValue+"</"+strAppendTag+">";
        strOutputXml=strXml.substring(0,nTagPosition)+strAppendXml+strXml.substring(nTagPosition,strXml.length());
       
        return strOutputXml;
    }
    
    //Changes the value of specified xml
    public String changeValueInXml(String strXml,String strTag,String strNewValue,int nSibling)
    {
    	String strOutputXml = new String();
    	String strEndTag = new String();
    	int nStartPos = 0,nEndPos = 0;
    	String strStartTag = "<"+strTag+">";
    	strEndTag= "</"+strTag+">";
    	
    	nStartPos = m_XMLParse.getTagPosition(strXml,strStartTag,nSibling);
    	nEndPos = m_XMLParse.getTagPosition(strXml,strEndTag,nSibling);
    	nEndPos -= strEndTag.length();
        strOutputXml = strXml.substring(0,nStartPos)+ strNewValue+strXml.substring(nEndPos);
    	return strOutputXml;
    }
    
    //This function generates xml of a tag/value pair and appends it to the specified StringBuffer
    public void generateXML(StringBuffer szBuf,String strTag,String strValue)
    {
    	szBuf.append("<" + strTag + ">" + strValue + "</" + strTag + ">");
    }
    
    //this function generates input xml for NGODSAddUser operation in DIS
	public String getDISAddUserXml(String strUsername,String strPassword,String strDomain)
	{
		//Result string to be returned
		String strInputXml = new String();
		
		strInputXml ="<? Xml Version = 1.0 /><NGODSAddUser_Input>\n"+
		"<option>NGOAddUser</option>"+
		"<UserName>"+escapeXmlText(strUsername)+"</UserName>"+
		"<UserPassword>"+escapeXmlText(strPassword)+"</UserPassword>"+
		"<DomainName>"+strDomain+"</DomainName>"+
		"</NGODSAddUser_Input>";
		
		return strInputXml;
	}
	
	//escapes characters that are special in xml element text
	private static String escapeXmlText(String strValue)
	{
		if (strValue == null)
			return null;
		return strValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
    //this function generates input xml for NGOConectDS operation in DIS
	public String getConnectDISXml()
	{
		//Result string to be returned
		String strInputXml = new String();
		
		strInputXml = "<? Xml Version = 1.0 /><NGOConnectDS_Input>\n" +
		 "<option>NGOConnectDS</option>"+
		 "</NGOConnectDS_Input>";
		
		return strInputXml;
	}
    
	//this function generates input xml for NGODisConnectDS operation in DIS
	public String getDisConnectDISXml(String strConnectionID)	
	{
		//Result string to be returned
			String strInputXml = new String();

			strInputXml ="<? Xml Version = 1.0 /><NGODisConnectDS_Input>\n"+
			"<option>NGODisConnectDS</option>"+
			"<ConnectionID>"+strConnectionID+"</ConnectionID>"+
			"</NGODisConnectDS_Input>";

			return strInputXml;
	}

	//this function generates input xml for NGOGetUserPropert operation in JTS
	public String getJTSUserProperty(String strCabinet,String strUserDBId,String strUserIndex)	
	{
		//Result string to be returned
			String strInputXml = new String();

			strInputXml ="<?xml version=1.0?><NGOGetUserProperty_Input><Option>NGOGetUserProperty</Option>"+
							"<CabinetName>"+strCabinet+"</CabinetName>"+
							"<UserDBId>"+strUserDBId+"</UserDBId>"+
							"<UserIndex>"+strUserIndex+"</UserIndex>"+
						"</NGOGetUserProperty_Input>";
			
			return strInputXml;
	}

	//this function generates input xml for NGODeleteUser operation in DIS
	public String getDISDeleteUser(String strDomain,String strUsername)
	{
		//Result string to be returned
		String strInputXml = new String();
			
		strInputXml ="<?xml version=1.0?><NGODeleteUser_Input><Option>NGODeleteUser</Option>"+
							"<DomainName>"+strDomain+"</DomainName>"+
							"<UserName>"+strUsername+"</UserName>"+
						"</NGODeleteUser_Input>";
		
		return strInputXml;
	}
	
	
	//this function generates input xml for NGODeleteUser operation in JTS
	public String getJTSDeleteUser(String strCabinet,String strUserDBID,String strUserIndex)
	{
		//Result string to be returned
		String strInputXml = new String();
			
		strInputXml ="<?xml version=1.0?><NGODeleteUser_Input><Option>NGODeleteUser</Option>"+
							"<Hook>No</Hook><CabinetName>"+strCabinet+"</CabinetName>"+
							"<UserDBId>"+strUserDBID+"</UserDBId>"+
							"<UserIndex>"+strUserIndex+"</UserIndex>"+
							"<TransferSysDocuments>Y</TransferSysDocuments>"+
							"</NGODeleteUser_Input>";
		
		return strInputXml;
		
	}
	
	//this function generates input xml for NGOGetGroupProperty operation in JTS
	public String getJTSGroupProperty(String strCabinet,String strUserDBId,String strGroupIndex)	
	{
		//Result string to be returned
			String strInputXml = new String();

			strInputXml ="<?xml version=1.0?><NGOGetGroupProperty_Input><Option>NGOGetGroupProperty</Option>"+
							"<CabinetName>"+strCabinet+"</CabinetName>"+
							"<UserDBId>"+strUserDBId+"</UserDBId>"+
							"<GroupIndex>"+strGroupIndex+"</GroupIndex>"+
						"</NGOGetGroupProperty_Input>";
			
			return strInputXml;
	}

	//this function generates input xml for NGODeleteGroup operation in DIS
	public String getDISDeleteGroup(String strDomain,String strGroupname)
	{
		//Result string to be returned
		String strInputXml = new String();
			
		strInputXml ="<?xml version=1.0?><NGODeleteGroup_Input><Option>NGODeleteGroup</Option>"+
							"<DomainName>"+strDomain+"</DomainName>"+
							"<GroupName>"+strGroupname+"</GroupName>"+
						"</NGODeleteGroup_Input>";
		
		return strInputXml;
	}
	
	//this function generates input xml for NGODeleteGroup operation in JTS
	public String getJTSDeleteGroup(String strCabinetname,String strUserDBID,String strGroupIndex)
	{
		//Result string to be returned
		String strInputXml = new String();
			
		strInputXml ="<?xml version=1.0?><NGODeleteGroup_Input><Option>NGODeleteGroup</Option>"+
							"<Hook>No</Hook><CabinetName>"+strCabinetname+"</CabinetName>"+
							"<UserDBId>"+strUserDBID+"</UserDBId>"+
							"<GroupIndex>"+strGroupIndex+"</GroupIndex>"+
							"</NGODeleteGroup_Input>";
		
		return strInputXml;
	}
	
	//There are 2 getAddMemberToGroupXml() and getAddaMemberToGroupsXml()as their input file structure is same...
	//this function generates input xml for NGOAddMemberToGroup operation in DIS
	public String getAddMemberToGroupXml(StringBuffer szBuf,String strDomain,String strGroupname,int nNoOfUsers)
	{
		//Result string to be returned
		String strInputXml = new String();

		strInputXml ="<?xml version=1.0?><NGOAddMemberToGroup_Input><Option>NGOAddMemberToGroup</Option>"+
							"<DomainName>"+strDomain+"</DomainName>"+
							"<GroupName>"+strGroupname+"</GroupName>"+
							"<NoOfUsers>"+nNoOfUsers+"</NoOfUsers>"+
							szBuf.toString()+
						"</NGOAddMemberToGroup_Input>";
		
			return strInputXml;
	}
	
	//this function generates input xml for NGOAddaMemberToGroups operation in DIS
	public String getAddaMemberToGroupsXml(StringBuffer szBuf,String strDomain,String strUsername,int nNoOfGroups)
	{
		//Result string to be returned
		String strInputXml = new String();
				
		strInputXml ="<?xml version=1.0?><NGOAddaMemberToGroups_Input><Option>NGOAddaMemberToGroups</Option>"+
							"<DomainName>"+strDomain+"</DomainName>"+
							"<UserName>"+strUsername+"</UserName>"+
							"<NoOfGroups>"+nNoOfGroups+"</NoOfGroups>"+
							szBuf.toString()+
						"</NGOAddaMemberToGroups_Input>";
		
		return strInputXml;
	}
	
	
	//this function generates input xml for NGODeleteMemberFromGroup operation in DIS
	public String getDeleteMemberFromGroupXml(String strDomain,String strGroupname,String strUsername)
	{
		//Result string to be returned
		String strInputXml = new String();

		strInputXml ="<?xml version=1.0?><NGODeleteMemberFromGroup_Input><Option>NGODeleteMemberFromGroup</Option>"+
							"<DomainName>"+strDomain+"</DomainName>"+
							"<UserName>"+strUsername+"</UserName>"+
							"<GroupName>"+strGroupname+"</GroupName>"+
						"</NGODeleteMemberFromGroup_Input>";
		
		return strInputXml;
	}
	//this function generates input xml for NGODeleteMemberFromGroup operation in JTS
	public String getJTSDeleteMemberFromGroupXml(String strCabinetname,String strUserDBID,String strGroupIndex,String strUserIndex)
	{
		//Result string to be returned
		String strInputXml = new String();

		strInputXml ="<?xml version=1.0?><NGODeleteMemberFromGroup_Input><Option>NGODeleteMemberFromGroup</Option>"+
							"<Hook>No</Hook><CabinetName>"+strCabinetname+"</CabinetName>"+
							"<UserDBId>"+strUserDBID+"</UserDBId>"+
							"<GroupIndex>"+strGroupIndex+"</GroupIndex>"+
							"<UserIndex>"+strUserIndex+"</UserIndex>"+
						"</NGODeleteMemberFromGroup_Input>";
		
		return strInputXml;
	}

	//this function generates input xml for NGOGetUserListExt operation in JTS
	public String getGroupList(String strCabinetName,String strUserDBID,String strGroupIndex,String strExcludeGroupList,boolean bHook)
	{
		String strXMLInput = new String();
	
		strXMLInput =  "<?xml version=\"1.0\"?>"+
					  "<NGOGetUserListExt_Input>"+   
					  "<Option>NGOGetUserListExt</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strUserDBID+"</UserDBId>";
		
		if(!bHook)
			strXMLInput = strXMLInput + "<Hook>No</Hook>";

		strXMLInput =  strXMLInput + "<GroupIndex>"+strGroupIndex+"</GroupIndex>"+
								"<NoOfRecordsToFetch>500</NoOfRecordsToFetch>"+
								"<OrderBy>2</OrderBy>"+
								"<PreviousIndex>0</PreviousIndex>"+
								"<SortOrder>A</SortOrder>";
		
		if(strExcludeGroupList!=null)
			strXMLInput =  strXMLInput + "<ExcludeGroupList>"+strExcludeGroupList+"</ExcludeGroupList>";

		strXMLInput =  strXMLInput +"</NGOGetUserListExt_Input>";
	return strXMLInput;
	}

	
	//this function generates input xml for getting synchronisation option in DIS
	public String getSynchOptions()
	{
		//Result string to be returned
			String strXMLInput = new String();

			strXMLInput = "<?xml version=\"1.0\"?><NGOGetSynchOptions_Input>"+
			"<Option>NGOGetSynchOptions</Option>"+
			"</NGOGetSynchOptions_Input>";

			return strXMLInput;
	}
	//this function generates output xml for NGODSAuthenticateUser opeartion in DIS
	public String authenticateUser(int iStatus,String strDomainName,String strUserName,String strDomain,String strLDAPPort)
	{
	//Result string to be returned
		StringBuilder sbOutputXml = new StringBuilder();
		String strErrDescription = getErrorDescription(iStatus);
		
		Integer intObject = new Integer(iStatus);
		intObject.toString();
		
		sbOutputXml.append("<? Xml Version = 1.0/>");
		sbOutputXml.append("<NGODSAuthenticateUser_Output>");
		sbOutputXml.append("<Option>NGODSAuthenticateUser</Option>");
		sbOutputXml.append("<Status>" + iStatus + "</Status>");
		  
		sbOutputXml.append("<ErrorDescription>" + strErrDescription + "</ErrorDescription>");
		  
		if (iStatus == 0) {
			sbOutputXml.append("<DomainName>" + strDomainName + "</DomainName>");
		      
			sbOutputXml.append("<UserName>" + strUserName + "</UserName>");
		      
			sbOutputXml.append("<LDAPPort>" + strLDAPPort + "</LDAPPort>");
		}
		  
		sbOutputXml.append("</NGODSAuthenticateUser_Output>");
		  
		return sbOutputXml.toString();
		
	}
		public String getErrorDescription(int iStatus)
		{
				String strErr=null;
		
				switch (iStatus)
				{
				case 0:
					strErr="Success";
								break;
				case 101:
					strErr = "Not able to bind with the server";
								break;
				case 102:
					strErr = "Synchronization time out";
								break;
				case 103:
					strErr = "Not able to synchronize the cabinet ";
								break;
				case 201:
					strErr = "Invalid Connection ID";
								break;
				case 203:
					strErr = "Invalid Syntax";
								break;
				case 300:
					strErr = "Directory Server may be down , Please contact your system administrator";
					break;
				case 301:
				   strErr = "User account might be disabled,Please contact your system administrator";
						break;
				case 302:
				   strErr = "User account might be disabled.";
				   break;
				case 303:
					strErr = "Invalid User Name or Password";
					break;  
				case 304:
					strErr = "Invalid userName or Password";
					break;
				case 305:
					strErr = "Exception in creating dircontext.";
					break;  
				case 306:
					strErr = "naming exception in creating dircontext.";
					break;  
				case 307:
					strErr = "User Account expires.";
					break; 
				case 310:
					strErr = "Invalid Username or Password.";
					break;
				case 312: 
					strErr = "Invalid User or Distingished name";
					break;
				case 410: 
				case 411: 
					strErr = "Error in Database Operation, please contact your database administrator";
					break;
				case 412: 
					strErr = "Register Domain";
					break;
				case 420: 
					strErr = "Unable to login, Kerberose authentication failure, check Domain name and Directory Server settings.";
					break;
				case 502:
					strErr = "User could not be created in domain";
					break;
					
								
				default:break;
				}
				
				return strErr;
		}
	
	public NG_LDAPXmlList createList(String xmlString, String listStartTag, String elementTag) {
    int startPos = xmlString.indexOf("<" + listStartTag + ">");
    if (startPos == -1) {
      return new NG_LDAPXmlList("", elementTag, 0, 0);
    }
    startPos += 2 + listStartTag.length();
    int endPos = xmlString.indexOf("</" + listStartTag + ">", startPos);
    return new NG_LDAPXmlList(xmlString, elementTag, startPos, endPos);
  }
}
