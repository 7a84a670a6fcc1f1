/*
 * Holds one RegistrationInfo and hands it to a new WFXmlParseGen or WFParseOutXML on each call, so
 * callers can build web-service input XML from mapping and attribute data, or set-attribute XML
 * from a response, without creating those helpers themselves.
 */
package com.garlevel.omni.wf.ws;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.ws.data.attribute.WFAttribute;
import com.garlevel.omni.wf.ws.util.WFParseOutXML;
import com.garlevel.omni.wf.ws.util.WFXmlParseGen;

import java.util.LinkedHashMap;

public class WFParamBuilder {

	private RegistrationInfo regInfo = null;
		
	public WFParamBuilder(RegistrationInfo regInfo) {
		this.regInfo = regInfo;
	}
	
	
	public String createWSInputXML(String inputMappingXML,String fetchAttribXML,
					LinkedHashMap<String,WFAttribute> attribMap) {
		WFXmlParseGen objXMLParseGen = new WFXmlParseGen(this.regInfo);
		return objXMLParseGen.generateWSInputXML(inputMappingXML,fetchAttribXML,attribMap);
	}
	
	public String createSetAttributeXML(String outputMappingXML,String responseXML) {
		WFParseOutXML objParseOutXML = new WFParseOutXML(this.regInfo);
		return objParseOutXML.generateSetAttributeXML(outputMappingXML,responseXML);
	}
	
}
