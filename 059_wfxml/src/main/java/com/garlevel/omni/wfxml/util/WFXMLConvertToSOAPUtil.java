/*
 * Builds SOAP response envelopes as strings by walking the DOM of the incoming SOAP request and
 * echoing its element names, with the request element renamed from its Rq form to its Rs form.
 * Each public builder follows the same order: parse the request, open the root element with its
 * attributes, append the Header rebuilt by getHeaderTagData, open the Body and response element,
 * fill in content, then close everything from recorded prefixes. The content comes from method
 * arguments, from a second XML string (the omniFlow… parameters) or from an error list whose
 * entries 0 to 2 are a main code, a subject and a description. getHeaderTagData also returns the
 * sender and receiver keys, which builders reuse as Key, InstanceKey or factory text. getPrefix,
 * getContextData and getStateNodeValue work in the other direction and pull ContextData pairs or
 * State text out of a request.
 */
package com.garlevel.omni.wfxml.util;

import com.garlevel.omni.wfxml.app.WFXMLInterface;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields, so every method works only on its arguments and on the DOM trees it parses
 * itself.
 */
public class WFXMLConvertToSOAPUtil {

	/**
	 * Answers a CreateInstance request. The reply keeps every attribute of the request root and
	 * reuses the rebuilt header. Only the body child whose name contains CreateInstanceRq is
	 * renamed to its Rs form, and one InstanceKey built from the receiver key and
	 * processInstanceIdcreate is added. Any parse or DOM failure is printed and rethrown, so
	 * callers get the exception rather than a partial string.
	 */
	public static String getCreateInstanceSOAP(String soapRequest,
			String processInstanceIdcreate) throws Exception {
		String prefixEnvelope = "";
		String prefixBody = "";
		String prefixGetPropRes = "";
		ArrayList arList = new ArrayList();
		StringBuffer tempXml = new StringBuffer();
		String receiverKeyValue = "";
		int i = 0;
		try {
			// The request is parsed into a fresh DOM. mainNode is its root element, normally the
			// prefixed Envelope, and its prefix is reused for the closing tag at the very end.
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			NodeList list = mainNode.getChildNodes();
			tempXml.append("<?xml version=\"1.0\"?>");
			tempXml.append("\n<" + mainNode.getNodeName());
			prefixEnvelope = mainNode.getPrefix();
			NamedNodeMap envelopeAttributes = mainNode.getAttributes();
			// Unlike most builders in this class, this one copies all root attributes in DOM
			// order, so any xmlns declarations on the request root reappear on the response root.
			for (i = 0; i < envelopeAttributes.getLength(); i++) {
				tempXml.append(" " + envelopeAttributes.item(i).getNodeName()
						+ "=");
				tempXml.append("\"" + envelopeAttributes.item(i).getNodeValue()
						+ "\"");
			}
			tempXml.append(">");
			// getHeaderTagData must run before the Body loop, because its entry 2 is the rebuilt
			// Header block and has to sit between the Envelope start tag and the Body. Entry 1 is
			// the raw ReceiverKey text, which is escaped here once before it is embedded.
			arList = getHeaderTagData(mainNode);
			receiverKeyValue = escapeXml((String) arList.get(1));
			tempXml.append((String) arList.get(2));
			// Only root children whose node name contains Body are used, so the Header and the
			// whitespace text nodes (named #text) are passed over. The Body prefix is kept for the
			// hand-written closing tag.
			for (i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					NodeList bodyChildList = list.item(i).getChildNodes();
					// Prefix of the first element inside the Body. It is used for InstanceKey and
					// for the closing CreateInstanceRs tag, and it is null if the Body holds no
					// element.
					prefixGetPropRes = getFirstElementPrefix(bodyChildList);
					for (int bodyChildNo = 0; bodyChildNo < bodyChildList
							.getLength(); bodyChildNo++) {
						// This is a substring match, so a prefixed name such as
						// wf:CreateInstanceRq qualifies. replace turns every Rq in the name into
						// Rs, which gives wf:CreateInstanceRs.
						if (bodyChildList.item(bodyChildNo).getNodeName()
								.contains("CreateInstanceRq")) {
							tempXml
									.append("\n<"
											+ bodyChildList.item(bodyChildNo)
													.getNodeName().replace(
															"Rq", "Rs") + " ");
							NamedNodeMap bodyAttributes = bodyChildList.item(
									bodyChildNo).getAttributes();
							// Each request attribute is copied onto the response element as name =
							// "value", with the value written as the DOM holds it.
							for (int bodyAttributesNo = 0; bodyAttributesNo < bodyAttributes
									.getLength(); bodyAttributesNo++) {
								tempXml.append(bodyAttributes.item(
										bodyAttributesNo).getNodeName()
										+ " = ");
								tempXml.append("\""
										+ bodyAttributes
												.item(bodyAttributesNo)
												.getNodeValue() + "\"");
							}
							tempXml.append(">");
						}
					}

				}
			}
			// Worked example: receiver key k9 and processInstanceIdcreate 42 give
			// <wf:InstanceKey>k9 id=42</wf:InstanceKey>, where wf is the first body element's
			// prefix. The instance id is written exactly as passed.
			tempXml.append("\n<" + prefixGetPropRes + ":InstanceKey>"
					+ receiverKeyValue + " id=" + processInstanceIdcreate + "</"
					+ prefixGetPropRes + ":InstanceKey>");
			// The closing tags are rebuilt from recorded prefixes plus fixed local names. The
			// request's Envelope, Body and first body element are therefore expected to carry
			// namespace prefixes, so that these tags match the ones opened above.
			tempXml.append("\n</" + prefixGetPropRes + ":CreateInstanceRs>");
			tempXml.append("\n</" + prefixBody + ":Body>");
			tempXml.append("\n</" + prefixEnvelope + ":Envelope>");
		} catch (Exception e) {
			// Printed and then rethrown, so the caller sees the original exception.
			e.printStackTrace();
			throw e;
		}
		String soapResponse = new String(tempXml);
		return soapResponse;
	}

	/**
	 * Answers a ListFactories request with one wf:Factory per non-text child of the ProcessList
	 * node in omniFlowOutputXML. Each factory value is the trimmed receiver key followed by that
	 * child's ID text. Only the first root attribute is copied. Failures are printed and
	 * swallowed, so on any exception the caller receives an empty string instead.
	 */
	public static String getFactoriesSOAP(String omniFlowOutputXML,
			String soapRequest) throws Exception {
		String soapresponse = "";
		String nodeValue = "";
		int processListChildNo = 0;
		ArrayList arList = new ArrayList();
		String receiverKeyValue = new String();
		StringBuffer tempXml = new StringBuffer();
		String prefixBody = "";
		int i = 0;
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			arList = getHeaderTagData(mainNode);
			NodeList list = mainNode.getChildNodes();
			NamedNodeMap elementAttributes = mainNode.getAttributes();
			String prefixelement = mainNode.getPrefix();
			// Only attribute item(0) of the root is echoed. A root with no attributes makes
			// item(0) null, and the resulting exception ends in the empty result.
			tempXml.append("<?xml version=\"1.0\"?>\n<");
			tempXml.append(mainNode.getNodeName() + "  ");
			tempXml.append(elementAttributes.item(0).getNodeName() + " = ");
			tempXml.append("\"" + elementAttributes.item(0).getNodeValue()
					+ "\">");
			receiverKeyValue = (String) arList.get(1);// receiverKey sent
			// Keeps the text from the first 'h' through the first '='. Example: receiver key
			// xhost?id=12 has 'h' at index 1 and '=' at index 8, so substring(1, 9) yields
			// host?id=. A key with no 'h' makes indexOf return -1, substring throws and the method
			// returns an empty string.
			receiverKeyValue = receiverKeyValue.substring(receiverKeyValue
					.indexOf('h'), receiverKeyValue.indexOf("=") + 1);
			WFXMLInterface.WriteToLog("the receiver Key is: " + receiverKeyValue);
			tempXml.append((String) arList.get(2));
			// The Body and Envelope are closed inside this branch. A request without a child whose
			// name contains Body therefore yields a response that stops after the header.
			for (i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					// The ListFactoriesRs element and its wf namespace are fixed strings here;
					// they are not taken from the request body.
					tempXml
							.append("\n<wf:ListFactoriesRs xmlns:wf=\"http://wfmc.org/wfxml/2.0\">");
					// The second input is parsed only once a Body has been found. From here on,
					// document and mainNode refer to that output, not to the request.
					document = WFXMLConvertToXMLUtil.createDocument(omniFlowOutputXML);
					mainNode = document.getDocumentElement();
					Node processListNode = WFXMLConvertToXMLUtil.getChildNodeByName(mainNode,
							"ProcessList");
					NodeList processListChild = processListNode.getChildNodes();
					// Every ProcessList child whose name does not contain text counts as one
					// process entry. Its ID child's first child value is appended after the
					// escaped key prefix. Example: prefix host?id= and ID 7 give
					// <wf:Factory>host?id=7</wf:Factory>.
					for (processListChildNo = 0; processListChildNo < processListChild
							.getLength(); processListChildNo++) {
						if (!processListChild.item(processListChildNo)
								.getNodeName().contains("text")) {
							Node processChildID = WFXMLConvertToXMLUtil.getChildNodeByName(
									processListChild.item(processListChildNo),
									"ID");
							tempXml.append("\n<wf:Factory>");
							nodeValue = processChildID.getFirstChild().getNodeValue();
							tempXml.append(escapeXml(receiverKeyValue) + nodeValue);
							tempXml.append("</wf:Factory>");
						}

					}
					// This closes the list that the fixed start tag above opened; the tags after
					// it are built from the prefixes of the request's Body and root.
					tempXml.append("\n</wf:ListFactoriesRs>");
					tempXml.append("\n</" + prefixBody + ":Body>");
					tempXml.append("\n</" + prefixelement + ":Envelope>");

				}
			}
			// Set only when the whole build succeeds, so a failure leaves the initial empty
			// string.
			soapresponse = new String(tempXml);

		} catch (Exception ex) {
			// The exception is swallowed here. soapresponse keeps its initial empty string, and
			// that is what the caller gets on any failure.
			ex.printStackTrace();
		}
		return soapresponse;
	}

	/**
	 * Error form of the factory list. Instead of process IDs, it writes one Factory carrying the
	 * status from errorList.get(0). Unless errorList.get(1) is a single space, it writes a second
	 * Factory carrying the error text. errorList therefore needs at least two entries. Header
	 * handling and key trimming match getFactoriesSOAP, and failures likewise end in an empty
	 * string.
	 */
	public static String getFactoriesErrSOAP(ArrayList errorList,
			String soapRequest) throws Exception {
		String soapresponse = "";
		ArrayList arList = new ArrayList();
		String receiverKeyValue = new String();
		StringBuffer tempXml = new StringBuffer();
		String prefixBody = null;
		int i = 0;
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			arList = getHeaderTagData(mainNode);
			NodeList list = mainNode.getChildNodes();
			NamedNodeMap elementAttributes = mainNode.getAttributes();
			String prefixelement = mainNode.getPrefix();
			tempXml.append("<?xml version=\"1.0\"?>\n<");
			tempXml.append(mainNode.getNodeName() + "  ");
			// Only the first root attribute is copied here, the same as in getFactoriesSOAP.
			tempXml.append(elementAttributes.item(0).getNodeName() + " = ");
			tempXml.append("\"" + elementAttributes.item(0).getNodeValue()
					+ "\">");
			// Same trimming as in getFactoriesSOAP: the key xhost?id=12 becomes host?id=.
			receiverKeyValue = (String) arList.get(1);// receiverKey sent
			// from Client
			receiverKeyValue = receiverKeyValue.substring(receiverKeyValue
					.indexOf('h'), receiverKeyValue.indexOf("=") + 1);
			WFXMLInterface.WriteToLog("the receiver Key is: " + receiverKeyValue);
			tempXml.append((String) arList.get(2));// getHeaderTagData method
													// returns 0th location for
													// senderKey(Not required
													// for DRF),1st for
													// recieverKey and
													// 2-for(TEMPXML which
													// contains Header+Response
													// tag OUT)
			for (i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					tempXml
							.append("\n<wf:ListFactoriesRs xmlns:wf=\"http://wfmc.org/wfxml/2.0\">");
					tempXml.append("\n<wf:Factory>");
					// Cuts the trimmed key just before its last id=, so host?id= becomes host?
					// (lastIndexOf gives 5). If id= is absent, lastIndexOf returns -1, substring
					// throws and the whole result is empty.
					String receiverKeySubStr = escapeXml(receiverKeyValue.substring(0,
							receiverKeyValue.lastIndexOf("id=")));
					// temporary starts with the escaped prefix, so the first Factory reads
					// host?Status= followed by the code. The buffer is then cleared and refilled,
					// so the second Factory reads host?Error= followed by the text instead of
					// stacking onto the first.
					StringBuffer temporary = new StringBuffer(receiverKeySubStr);
					tempXml.append(temporary.append("Status=").toString()
							+ errorList.get(0).toString());
					tempXml.append("</wf:Factory>");
					// A single space in slot 1 means there is no error text. Any other value,
					// including an empty string, adds the Error factory.
					if (!errorList.get(1).toString().equalsIgnoreCase(" ")) {
						tempXml.append("\n<wf:Factory>");
						temporary.delete(0, temporary.length());
						temporary.append(receiverKeySubStr);
						tempXml.append(temporary.append("Error=").toString()
								+ errorList.get(1).toString());
						tempXml.append("</wf:Factory>");
					}
					tempXml.append("\n</wf:ListFactoriesRs>");
					tempXml.append("\n</" + prefixBody + ":Body>");
					tempXml.append("\n</" + prefixelement + ":Envelope>");
				}
			}

			soapresponse = new String(tempXml);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return soapresponse;
	}

	/**
	 * Answers GetProperties. It echoes the header and the request element, then writes Key, Name,
	 * Subject and Description from the arguments and a fixed ContextDataSchema holding the
	 * instance id and session id. It ends with a ResultDataSchema whose xsd sequence lists each
	 * element child of the Attributes node in omniFlowXMLResponse. Each entry gets a type derived
	 * from its numeric type attribute and has escaped text. Failures are printed and rethrown.
	 */
	public static String getpropertiesSOAP(String soapRequest,
			String omniFlowXMLResponse, String processInstanceId, int sessionId,
			int processDefId, int workitemId, String engineName) throws Exception {
		String soapResponse = "";
		int j = 0;
		WFXMLInterface.WriteToLog("The OmniFlow Response for (getProperties) is: "
				+ omniFlowXMLResponse);
		StringBuffer tempXml = new StringBuffer();
		String ntab = "\n\t\t\t\t\t";
		String prefixelement = "";
		String prefixBody = "";
		String prefixGetPropRes = "";
		String receiverKeyValue = "";
		String nodeValue = "";
		ArrayList arList = new ArrayList();
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			NodeList list = mainNode.getChildNodes();
			NamedNodeMap elementAttributes = mainNode.getAttributes();
			prefixelement = mainNode.getPrefix();
			tempXml.append("<?xml version=\"1.0\"?>\n<");
			tempXml.append(mainNode.getNodeName() + "  ");
			// Only the first root attribute is echoed. A root with no attributes throws here, and
			// the exception is rethrown to the caller.
			tempXml.append(elementAttributes.item(0).getNodeName() + " = ");
			tempXml.append("\"" + elementAttributes.item(0).getNodeValue()
					+ "\">");
			arList = getHeaderTagData(mainNode);
			// The receiver key is escaped once and then serves as the Key value.
			receiverKeyValue = escapeXml((String) arList.get(1));// receiverKey sent
			// from Client
			tempXml.append((String) arList.get(2)); // getHeaderTagData method
													// returns 0th location for
													// senderKey(Not required
													// for properties),1st for
													// recieverKey and
													// 2-for(TEMPXML which
													// contains Header+Response
													// tag OUT)
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					NodeList bodyChildList = list.item(i).getChildNodes();
					prefixGetPropRes = getFirstElementPrefix(bodyChildList);
					for (int bodyChildNo = 0; bodyChildNo < bodyChildList
							.getLength(); bodyChildNo++) {
						// Every body child whose name does not contain text is reopened with Rq
						// replaced by Rs. A request that carries just GetPropertiesRq yields a
						// single GetPropertiesRs start tag.
						if (!bodyChildList.item(bodyChildNo).getNodeName()
								.contains("text")) {
							tempXml
									.append("\n<"
											+ bodyChildList.item(bodyChildNo)
													.getNodeName().replace("Rq",
															"Rs") + "  ");
							NamedNodeMap bodyAttributes = bodyChildList.item(
									bodyChildNo).getAttributes();
							for (int bodyAttributesNo = 0; bodyAttributesNo < bodyAttributes
									.getLength(); bodyAttributesNo++) {
								tempXml.append(bodyAttributes.item(
										bodyAttributesNo).getNodeName()
										+ " = ");
								tempXml.append("\""
										+ bodyAttributes
												.item(bodyAttributesNo)
												.getNodeValue() + "\"");
							}
							tempXml.append(">");
						}
					}

					// Name and Subject both repeat processInstanceId. The Description combines it
					// with workitemId and engineName.
					tempXml.append("\n<" + prefixGetPropRes + ":Key>"
							+ receiverKeyValue + "</" + prefixGetPropRes + ":Key>");
					tempXml.append("\n<" + prefixGetPropRes + ":Name>"
							+ processInstanceId + "</" + prefixGetPropRes + ":Name>");
					tempXml.append("\n<" + prefixGetPropRes + ":Subject>"
							+ processInstanceId + "</" + prefixGetPropRes + ":Subject>");
					tempXml.append("\n<" + prefixGetPropRes + ":Description>"
							+ "The Properties of : " + processInstanceId
							+ ", workitemId : " + workitemId + " on cabinet :"
							+ engineName + "</" + prefixGetPropRes + ":Description>");
					tempXml
							.append("\n<"
									+ prefixGetPropRes
									+ ":ContextDataSchema>\n<xsd:schema xmlns:xsd = \"http://www.w3.org/2001/XMLSchema\">\n<xsd:sequence>");
					tempXml
							.append("\n<xsd:element name=\"ProcessInstanceId\" type=\"xsd:string\">"
									+ processInstanceId + "</xsd:element>");
					tempXml
							.append("\n<xsd:element name=\"SessionId\" type=\"xsd:integer\">"
									+ sessionId
									+ "</xsd:element>\n</xsd:sequence>\n</xsd:schema>\n</"
									+ prefixGetPropRes + ":ContextDataSchema>");
					// ResultDataSchema is opened here but filled and closed only after the loop,
					// once the second document has been read. The closing tags after the loop pair
					// with the Body, response element and ResultDataSchema opened in this branch.
					tempXml.append("\n<" + prefixGetPropRes + ":ResultDataSchema>");
				}
			}
			// Second input. The element name of the node found as Attributes becomes the name of
			// the outer xsd:element.
			Document documentOF = WFXMLConvertToXMLUtil
					.createDocument(omniFlowXMLResponse);
			Node mainNodeOF = documentOF.getDocumentElement();
			Node attributes = WFXMLConvertToXMLUtil.getChildNodeByName(mainNodeOF,
					"Attributes");
			NodeList listOF = attributes.getChildNodes();

			tempXml
					.append("\n<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n\t\t\t\t\t<xsd:element name = \""
							+ attributes.getNodeName()
							+ "\">"
							+ ntab
							+ "\t<xsd:complexType>" + ntab + "\t\t<xsd:sequence>");
			// Whitespace text and any other non-element children are skipped, so only element
			// children become xsd:element entries.
			for (int i = 0; i < listOF.getLength(); i++) {
				Node node = listOF.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				tempXml.append(ntab + "\t\t\t<xsd:element  ");
				tempXml.append("name = ");
				tempXml.append("\"" + node.getNodeName() + "\" ");
				NamedNodeMap nnMap = node.getAttributes();

				// Only an attribute named type, in any case, sets the xsd type. Its value is
				// parsed as a decimal int, and a non-numeric value throws NumberFormatException,
				// which this method rethrows.
				for (j = 0; j < nnMap.getLength(); j++) {
					if (nnMap.item(j).getNodeName().equalsIgnoreCase("type")) {
						int number = Integer.parseInt(nnMap.item(j).getNodeValue());
						// The digit count chooses the rule. With three digits the last digit
						// decides: 103 % 10 = 3 gives xsd:int, and endings 4, 6 and 8 give long,
						// float and date; any other last digit adds no type attribute. With four
						// digits the last two decide: 1010 % 100 = 10 gives xsd:string and 1011
						// gives xsd:text. Any other length, such as 12345, gives xsd:string.
						if (String.valueOf(number).length() == 3) {
							int lastdigit = number % 10;
							if (lastdigit == 3)
								tempXml.append("type=\"xsd:int\"");
							if (lastdigit == 4)
								tempXml.append("type=\"xsd:long\"");
							if (lastdigit == 6)
								tempXml.append("type=\"xsd:float\"");
							if (lastdigit == 8)
								tempXml.append("type=\"xsd:date\"");
						} else if (String.valueOf(number).length() == 4) {
							int lastdigit = number % 100;
							if (lastdigit == 10)
								tempXml.append("type=\"xsd:string\"");
							if (lastdigit == 11)
								tempXml.append("type=\"xsd:text\"");
						} else
							tempXml.append("type=\"xsd:string\"");
					}
				}
				tempXml.append(">");
				// An attribute element with no child is written with empty content. Otherwise the
				// value of its first child is escaped and written between the tags.
				if (node.getFirstChild() != null) {
					nodeValue = node.getFirstChild().getNodeValue();
					tempXml.append(escapeXml(nodeValue));
				} else
					tempXml.append("");
				tempXml.append("</xsd:element>");
			}
			tempXml.append(ntab + "\t\t</xsd:sequence>" + ntab
					+ "\t</xsd:complexType>" + ntab
					+ "</xsd:element>\n\t\t\t\t</xsd:schema>");
			// These closing tags pair with the ResultDataSchema and response element opened inside
			// the Body branch. Expiration is left empty in this response.
			tempXml.append("\n</" + prefixGetPropRes + ":ResultDataSchema>");
			tempXml.append("\n<" + prefixGetPropRes + ":Expiration>" + ""
					+ "</" + prefixGetPropRes + ":Expiration>");
			tempXml.append("\n</" + prefixGetPropRes + ":GetPropertiesRs>");
			tempXml.append("\n</" + prefixBody + ":Body>");
			tempXml.append("\n</" + prefixelement + ":Envelope>");

			soapResponse = new String(tempXml);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return soapResponse;
	}

	/**
	 * Error form of GetProperties. The envelope, header, Key, Name, Subject and ContextDataSchema
	 * are the same as in getpropertiesSOAP, but the Description names processDefId. The
	 * ResultDataSchema describes an Attributes element whose entries come from errorList as
	 * MainCode, Subject and Description. errorList needs at least three entries. Failures are
	 * printed and rethrown.
	 */
	public static String getpropertiesErrSOAP(String soapRequest,
			ArrayList errorList, String processInstanceId, int sessionId,
			int processDefId, int workitemId, String engineName) throws Exception {
		String soapResponse = "";
		int i = 0;
		StringBuffer tempXml = new StringBuffer();
		String ntab = "\n\t\t\t\t\t";
		String prefixelement = "";
		String prefixBody = "";
		String prefixGetPropRes = "";
		String receiverKeyValue = "";
		ArrayList arList = new ArrayList();
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			NodeList list = mainNode.getChildNodes();
			NamedNodeMap elementAttributes = mainNode.getAttributes();
			prefixelement = mainNode.getPrefix();
			// Reads errorList entries 0 to 2 before any output is built. A shorter list throws
			// IndexOutOfBoundsException, which the catch rethrows.
			WFXMLInterface.WriteToLog("The errorList :" + errorList.get(0).toString()
					+ errorList.get(1).toString() + errorList.get(2).toString());
			tempXml.append("<?xml version=\"1.0\"?>\n<");
			tempXml.append(mainNode.getNodeName() + "  ");
			tempXml.append(elementAttributes.item(0).getNodeName() + " = ");
			tempXml.append("\"" + elementAttributes.item(0).getNodeValue()
					+ "\">");
			arList = getHeaderTagData(mainNode);
			receiverKeyValue = escapeXml((String) arList.get(1));// receiverKey sent
			// from Client
			tempXml.append((String) arList.get(2)); // getHeaderTagData method
													// returns 0th location for
													// senderKey(Not required
													// for properties),1st for
													// recieverKey and
													// 2-for(Header+Response tag)
			for (i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					NodeList bodyChildList = list.item(i).getChildNodes();
					prefixGetPropRes = getFirstElementPrefix(bodyChildList);
					for (int bodyChildNo = 0; bodyChildNo < bodyChildList
							.getLength(); bodyChildNo++) {
						if (!bodyChildList.item(bodyChildNo).getNodeName()
								.contains("text")) {
							tempXml
									.append("\n<"
											+ bodyChildList.item(bodyChildNo)
													.getNodeName().replace("Rq",
															"Rs") + "  ");
							NamedNodeMap bodyAttributes = bodyChildList.item(
									bodyChildNo).getAttributes();
							for (int bodyAttributesNo = 0; bodyAttributesNo < bodyAttributes
									.getLength(); bodyAttributesNo++) {
								tempXml.append(bodyAttributes.item(
										bodyAttributesNo).getNodeName()
										+ " = ");
								tempXml.append("\""
										+ bodyAttributes
												.item(bodyAttributesNo)
												.getNodeValue() + "\"");
							}
							tempXml.append(">");
						}
					}

					tempXml.append("\n<" + prefixGetPropRes + ":Key>"
							+ receiverKeyValue + "</" + prefixGetPropRes + ":Key>");
					tempXml.append("\n<" + prefixGetPropRes + ":Name>"
							+ processInstanceId + "</" + prefixGetPropRes + ":Name>");
					tempXml.append("\n<" + prefixGetPropRes + ":Subject>"
							+ processInstanceId + "</" + prefixGetPropRes + ":Subject>");
					tempXml.append("\n<" + prefixGetPropRes + ":Description>"
							+ "This is the ProcessInstanceId having processDefinition : "
							+ processDefId + ", workitemId : " + workitemId
							+ " on cabinet :" + engineName + "</" + prefixGetPropRes + ":Description>");
					tempXml
							.append("\n<"
									+ prefixGetPropRes
									+ ":ContextDataSchema>\n<xsd:schema xmlns:xsd = \"http://www.w3.org/2001/XMLSchema\">\n<xsd:sequence>");
					tempXml
							.append("\n<xsd:element name=\"ProcessInstanceId\" type=\"xsd:string\">"
									+ processInstanceId + "</xsd:element>");
					tempXml
							.append("\n<xsd:element name=\"SessionId\" type=\"xsd:integer\">"
									+ sessionId
									+ "</xsd:element>"
									+ "\n</xsd:sequence>\n</xsd:schema>\n</"
									+ prefixGetPropRes + ":ContextDataSchema>");
					tempXml.append("\n<" + prefixGetPropRes + ":ResultDataSchema>");
				}
			}
			// The outer element name is the literal Attributes, because no output document is read
			// on this path.
			tempXml
					.append("\n<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n\t\t\t\t\t<xsd:element name = \"Attributes\">"
							+ ntab + "\t<xsd:complexType>" + ntab
							+ "\t\t<xsd:sequence>");
			// error list entries: MainCode, Subject, Description

			tempXml.append(ntab + "\t\t\t<xsd:element  ");
			tempXml.append("name = ");
			tempXml.append("\"MainCode\"");
			tempXml.append(">");
			// MainCode is always written. Subject and Description are left out only when their
			// entry is exactly a single space, and the values go in as their toString text without
			// escaping.
			tempXml.append(errorList.get(0).toString() + "</xsd:element>");
			if (!errorList.get(1).toString().equalsIgnoreCase(" ")) {
				tempXml.append(ntab + "\t\t\t<xsd:element  ");
				tempXml.append("name = ");
				tempXml.append("\"Subject\"");
				tempXml.append(">");
				tempXml.append(errorList.get(1).toString() + "</xsd:element>");
			}
			if (!errorList.get(2).toString().equalsIgnoreCase(" ")) {
				tempXml.append(ntab + "\t\t\t<xsd:element  ");
				tempXml.append("name = ");
				tempXml.append("\"Description\"");
				tempXml.append(">");
				tempXml.append(errorList.get(2).toString() + "</xsd:element>");
			}
			tempXml.append(ntab + "\t\t</xsd:sequence>" + ntab
					+ "\t</xsd:complexType>" + ntab
					+ "</xsd:element>\n\t\t\t\t</xsd:schema>");
			tempXml.append("\n</" + prefixGetPropRes + ":ResultDataSchema>");
			// Expiration stays empty, as in the success form.
			tempXml.append("\n<" + prefixGetPropRes + ":Expiration>" + ""
					+ "</" + prefixGetPropRes + ":Expiration>");
			tempXml.append("\n</" + prefixGetPropRes + ":GetPropertiesRs>");
			tempXml.append("\n</" + prefixBody + ":Body>");
			tempXml.append("\n</" + prefixelement + ":Envelope>");

			soapResponse = new String(tempXml);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return soapResponse;
	}

	/**
	 * Answers SetProperties. While echoing the request element, it collects the local names of the
	 * elements inside the request's ContextData. The ResultDataSchema then lists only those
	 * children of the Attributes node in omniFlowOutputXML whose names match a collected name,
	 * ignoring case. Key, Name, ContextDataSchema and an Expiration set to validTillDateTime
	 * surround that list. Failures are printed and rethrown.
	 */
	public static String setpropertiesSOAP(String soapRequest,
			String omniFlowOutputXML, String processInstanceId, int sessionId,
			int workitemId, String engineName, String validTillDateTime)
			throws Exception {
		String soapResponse = "";
		int k = 0;
		WFXMLInterface.WriteToLog("The OmniFlow Response is: " + omniFlowOutputXML);
		StringBuffer tempXml = new StringBuffer();
		String ntab = "\n\t\t\t\t\t";
		String prefixelement = "";
		String nodeValue = "";
		String prefixBody = "";
		String prefixSetPropRes = "";
		String receiverKeyValue = "";
		ArrayList arList = new ArrayList();
		int contextDataChildNo = 0;
		// Local names of the ContextData children in the request, in document order. They act as
		// the filter for the result schema further down.
		ArrayList contextDataLocaleNames = new ArrayList();
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			NodeList list = mainNode.getChildNodes();
			NamedNodeMap elementAttributes = mainNode.getAttributes();
			prefixelement = mainNode.getPrefix();
			tempXml.append("<?xml version=\"1.0\"?>\n<");
			tempXml.append(mainNode.getNodeName() + "  ");
			tempXml.append(elementAttributes.item(0).getNodeName() + " = ");
			tempXml.append("\"" + elementAttributes.item(0).getNodeValue()
					+ "\">");
			arList = getHeaderTagData(mainNode);// returns senderKey as well
			receiverKeyValue = escapeXml((String) arList.get(1));// receiverKey sent from
														// Client
			tempXml.append((String) arList.get(2)); // getHeaderTagData method
													// returns 0th location for
													// senderKey(Not required
													// for DRF),1st for
													// recieverKey and
													// 2-for(TEMPXML which
													// contains Header+Response
													// tag OUT)

			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					NodeList bodyChildList = list.item(i).getChildNodes();
					// Holds extra markup that is written between Name and ContextDataSchema.
					StringBuffer temporary = new StringBuffer();
					int setPropertiesChildNo = 0;
					prefixSetPropRes = getFirstElementPrefix(bodyChildList);
					for (int bodyChildNo = 0; bodyChildNo < bodyChildList
							.getLength(); bodyChildNo++) {
						if (!bodyChildList.item(bodyChildNo).getNodeName()
								.contains("text")) {
							tempXml
									.append("\n<"
											+ bodyChildList.item(bodyChildNo)
													.getNodeName().replace("Rq",
															"Rs") + "  ");
							NamedNodeMap bodyAttributes = bodyChildList.item(
									bodyChildNo).getAttributes();
							for (int bodyAttributesNo = 0; bodyAttributesNo < bodyAttributes
									.getLength(); bodyAttributesNo++) {
								tempXml.append(bodyAttributes.item(
										bodyAttributesNo).getNodeName()
										+ " = ");
								tempXml.append("\""
										+ bodyAttributes
												.item(bodyAttributesNo)
												.getNodeValue() + "\"");
							}
							tempXml.append(">");
						}
						// Second look at the same body child: this time its own children are
						// searched for ContextData.
						if (!bodyChildList.item(bodyChildNo).getNodeName()
								.contains("text")) {
							NodeList setPropertiesChildList = bodyChildList
									.item(bodyChildNo).getChildNodes();
							for (setPropertiesChildNo = 0; setPropertiesChildNo < setPropertiesChildList
									.getLength(); setPropertiesChildNo++) {
								if (!setPropertiesChildList.item(
										setPropertiesChildNo).getNodeName()
										.contains("text")
										&& setPropertiesChildList.item(
												setPropertiesChildNo)
												.getNodeName().contains(
														"ContextData")) {
									temporary.append("\n<" + prefixSetPropRes
											+ ":"
											+ setPropertiesChildList.item(
													setPropertiesChildNo)
													.getLocalName() + ">");
									nodeValue = setPropertiesChildList.item(
											setPropertiesChildNo).getFirstChild()
											.getNodeValue();
									temporary.append(escapeXml(nodeValue));
									nodeValue = "";
									temporary.append("</" + prefixSetPropRes
											+ ":"
											+ setPropertiesChildList.item(
													setPropertiesChildNo)
													.getLocalName() + ">");
								}
								// For a child whose name contains ContextData, every child whose
								// name does not contain text adds its local name, so wf:Amount
								// adds Amount. A name repeated in the request is stored
								// repeatedly.
								if (setPropertiesChildList.item(
										setPropertiesChildNo).getNodeName()
										.contains("ContextData")) {
									NodeList contextDataChildList = setPropertiesChildList
											.item(setPropertiesChildNo)
											.getChildNodes();
									for (contextDataChildNo = 0; contextDataChildNo < contextDataChildList
											.getLength(); contextDataChildNo++) {
										if (!contextDataChildList.item(
												contextDataChildNo).getNodeName()
												.contains("text")) {
											contextDataLocaleNames
													.add(contextDataChildList
															.item(
																	contextDataChildNo)
															.getLocalName());// storing
																				// the
																				// local
																				// names
																				// to
																				// check
																				// with
																				// the
																				// Attributes
																				// Node
																				// in
																				// omniFlow
																				// output.
										}
									}
								}
							}
						}
					}

					// The escaped receiver key is the Key, and processInstanceId is the Name.
					tempXml.append("\n<" + prefixSetPropRes + ":Key>"
							+ receiverKeyValue + "</" + prefixSetPropRes + ":Key>");
					tempXml.append("\n<" + prefixSetPropRes + ":Name>"
							+ processInstanceId + "</" + prefixSetPropRes + ":Name>");
					tempXml.append(temporary.toString());
					tempXml
							.append("\n<"
									+ prefixSetPropRes
									+ ":ContextDataSchema>\n<xsd:schema xmlns:xsd = \"http://www.w3.org/2001/XMLSchema\">\n<xsd:sequence>");
					tempXml
							.append("\n<xsd:element name=\"ProcessInstanceId\" type=\"xsd:string\">"
									+ processInstanceId + "</xsd:element>");
					tempXml
							.append("\n<xsd:element name=\"SessionId\" type=\"xsd:integer\">"
									+ sessionId
									+ "</xsd:element>"
									+ "\n</xsd:sequence>\n</xsd:schema>\n</"
									+ prefixSetPropRes + ":ContextDataSchema>");
					tempXml.append("\n<" + prefixSetPropRes + ":ResultDataSchema>");
				}
			}

			Document documentOF = WFXMLConvertToXMLUtil
					.createDocument(omniFlowOutputXML);
			Node mainNodeOF = documentOF.getDocumentElement();
			Node attributes = WFXMLConvertToXMLUtil.getChildNodeByName(mainNodeOF,
					"Attributes");
			NodeList listOF = attributes.getChildNodes();
			// arrayOfElements is the list of collected names as an array, checked once for each
			// Attributes child.
			Object[] arrayOfElements = new Object[contextDataLocaleNames.size()];
			arrayOfElements = contextDataLocaleNames.toArray();
			tempXml
					.append("\n<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n\t\t\t\t\t<xsd:element name = \""
							+ attributes.getNodeName()
							+ "\">"
							+ ntab
							+ "\t<xsd:complexType>" + ntab + "\t\t<xsd:sequence>");

			// Each Attributes child is compared with every collected name, ignoring case, and
			// written once per match. Example: names [Amount] and a child <amount
			// type="103">5</amount> give <xsd:element  name = "amount"
			// type="xsd:int">5</xsd:element>. A name listed twice writes the element twice.
			// Whitespace nodes never match, because their name is #text.
			for (int i = 0; i < listOF.getLength(); i++) {
				Node node = listOF.item(i);
				for (k = 0; k < arrayOfElements.length; k++) {
					if (arrayOfElements[k].toString().equalsIgnoreCase(
							listOF.item(i).getNodeName())) {

						tempXml.append(ntab + "\t\t\t<xsd:element  ");
						tempXml.append("name = ");
						tempXml.append("\"" + node.getNodeName() + "\" ");
						NamedNodeMap nnMap = node.getAttributes();
						WFXMLInterface.WriteToLog("The -------arList:" + "hi hello ");
						for (int j = 0; j < nnMap.getLength(); j++) {
							if (nnMap.item(j).getNodeName().equalsIgnoreCase(
									"type")) {
								// Same type mapping as in getpropertiesSOAP: the digit count
								// chooses the rule, and a non-numeric type value throws
								// NumberFormatException, which is rethrown.
								int number = Integer.parseInt(nnMap.item(j)
										.getNodeValue());
								if (String.valueOf(number).length() == 3) {
									int lastdigit = number % 10;
									if (lastdigit == 3)
										tempXml.append("type=\"xsd:int\"");
									if (lastdigit == 4)
										tempXml.append("type=\"xsd:long\"");
									if (lastdigit == 6)
										tempXml.append("type=\"xsd:float\"");
									if (lastdigit == 8)
										tempXml.append("type=\"xsd:date\"");
								} else if (String.valueOf(number).length() == 4) {
									int lastdigit = number % 100;
									if (lastdigit == 10)
										tempXml.append("type=\"xsd:string\"");
									if (lastdigit == 11)
										tempXml.append("type=\"xsd:text\"");
								} else
									tempXml.append("type=\"xsd:string\"");
							}
						}
						tempXml.append(">");
						if (node.getFirstChild() != null) {
							nodeValue = node.getFirstChild().getNodeValue();
							tempXml.append(escapeXml(nodeValue));
						} else
							tempXml.append("");
						WFXMLInterface.WriteToLog("The -------arList:" + "hi hello ");
						tempXml.append("</xsd:element>");

					}
				}
			}

			tempXml.append(ntab + "\t\t</xsd:sequence>" + ntab
					+ "\t</xsd:complexType>" + ntab
					+ "</xsd:element>\n\t\t\t\t</xsd:schema>");
			tempXml.append("\n</" + prefixSetPropRes + ":ResultDataSchema>");
			// Expiration carries validTillDateTime exactly as passed.
			tempXml.append("\n<" + prefixSetPropRes + ":Expiration>"
					+ validTillDateTime + "</" + prefixSetPropRes
					+ ":Expiration>");
			tempXml.append("\n</" + prefixSetPropRes + ":SetPropertiesRs>");
			tempXml.append("\n</" + prefixBody + ":Body>");
			tempXml.append("\n</" + prefixelement + ":Envelope>");
			soapResponse = new String(tempXml);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		return soapResponse;
	}

	/**
	 * Error form of SetProperties. It builds the same envelope, header, Key, Name and
	 * ContextDataSchema as setpropertiesSOAP, but fills ResultDataSchema with MainCode, Subject
	 * and Description from errorList. The log call reads all three errorList entries before the
	 * try block, so a shorter list throws IndexOutOfBoundsException straight to the caller. Other
	 * failures are printed and rethrown.
	 */
	public static String setpropertiesErrSOAP(String soapRequest,
			ArrayList errorList, String processInstanceId, int sessionId,
			int workitemId, String engineName, String validTillDateTime)
			throws Exception {
		String soapResponse = null;
		int j = 0;
		WFXMLInterface.WriteToLog("\nThe Error  Response contains ErrorList as:"
				+ " MainCode =" + errorList.get(0).toString() + "\n"
				+ " Subject = " + errorList.get(1).toString() + "\n"
				+ " Description = " + errorList.get(2).toString());
		StringBuffer tempXml = new StringBuffer();
		String ntab = "\n\t\t\t\t\t";
		String prefixelement = null;
		String nodeValue = "";
		String prefixBody = null;
		String prefixSetPropRes = null;
		String receiverKeyValue = null;
		ArrayList arList = new ArrayList();
		int contextDataChildNo = 0;
		ArrayList contextDataLocaleNames = new ArrayList();
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			NodeList list = mainNode.getChildNodes();
			NamedNodeMap elementAttributes = mainNode.getAttributes();
			prefixelement = mainNode.getPrefix();
			tempXml.append("<?xml version=\"1.0\"?>\n<");
			tempXml.append(mainNode.getNodeName() + "  ");
			// Only the first root attribute is copied. Without it an exception is thrown and
			// rethrown.
			tempXml.append(elementAttributes.item(0).getNodeName() + " = ");
			tempXml.append("\"" + elementAttributes.item(0).getNodeValue()
					+ "\">");
			arList = getHeaderTagData(mainNode);
			receiverKeyValue = escapeXml((String) arList.get(1));// receiverKey sent
			// from Client
			tempXml.append((String) arList.get(2)); // getHeaderTagData method
													// returns 0th location for
													// senderKey(Not required
													// for properties),1st for
													// recieverKey and
													// 2-for(Header+Response tag)
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					NodeList bodyChildList = list.item(i).getChildNodes();
					StringBuffer temporary = new StringBuffer();
					int setPropertiesChildNo = 0;
					prefixSetPropRes = getFirstElementPrefix(bodyChildList);
					for (int bodyChildNo = 0; bodyChildNo < bodyChildList
							.getLength(); bodyChildNo++) {
						if (!bodyChildList.item(bodyChildNo).getNodeName()
								.contains("text")) {
							tempXml
									.append("\n<"
											+ bodyChildList.item(bodyChildNo)
													.getNodeName().replace("Rq",
															"Rs") + "  ");
							NamedNodeMap bodyAttributes = bodyChildList.item(
									bodyChildNo).getAttributes();
							for (int bodyAttributesNo = 0; bodyAttributesNo < bodyAttributes
									.getLength(); bodyAttributesNo++) {
								tempXml.append(bodyAttributes.item(
										bodyAttributesNo).getNodeName()
										+ " = ");
								tempXml.append("\""
										+ bodyAttributes
												.item(bodyAttributesNo)
												.getNodeValue() + "\"");
							}
							tempXml.append(">");
						}
						if (!bodyChildList.item(bodyChildNo).getNodeName()
								.contains("text")) {
							NodeList setPropertiesChildList = bodyChildList
									.item(bodyChildNo).getChildNodes();
							for (setPropertiesChildNo = 0; setPropertiesChildNo < setPropertiesChildList
									.getLength(); setPropertiesChildNo++) {
								if (!setPropertiesChildList.item(
										setPropertiesChildNo).getNodeName()
										.contains("text")
										&& setPropertiesChildList.item(
												setPropertiesChildNo)
												.getNodeName().contains(
														"ContextData")) {
									temporary.append("\n<" + prefixSetPropRes
											+ ":"
											+ setPropertiesChildList.item(
													setPropertiesChildNo)
													.getLocalName() + ">");
									nodeValue = setPropertiesChildList.item(
											setPropertiesChildNo).getFirstChild()
											.getNodeValue();
									temporary.append(escapeXml(nodeValue));
									nodeValue = "";
									temporary.append("</" + prefixSetPropRes
											+ ":"
											+ setPropertiesChildList.item(
													setPropertiesChildNo)
													.getLocalName() + ">");
								}
								if (setPropertiesChildList.item(
										setPropertiesChildNo).getNodeName()
										.contains("ContextData")) {
									NodeList contextDataChildList = setPropertiesChildList
											.item(setPropertiesChildNo)
											.getChildNodes();
									for (contextDataChildNo = 0; contextDataChildNo < contextDataChildList
											.getLength(); contextDataChildNo++) {
										if (!contextDataChildList.item(
												contextDataChildNo).getNodeName()
												.contains("text")) {
											contextDataLocaleNames
													.add(contextDataChildList
															.item(
																	contextDataChildNo)
															.getLocalName());// storing
																				// the
																				// local
																				// names
																				// to
																				// check
																				// with
																				// the
																				// Attributes
																				// Node
																				// in
																				// omniFlow
																				// outputXML
										}
									}
								}
							}
						}
					}

					tempXml.append("\n<" + prefixSetPropRes + ":Key>"
							+ receiverKeyValue + "</" + prefixSetPropRes + ":Key>");
					tempXml.append("\n<" + prefixSetPropRes + ":Name>"
							+ processInstanceId + "</" + prefixSetPropRes + ":Name>");
					tempXml.append(temporary.toString());
					tempXml
							.append("\n<"
									+ prefixSetPropRes
									+ ":ContextDataSchema>\n<xsd:schema xmlns:xsd = \"http://www.w3.org/2001/XMLSchema\">\n<xsd:sequence>");
					tempXml
							.append("\n<xsd:element name=\"ProcessInstanceId\" type=\"xsd:string\">"
									+ processInstanceId + "</xsd:element>");
					tempXml
							.append("\n<xsd:element name=\"SessionId\" type=\"xsd:integer\">"
									+ sessionId
									+ "</xsd:element>"
									+ "\n</xsd:sequence>\n</xsd:schema>\n</"
									+ prefixSetPropRes + ":ContextDataSchema>");
					tempXml.append("\n<" + prefixSetPropRes + ":ResultDataSchema>");
				}
			}
			// The outer element is fixed to Attributes, because no output document is read on this
			// path.
			tempXml
					.append("\n<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n\t\t\t\t\t<xsd:element name = \"Attributes\">"
							+ ntab + "\t<xsd:complexType>" + ntab
							+ "\t\t<xsd:sequence>");
			// error list entries: MainCode, Subject, Description

			tempXml.append(ntab + "\t\t\t<xsd:element  ");
			tempXml.append("name = ");
			tempXml.append("\"MainCode\"");
			tempXml.append(">");
			// MainCode is always present. A single-space Subject or Description is skipped.
			tempXml.append(errorList.get(0).toString() + "</xsd:element>");
			if (!errorList.get(1).toString().equalsIgnoreCase(" ")) {
				tempXml.append(ntab + "\t\t\t<xsd:element  ");
				tempXml.append("name = ");
				tempXml.append("\"Subject\"");
				tempXml.append(">");
				tempXml.append(errorList.get(1).toString() + "</xsd:element>");
			}
			if (!errorList.get(2).toString().equalsIgnoreCase(" ")) {
				tempXml.append(ntab + "\t\t\t<xsd:element  ");
				tempXml.append("name = ");
				tempXml.append("\"Description\"");
				tempXml.append(">");
				tempXml.append(errorList.get(2).toString() + "</xsd:element>");
			}
			tempXml.append(ntab + "\t\t</xsd:sequence>" + ntab
					+ "\t</xsd:complexType>" + ntab
					+ "</xsd:element>\n\t\t\t\t</xsd:schema>");
			tempXml.append("\n</" + prefixSetPropRes + ":ResultDataSchema>");
			// Expiration echoes validTillDateTime unchanged.
			tempXml.append("\n<" + prefixSetPropRes + ":Expiration>"
					+ validTillDateTime + "</" + prefixSetPropRes
					+ ":Expiration>");
			tempXml.append("\n</" + prefixSetPropRes + ":SetPropertiesRs>");
			tempXml.append("\n</" + prefixBody + ":Body>");
			tempXml.append("\n</" + prefixelement + ":Envelope>");

			soapResponse = new String(tempXml);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return soapResponse;
	}

	/**
	 * Answers ChangeState. Each element child of the request Body is reopened in its Rs form with
	 * its attributes, and every child of it whose name contains State is echoed with the escaped
	 * state argument as its content. No key is added; only the rebuilt header is reused. Failures
	 * are printed and swallowed, so the caller gets an empty string, which is also logged.
	 */
	public static String getChangeStateSOAP(String soapRequest, String state)
			throws Exception {
		String soapResponse = "";
		int j = 0;
		StringBuffer tempXml = new StringBuffer();
		String prefixelement = "";
		String prefixBody = "";
		String prefixChangeStateRes = "";
		int changeStateChildNo = 0;
		ArrayList arList = new ArrayList();
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			NodeList list = mainNode.getChildNodes();
			NamedNodeMap elementAttributes = mainNode.getAttributes();
			prefixelement = mainNode.getPrefix();
			tempXml.append("<?xml version=\"1.0\"?>\n<");
			tempXml.append(mainNode.getNodeName() + "  ");
			tempXml.append(elementAttributes.item(0).getNodeName() + " = ");
			tempXml.append("\"" + elementAttributes.item(0).getNodeValue()
					+ "\">");
			arList = getHeaderTagData(mainNode);
			// Only the rebuilt header (entry 2) is needed here. The keys in entries 0 and 1 are
			// not written into this response.
			tempXml.append((String) arList.get(2));
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					NodeList bodyChildList = list.item(i).getChildNodes();
					prefixChangeStateRes = getFirstElementPrefix(bodyChildList);
					for (int bodyChildNo = 0; bodyChildNo < bodyChildList
							.getLength(); bodyChildNo++) {
						if (!bodyChildList.item(bodyChildNo).getNodeName()
								.contains("text")) {
							tempXml
									.append("\n<"
											+ bodyChildList.item(bodyChildNo)
													.getNodeName().replace("Rq",
															"Rs") + " ");
							NamedNodeMap bodyAttributes = bodyChildList.item(
									bodyChildNo).getAttributes();
							for (int bodyAttributesNo = 0; bodyAttributesNo < bodyAttributes
									.getLength(); bodyAttributesNo++) {
								tempXml.append(bodyAttributes.item(
										bodyAttributesNo).getNodeName()
										+ " = ");
								tempXml.append("\""
										+ bodyAttributes
												.item(bodyAttributesNo)
												.getNodeValue() + "\"");
							}
							tempXml.append(">");
							NodeList changeStateChildList = bodyChildList.item(
									bodyChildNo).getChildNodes();
							for (changeStateChildNo = 0; changeStateChildNo < changeStateChildList
									.getLength(); changeStateChildNo++) {
								// Example: a child wf:State with state X becomes <wf:State>X, a
								// newline, then </wf:State>. This is a substring match, so any
								// child whose name contains State is filled the same way. Text
								// nodes (#text) never match.
								if (changeStateChildList.item(changeStateChildNo)
										.getNodeName().contains("State")) {
									tempXml.append("\n<"
											+ changeStateChildList.item(
													changeStateChildNo)
													.getNodeName() + ">");
									tempXml.append(escapeXml(state));
									tempXml.append("\n</"
											+ changeStateChildList.item(
													changeStateChildNo)
													.getNodeName() + ">");
								}
							}
						}
					}
				}
			}
			// Closing tags are built from the first body element's prefix, the Body prefix and the
			// root prefix, with fixed local names.
			tempXml.append("\n</" + prefixChangeStateRes + ":ChangeStateRs>");
			tempXml.append("\n</" + prefixBody + ":Body>");
			tempXml.append("\n</" + prefixelement + ":Envelope>");
			// Assigned only after every append succeeds, so a failure leaves the empty string.
			soapResponse = new String(tempXml);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Logged on every call, including after a swallowed failure, when the logged text is
		// empty.
		WFXMLInterface.WriteToLog("The changeStateResponse is: \n" + soapResponse);
		return soapResponse;
	}

	/**
	 * Answers GetDefinition. It echoes all root attributes and the header, opens the Rs form of
	 * the GetDefinitionRq body element, then embeds definition text taken from omniFlowOutputXML.
	 * A plain text search of the raw request, not the DOM, decides whether the BPEL branch runs.
	 * Failures are printed and swallowed. Because the result is built from tempXml after the
	 * catch, the caller then receives whatever had been appended before the failure.
	 */
	public static String getDefinitionSOAP(String soapRequest,
			String omniFlowOutputXML, int sessionId, String engineName)
			throws Exception {
		String prefixEnvelope = "";
		String prefixBody = "";
		String prefixGetDefRes = "";
		ArrayList arList = new ArrayList();
		String nodeValue = "";
		StringBuffer tempXml = new StringBuffer();
		String ntab = "\n\t\t\t\t\t";
		String receiverKeyValue = null;
		int i = 0;
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			WFXMLInterface.WriteToLog("The main node is:" + mainNode.getNodeName()
					+ mainNode.getNodeValue() + "\n");
			NodeList list = mainNode.getChildNodes();
			tempXml.append("<?xml version=\"1.0\"?>");
			tempXml.append("\n<" + mainNode.getNodeName());
			prefixEnvelope = mainNode.getPrefix();
			NamedNodeMap envelopeAttributes = mainNode.getAttributes();
			// Every root attribute is copied, so any xmlns declarations of the request root
			// reappear on the response.
			for (i = 0; i < envelopeAttributes.getLength(); i++) {
				tempXml.append(" " + envelopeAttributes.item(i).getNodeName()
						+ "=");
				tempXml.append("\"" + envelopeAttributes.item(i).getNodeValue()
						+ "\"");
			}
			tempXml.append(">");
			arList = getHeaderTagData(mainNode);
			receiverKeyValue = (String) arList.get(1);// receiverKey sent
			tempXml.append((String) arList.get(2)); // getHeaderTagData method
													// returns 0th location for
													// senderKey(Not required
													// for DRF),1st for
													// recieverKey and
													// 2-for(TEMPXML which
													// contains Header+Response
													// tag OUT)

			for (i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					NodeList bodyChildList = list.item(i).getChildNodes();
					prefixGetDefRes = getFirstElementPrefix(bodyChildList);
					for (int bodyChildNo = 0; bodyChildNo < bodyChildList
							.getLength(); bodyChildNo++) {
						// Only a body child whose name contains GetDefinitionRq is reopened; other
						// body children are left out.
						if (bodyChildList.item(bodyChildNo).getNodeName()
								.contains("GetDefinitionRq")) {
							tempXml
									.append("\n<"
											+ bodyChildList.item(bodyChildNo)
													.getNodeName().replace("Rq",
															"Rs") + " ");
							NamedNodeMap bodyAttributes = bodyChildList.item(
									bodyChildNo).getAttributes();
							for (int bodyAttributesNo = 0; bodyAttributesNo < bodyAttributes
									.getLength(); bodyAttributesNo++) {
								tempXml.append(bodyAttributes.item(
										bodyAttributesNo).getNodeName()
										+ " = ");
								tempXml.append("\""
										+ bodyAttributes
												.item(bodyAttributesNo)
												.getNodeValue() + "\"");
							}
							tempXml.append(">");
						}
					}
				}
			}

			Document formatName = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			WFXMLConvertToXMLUtil.getChildNodeByName(formatName,
					"BPELDefinition");

			Document documentOF = WFXMLConvertToXMLUtil
					.createDocument(omniFlowOutputXML);
			Node mainNodeOF = documentOF.getDocumentElement();
			WFXMLInterface.WriteToLog("The main node is:" + mainNodeOF.getNodeName()
					+ mainNodeOF.getNodeValue());
			// Text test on the raw request. It is true only if some prefixed Format element holds
			// text starting with BPEL, e.g. <wf:Format>BPEL</wf:Format>. An unprefixed <Format>,
			// or a space before BPEL, takes the else branch.
			if (soapRequest.contains(":Format>BPEL")) {
				tempXml
						.append("\n<xp:bpel xmlns:xp=\"http://wfmc.org/bpel/1.1\">");
				// The BPELDefinition text is copied without escaping, so markup held as text in
				// the output document reappears as markup inside xp:bpel. Without that node the
				// placeholder sentence is written and nodeValue stays empty, so the append after
				// it adds nothing.
				if (WFXMLConvertToXMLUtil.getChildNodeByName(mainNodeOF,
						"BPELDefinition") != null) {
					Node attributes = WFXMLConvertToXMLUtil.getChildNodeByName(mainNodeOF,
							"BPELDefinition");
					nodeValue = attributes.getFirstChild().getNodeValue();
				} else
					tempXml.append("No support for this format.");
				tempXml.append(nodeValue);
				tempXml.append("</xp:bpel>");
				// An XSDDefinition node is optional. When present, its text is added unescaped in
				// its own xp:xsd block after the bpel block.
				if (WFXMLConvertToXMLUtil.getChildNodeByName(mainNodeOF,
						"XSDDefinition") != null) {
					tempXml
							.append("\n<xp:xsd xmlns:xp=\"http://wfmc.org/xsd/1.1\">");
					Node attributes = WFXMLConvertToXMLUtil.getChildNodeByName(mainNodeOF,
							"XSDDefinition");
					nodeValue = attributes.getFirstChild().getNodeValue();
					tempXml.append(nodeValue);
					tempXml.append("</xp:xsd>");
				}
			} else {

				// Any other format gets a bpel element that holds only the placeholder sentence.
				tempXml
						.append("\n<xp:bpel xmlns:xp=\"http://wfmc.org/bpel/1.1\">");
				tempXml.append("No support for this format.");
				tempXml.append("</xp:bpel>");
			}
			tempXml.append("\n</" + prefixGetDefRes + ":GetDefinitionRs>");
			tempXml.append("\n</" + prefixBody + ":Body>");
			tempXml.append("\n</" + prefixEnvelope + ":Envelope>");
		} catch (Exception e) {
			// The exception is swallowed. The partly filled buffer is still converted and returned
			// below.
			e.printStackTrace();
		}
		String soapResponse = new String(tempXml);
		return soapResponse;
	}

	/**
	 * Error form of GetDefinition. The envelope and body opening are the same as in
	 * getDefinitionSOAP, and then the three errorList entries are written as one line of MainCode,
	 * Subject and Description text inside an xp:xpdl or xp:bpel element. errorList needs three
	 * entries. A failure is printed and the partly built buffer is still returned.
	 */
	public static String getDefinitionErrSOAP(String soapRequest,
			ArrayList errorList, int sessionId, String engineName)
			throws Exception {
		String prefixEnvelope = "";
		String prefixBody = "";
		String prefixGetDefRes = "";
		ArrayList arList = new ArrayList();
		StringBuffer tempXml = new StringBuffer();
		String receiverKeyValue = null;
		int i = 0;
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNode = document.getDocumentElement();
			WFXMLInterface.WriteToLog("The main node is:" + mainNode.getNodeName()
					+ mainNode.getNodeValue() + "\n");
			NodeList list = mainNode.getChildNodes();
			tempXml.append("<?xml version=\"1.0\"?>");
			tempXml.append("\n<" + mainNode.getNodeName());
			prefixEnvelope = mainNode.getPrefix();
			NamedNodeMap envelopeAttributes = mainNode.getAttributes();
			for (i = 0; i < envelopeAttributes.getLength(); i++) {
				tempXml.append(" " + envelopeAttributes.item(i).getNodeName()
						+ "=");
				tempXml.append("\"" + envelopeAttributes.item(i).getNodeValue()
						+ "\"");
			}
			tempXml.append(">");
			arList = getHeaderTagData(mainNode);
			receiverKeyValue = (String) arList.get(1);// receiverKey sent
			tempXml.append((String) arList.get(2)); // getHeaderTagData method
													// returns 0th location for
													// senderKey(Not required
													// for DRF),1st for
													// recieverKey and
													// 2-for(TEMPXML which
													// contains Header+Response
													// tag OUT)

			for (i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeName().contains("Body")) {
					prefixBody = list.item(i).getPrefix();
					tempXml.append("\n<" + list.item(i).getNodeName() + ">");
					NodeList bodyChildList = list.item(i).getChildNodes();
					prefixGetDefRes = getFirstElementPrefix(bodyChildList);
					for (int bodyChildNo = 0; bodyChildNo < bodyChildList
							.getLength(); bodyChildNo++) {
						if (bodyChildList.item(bodyChildNo).getNodeName()
								.contains("GetDefinitionRq")) {
							tempXml
									.append("\n<"
											+ bodyChildList.item(bodyChildNo)
													.getNodeName().replace("Rq",
															"Rs") + " ");
							NamedNodeMap bodyAttributes = bodyChildList.item(
									bodyChildNo).getAttributes();
							for (int bodyAttributesNo = 0; bodyAttributesNo < bodyAttributes
									.getLength(); bodyAttributesNo++) {
								tempXml.append(bodyAttributes.item(
										bodyAttributesNo).getNodeName()
										+ " = ");
								tempXml.append("\""
										+ bodyAttributes
												.item(bodyAttributesNo)
												.getNodeValue() + "\"");
							}
							tempXml.append(">");
						}
					}
				}
			}
			// Raw text test again. A prefixed Format element whose text starts with XPDL chooses
			// the xpdl wrapper; everything else, including BPEL, gets the bpel wrapper. All three
			// entries are written even when one of them is a single space.
			if (soapRequest.contains(":Format>XPDL")) {
				tempXml
						.append("\n<xp:xpdl xmlns:xp=\"http://wfmc.org/xpdl/1.1\">");
				tempXml.append(" MainCode:" + errorList.get(0).toString());
				tempXml.append(" Subject:" + errorList.get(1).toString());
				tempXml.append(" Description:" + errorList.get(2).toString());
				tempXml.append("</xp:xpdl>");
			} else {
				tempXml
						.append("\n<xp:bpel xmlns:xp=\"http://wfmc.org/bpel/1.1\">");
				tempXml.append(" MainCode:" + errorList.get(0).toString());
				tempXml.append(" Subject:" + errorList.get(1).toString());
				tempXml.append(" Description:" + errorList.get(2).toString());
				tempXml.append("</xp:bpel>");
			}
			tempXml.append("\n</" + prefixGetDefRes + ":GetDefinitionRs>");
			tempXml.append("\n</" + prefixBody + ":Body>");
			tempXml.append("\n</" + prefixEnvelope + ":Envelope>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String soapResponse = new String(tempXml);
		return soapResponse;
	}

	/**
	 * Rebuilds the SOAP Header of a request as response markup and extracts its keys. On success
	 * it returns three entries: [0] sender key and [1] receiver key, both raw and empty if absent,
	 * and [2] the rebuilt Header XML, empty if no child name contains Header. The adds come after
	 * the loop, so on a failure the list is printed and returned empty, and callers then throw on
	 * get(1) or get(2).
	 */
	public static ArrayList getHeaderTagData(Node elementNode) throws Exception {
		StringBuffer tempXml = new StringBuffer();
		int i = 0;
		String requestId = "";
		String prefixHeader = "";
		String receiverKeyValue = "";
		String senderKeyValue = "";
		ArrayList arList = new ArrayList();
		try {
			NodeList list = elementNode.getChildNodes();
			for (i = 0; i < list.getLength(); i++) {
				// Matched by substring, so wf:Header or soap:Header qualifies. Several matching
				// children would each be rebuilt in turn.
				if (list.item(i).getNodeName().contains("Header")) {
					tempXml.append("\n<" + list.item(i).getNodeName()
							+ ">"); /* appending header tag */
					prefixHeader = list.item(i).getPrefix(); /*
															 * extracting the prefix for it
															 */
					NodeList headerList = list.item(i).getChildNodes(); /*
																		 * extracting its child
																		 * elements
																		 */
					int headerChildno = 0;
					for (headerChildno = 0; headerChildno < headerList
							.getLength(); headerChildno++) {
						// Each header child whose name contains Request becomes a Response element
						// carrying a filtered copy of its children.
						if (headerList.item(headerChildno).getNodeName()
								.contains("Request")) {
							tempXml.append("\n<"
									+ headerList.item(headerChildno)
											.getNodeName() + " ");/*
																					 * reformatting the request
																					 * into response
																					 */
							String prefixReq = headerList.item(headerChildno)
									.getPrefix(); /*
																		 * extracting prefix for it
																		 */
							int startIndex = tempXml.indexOf("Request");
							// Swaps the first Request in the whole buffer for Response, where 7 is
							// the length of Request. Example: the just appended \n<wf:Request
							// becomes \n<wf:Response.
							tempXml.replace(startIndex, startIndex + 7,
									"Response");
							// Only the first attribute of the Request element is copied, with its
							// value escaped. A Request element without attributes makes item(0)
							// null, the call throws, and the method returns an empty list.
							NamedNodeMap headerAttributes = headerList.item(
									headerChildno).getAttributes(); /*
																			 * reports the attributes with
																			 * their respective values
																			 */
							tempXml.append(headerAttributes.item(0)
									.getNodeName()
									+ " = ");
							tempXml.append("\""
									+ escapeXml(headerAttributes.item(0).getNodeValue())
									+ "\">");
							NodeList reqnodelist = headerList.item(headerChildno)
									.getChildNodes();
							// ResponseRequired and text nodes are dropped. RequestId is echoed
							// with its value, and every other child is echoed as an element that
							// has content only for ReceiverKey and SenderKey.
							for (int k = 0; k < reqnodelist.getLength(); k++) { /*
																				 * logic for not formatting
																				 * ResponseRequired tag into
																				 * response
																				 */
								if (!((reqnodelist.item(k).getNodeName()
										.contains("ResponseRequired")) || (reqnodelist
										.item(k).getNodeName().contains("text")))) {
									// Checked before the key branches, so a RequestId child never
									// reaches them. Its first child's text is escaped into the
									// response.
									if (reqnodelist.item(k).getNodeName()
											.contains("RequestId")) {
										tempXml.append("\n<"
												+ reqnodelist.item(k)
														.getNodeName() + ">"); /*
																							 * formatting RequestId
																							 * tag into response with
																							 * its respective value
																							 */
										requestId = reqnodelist.item(k)
												.getFirstChild().getNodeValue();
										WFXMLInterface
												.WriteToLog("In Oracle 10G getNodeName>> "
														+ reqnodelist.item(k)
																.getFirstChild()
																.getNodeValue());
										tempXml.append(escapeXml(requestId));
										tempXml.append("</"
												+ reqnodelist.item(k)
														.getNodeName() + ">"); /*
																							 * storing the RequestId
																							 * to be send back in
																							 * response
																							 */
									} else {
										// Other children get an opening and a closing tag. Only
										// names containing ReceiverKey or SenderKey get content,
										// so any other child comes back as an empty element.
										tempXml.append("\n<"
												+ reqnodelist.item(k)
														.getNodeName() + ">"); /*
																							 * formatting arbitrary tag
																							 * into response
																							 */
										if (reqnodelist.item(k).getNodeName()
												.contains("ReceiverKey")) {
											WFXMLInterface
													.WriteToLog("In Oracle 10G>> "
															+ reqnodelist.item(k)
																	.getFirstChild()
																	.getNodeValue());
											// The raw receiver key is kept for slot 1 of the
											// result, and the escaped copy goes into the header.
											// Callers escape their own copy where they embed it.
											receiverKeyValue = reqnodelist.item(
													k).getFirstChild()
													.getNodeValue(); /*
																			 * storing receiverKey to be send
																			 * back in response
																			 */
											WFXMLInterface
													.WriteToLog("ReceiverKeyValue in Oracle10G>> "
															+ receiverKeyValue);
											tempXml.append(escapeXml(receiverKeyValue));
										}
										if (reqnodelist.item(k).getNodeName()
												.contains("SenderKey")) {
											WFXMLInterface
													.WriteToLog("In Oracle 10G>> "
															+ reqnodelist.item(k)
																	.getFirstChild()
																	.getNodeValue());
											// The raw sender key is kept for slot 0, while its
											// escaped form is written into the header.
											senderKeyValue = reqnodelist.item(k)
													.getFirstChild()
													.getNodeValue(); /*
																			 * storing senderKey to be send back
																			 * in response
																			 */
											WFXMLInterface
													.WriteToLog("SenderKeyValue in Oracle10G>> "
															+ senderKeyValue);
											tempXml.append(escapeXml(senderKeyValue));
										}
										tempXml.append("</"
												+ reqnodelist.item(k)
														.getNodeName() + ">"); /* formatting arbitrary tag of Request
																												 * to send back in response
																												 */
									}
								}
							}
							// The closing Response tag uses the Request element's prefix, which
							// pairs it with the renamed start tag.
							tempXml.append("\n</" + prefixReq + ":Response>"); /*
																						 * appending the ending tag
																						 * of request in response for
																						 * each of its type
																						 */
						}
					}
					// Closes the Header with its own prefix, as the last step for each matching
					// header child.
					tempXml.append("\n</" + prefixHeader + ":Header>");
				}
			}
			// The order of these adds fixes the indexes that every builder relies on: 0 sender, 1
			// receiver, 2 header XML.
			arList.add(senderKeyValue);
			arList.add(receiverKeyValue);
			arList.add(tempXml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arList;
	}

	/**
	 * Depth-first search for a node whose name contains tagName. It returns that node's prefix in
	 * double quotes, e.g. "wf" for wf:SetPropertiesRq, and callers cut out the text between the
	 * first and last quote. Paths that find nothing append noPrefix. Later siblings overwrite the
	 * buffer or append to it, so the result can carry extra noPrefix text after the quoted prefix.
	 */
	public static StringBuffer getPrefix(Node mainNode, String tagName)
			throws Exception {
		StringBuffer prefix = new StringBuffer();
		NodeList list;
		int i = 0;
		try {
			if ((mainNode.getNodeName()).contains(tagName)) {
				prefix.append("\"" + mainNode.getPrefix() + "\"");
				return prefix;

			} else if (!(mainNode.getNodeName()).contains(tagName)) {
				if (mainNode.hasChildNodes()) {
					list = mainNode.getChildNodes(); /* iterate list */
					for (i = 0; i < list.getLength(); i++) {
						// A child with zero or one children counts as a leaf and is not searched.
						// A leaf in last position appends noPrefix to the buffer and returns.
						// Trace for Envelope[#text, Header, #text, Body, #text] with Body[#text,
						// wf:SetPropertiesRq, #text]: Body's search returns "wf", its trailing
						// text node appends noPrefix, and Envelope's last text node appends again.
						// The result is "wf"noPrefixnoPrefix, and callers still extract wf from
						// it.
						if (list.item(i).getChildNodes().getLength() == 1
								|| list.item(i).getChildNodes().getLength() == 0) {
							/* a leaf as the last child ends the search */
							if (i + 1 == list.getLength()) {
								prefix.append("noPrefix");
								return prefix;
							}
						} else {
							// A later non-leaf sibling replaces the buffer with its own search
							// result, so the last non-leaf child searched decides the outcome.
							prefix = getPrefix(list.item(i), tagName);
						}
					}
					return prefix;
				} else {
					// A node without children yields just noPrefix, with no quotes around it.
					prefix.append("noPrefix");
					return prefix;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return prefix;
		}
		return prefix;

	}

	/**
	 * Returns the ContextData children of a SetProperties request as unprefixed
	 * <localName>value</localName> pairs with escaped values, so <wf:Amount>5</wf:Amount> becomes
	 * <Amount>5</Amount>. Failures are printed and whatever was built so far is returned.
	 */
	public static String getContextData(String soapRequest, String appServerType)
			throws Exception {
		/*
		 * checks for setProperties->ContextData for the Attribute Nodes that needs to be set.
		 */
		StringBuffer attributeBuffer = new StringBuffer("");
		StringBuffer prefixBuffer = new StringBuffer();
		String prefix = "";
		String nodeValue = "";
		int i = 0;
		try {
			Document documentContextData = WFXMLConvertToXMLUtil
					.createDocument(soapRequest);
			Node mainNode = documentContextData.getDocumentElement();
			Node contextDataNode = mainNode;
			prefixBuffer = getPrefix(mainNode, "SetPropertiesRq");
			// Takes the text between the first and last double quote of getPrefix's result. If the
			// search gives only noPrefix, both indexes are -1, substring(0, -1) throws, and the
			// method returns an empty string.
			prefix = prefixBuffer.toString().substring(
					prefixBuffer.toString().indexOf("\"") + 1,
					prefixBuffer.toString().lastIndexOf("\""));
			WFXMLInterface.WriteToLog("The prefix forSetPropertiesRq" + "is:"
					+ prefix);
			// For the one server type named here, compared ignoring case, ContextData is looked up
			// by its unprefixed name from the Document. For any other value, prefix:ContextData is
			// searched from the root element.
			if (appServerType.equalsIgnoreCase("Oracle10G"))
				contextDataNode = WFXMLConvertToXMLUtil.getChildNodeByName(
						documentContextData, "ContextData");
			else
				contextDataNode = WFXMLConvertToXMLUtil.getChildNodeByName(mainNode,
						(prefix + ":ContextData"));
			/* making key-value <attribute> */
			NodeList contextAttributes = contextDataNode.getChildNodes();
			// Children whose names contain text are skipped. A child without content makes
			// getFirstChild null; the exception stops the loop and the pairs built so far are
			// returned.
			for (i = 0; i < contextAttributes.getLength(); i++) {
				if (!(contextAttributes.item(i).getNodeName()).contains("text")) {
					attributeBuffer.append("<"
							+ contextAttributes.item(i).getLocalName() + ">");
					nodeValue = contextAttributes.item(i).getFirstChild().getNodeValue();
					attributeBuffer.append(escapeXml(nodeValue));
					attributeBuffer.append("</"
							+ contextAttributes.item(i).getLocalName() + ">");

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributeBuffer.toString();
	}

	/**
	 * Returns the text of the State element of a ChangeState request, found the same way
	 * getContextData finds ContextData. Any failure, including no quoted prefix or an empty State,
	 * leaves the initial empty string.
	 */
	public static String getStateNodeValue(String soapRequest, String appServerType)
			throws Exception {
		StringBuffer prefixBuffer = new StringBuffer();
		String prefix = "";
		String xmlStateVal = new String();
		try {
			Document document = WFXMLConvertToXMLUtil.createDocument(soapRequest);
			Node mainNodeXML = document.getDocumentElement();
			Node stateNode = mainNodeXML;
			prefixBuffer = getPrefix(mainNodeXML, "ChangeStateRq");
			prefix = prefixBuffer.toString().substring(
					prefixBuffer.toString().indexOf("\"") + 1,
					prefixBuffer.toString().lastIndexOf("\""));
			// The same server-type switch as in getContextData: an unprefixed State found from the
			// Document, or prefix:State found from the root element.
			if (appServerType.equalsIgnoreCase("Oracle10G"))
				stateNode = WFXMLConvertToXMLUtil.getChildNodeByName(document, "State");
			else
				stateNode = WFXMLConvertToXMLUtil.getChildNodeByName(mainNodeXML,
						prefix + ":State");

			xmlStateVal = stateNode.getFirstChild().getNodeValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return xmlStateVal;
	}

	/**
	 * Skips whitespace text and other non-element nodes and returns the prefix of the first
	 * element, so [#text, wf:GetPropertiesRq] gives wf. Returns null when the list holds no
	 * element or the element has no prefix.
	 */
	private static String getFirstElementPrefix(NodeList nodes) {
		for (int n = 0; n < nodes.getLength(); n++) {
			if (nodes.item(n).getNodeType() == Node.ELEMENT_NODE)
				return nodes.item(n).getPrefix();
		}
		return null;
	}

	/**
	 * Replaces the five XML special characters with entity references, so a value can sit in
	 * element content or in a double-quoted attribute. Example: a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. Other characters pass through unchanged. Null comes back as null, which
	 * StringBuffer.append writes as the text null.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// The initial capacity equals the input length; the buffer grows when entities lengthen
		// the text.
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
