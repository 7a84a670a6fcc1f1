/*
 * Turns a web-service response XML into an Attributes XML string, guided by a mapping XML.
 * ParseMappingXML walks the mapping document. It records each ?placeholder? text under the dotted
 * path of tag names leading to it, and collects the tags marked IsArray="true".
 * getChildInfo_FinalXML then walks the response, decrypted first when required, and numbers array
 * elements with a _KEY_ suffix. It stores each text value in SetAttributeTable under its
 * placeholder, with [] filled by those numbers. GenerateFinalXML groups those keys and rebuilds
 * nested elements from them through CompareStrings and RecursivelyCreateChildNodes. The parse and
 * build steps catch exceptions and log them through regInfo, so a failure gives an empty or
 * partial string rather than an exception.
 */
package com.garlevel.omni.wf.ws.util;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.ws.data.WebServiceRegInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WFParseOutXML {
	/**
	 * Supplies the logger for writeOut and printErr; generateSetAttributeXML also casts it to
	 * WebServiceRegInfo for the encryption check, so that method needs an instance of that type.
	 */
	private RegistrationInfo regInfo = null;
	
	public WFParseOutXML(RegistrationInfo regInfo) {
		this.regInfo = regInfo;
	}

	public static void main(String[] args) {
	}

	/**
	 * Generates final setAttribute xml based on MappingXML and OutputXML 
	 */
	public String generateSetAttributeXML(String strMappingXMLString, String strOutputXMLString){
		WSInterface.writeOut("[WFParseOutXML] [generateSetAttributeXML] : XML before decryption : " + strOutputXMLString,this.regInfo);
		// The cast runs before the try block, so a regInfo of another type throws
		// ClassCastException to the caller instead of being logged.
		if(((WebServiceRegInfo)regInfo).isEncryptionRequired()){
			strOutputXMLString =((WebServiceRegInfo)regInfo).decrypt(strOutputXMLString);
		}
		WSInterface.writeOut("[WFParseOutXML] [generateSetAttributeXML] : XML after decryption ready",this.regInfo);
		String strReturn = "";
		try{
			WSInterface.writeOut("Inside Driver function start",this.regInfo);
			InputStream is_Mapping = new ByteArrayInputStream(strMappingXMLString.getBytes("UTF-8"));

			
			// objArr[0] maps mapping paths such as #document.Resp.Item.Name to placeholder text,
			// and objArr[1] lists the IsArray tag names.
			Object[] objArr = ParseMappingXML(is_Mapping);
			Hashtable LeafNodeTable = (Hashtable) objArr[0];
			ArrayList StandardArrayList = (ArrayList) objArr[1];
			// An empty placeholder table also results when the mapping XML fails to parse; the
			// exception then makes this method return an empty string.
			if(LeafNodeTable.size()<=0)
			{
				throw new Exception("No valid place holder found");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			InputStream is_Output = new ByteArrayInputStream(strOutputXMLString.getBytes("UTF-8"));
			DocumentBuilder builder = null;
			builder = factory.newDocumentBuilder();

			Document XMLDoc = builder.parse(is_Output);
			// The Document's children are walked, so the starting hierarchy is the Document node
			// name #document; mapping keys start the same way, which is what lets response paths
			// be looked up in LeafNodeTable.
			NodeList list=XMLDoc.getChildNodes();
			int iListLength=list.getLength();
				
			Hashtable ResultTable = new Hashtable();
			Hashtable SetAttributeTable = new Hashtable();
			Object[] objArr2=null;
			for(int i=0; i<iListLength;i++){
				Node node=list.item(i);
				
				//start building new hierarchy
				objArr2 = getChildInfo_FinalXML(node, node.getParentNode().getNodeName(), "", ResultTable, StandardArrayList, LeafNodeTable, SetAttributeTable);
                    }
			// getChildInfo_FinalXML fills the tables it is given and returns those same objects,
			// so keeping only the last call's return loses nothing gathered from earlier top-level
			// nodes.
			if(objArr2!=null){
				ResultTable = (Hashtable) objArr2[0];
				SetAttributeTable = (Hashtable) objArr2[1];	
			}
			
			strReturn = GenerateFinalXML(ResultTable, SetAttributeTable);
		}catch (Exception e) {
			regInfo.getServiceLogger().printErr(e);
		}
		return strReturn;
	}
	
		/**
		 * Rebuilds nested XML under an Attributes root from SetAttributeTable, whose keys are
		 * dotted paths with [n] indexes such as Orders[2].Lines[1].Qty. Keys are first reduced to
		 * major elements. Each major element's path is then created, reusing the nodes it shares
		 * with the previous one, and RecursivelyCreateChildNodes adds its sub-elements and values.
		 */
		public String GenerateFinalXML(Hashtable ResultTable, Hashtable SetAttributeTable){
		String strReturn = ""; 
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document XMLDoc = builder.newDocument();

			Node root = XMLDoc.createElement("Attributes");
			XMLDoc.appendChild(root);

			ArrayList MajorElementsList = new ArrayList();

			for(Iterator it_SetAttr = SetAttributeTable.keySet().iterator();it_SetAttr.hasNext();){
				String strSetAttrTableKey = (String) it_SetAttr.next();

				// Indexed keys are cut after their first ], so Orders[2].Id and
				// Orders[2].Lines[1].Qty both give Orders[2] and are emitted together; keys
				// without [ stand as major elements on their own.
				if(strSetAttrTableKey.contains("[")){
					String strMajorArrayElement = strSetAttrTableKey.substring(0, strSetAttrTableKey.indexOf("]")+1);

					if(!MajorElementsList.contains(strMajorArrayElement)){
						MajorElementsList.add(strMajorArrayElement);
					}
					continue;
				}
				if(!MajorElementsList.contains(strSetAttrTableKey)){
					MajorElementsList.add(strSetAttrTableKey);
				}
			}

			// Sorting by string puts keys with a shared prefix next to each other, which the
			// prefix comparison below relies on; numbers compare as text, so Orders[10] comes
			// before Orders[2].
			Collections.sort(MajorElementsList);
			WSInterface.writeOut("MajorElementsList ************************************* \n" + MajorElementsList, this.regInfo);

			String strPreviousElement = "";
			String strCurrentElement = "";
			String strCommonString = "";
			String strRemainingString = "";
			String strLastParent = "";
			// CurrentParent carries over between iterations and points at the deepest node built
			// for the previous major element.
			Node CurrentParent = root;

			for(Iterator it_MajorElementsTable = MajorElementsList.iterator();it_MajorElementsTable.hasNext();){
				//Start creating nodes

				ArrayList HierarchyList = new ArrayList();

				String strMajorElement = (String) it_MajorElementsTable.next();
				Node newNode;

				strCurrentElement = strMajorElement;

				if(!strPreviousElement.equalsIgnoreCase("") && !strCurrentElement.equalsIgnoreCase("")){
					// For A.B[1] followed by A.B[2], CompareStrings gives common A and remainder
					// B[2]; HierarchyList then holds the common segments from deepest to
					// shallowest, and strLastParent is A, the node the new branch must hang from.
					Object[] objArray = CompareStrings(strPreviousElement, strCurrentElement);
					strCommonString = (String) objArray[0];
					strRemainingString = (String) objArray[1];

					if(!strCommonString.equalsIgnoreCase("")){
						if(strCommonString.contains(".")){
							String[] strHierarchyArray = strCommonString.split("\\.");

							strLastParent = strCommonString.substring(strCommonString.lastIndexOf(".") + 1);

							for(int i = 0; i < strHierarchyArray.length; i++){
								HierarchyList.add(strHierarchyArray[strHierarchyArray.length - i - 1]);
							}
						}
						else{
							strLastParent = strCommonString;
							HierarchyList.add(strCommonString);
						}
					}
				}
				
				// With no shared prefix (the first element, or two undotted ones such as Orders[1]
				// and Orders[2]), the full path is built from the root, each segment losing its
				// [n], so A.B[1] becomes <A><B> with CurrentParent at B.
				if(strCommonString.equalsIgnoreCase("")){
					CurrentParent = root;
					if(strMajorElement.contains(".")){
						CurrentParent = root;

						String[] strArray = strMajorElement.split("\\.");

						for(int i = 0; i < strArray.length; i++){
							String strNewNode = strArray[i];

							if(strNewNode.contains("[")){
								strNewNode = strNewNode.substring(0, strNewNode.indexOf("["));
							}
							newNode = XMLDoc.createElement(strNewNode);
							CurrentParent.appendChild(newNode);
							CurrentParent = newNode;
						}
					}
					else{
						if(strMajorElement.contains("[")){
							String strNewNode = strMajorElement.substring(0, strMajorElement.indexOf("["));
							newNode = XMLDoc.createElement(strNewNode);
							CurrentParent.appendChild(newNode);
							CurrentParent = newNode;
						}
						else{
							String strNewNode = strMajorElement;

							newNode = XMLDoc.createElement(strNewNode);
							CurrentParent.appendChild(newNode);
							CurrentParent = newNode;
						}
					}
				}
				else{
					//Performing garbage node cleanup
					if(!CurrentParent.getNodeName().equalsIgnoreCase(strLastParent)){
						// Climbs from the previous branch's deepest node and stops at the first
						// node named strLastParent (case-insensitive) whose ancestors match
						// HierarchyList, or at the root if no same-named node was met; a
						// same-named node with other ancestors sets bContinueFlag and the climb
						// goes on.
						boolean bContinueFlag = false;

						while(true){
							CurrentParent = CurrentParent.getParentNode();

							if(CurrentParent.getNodeName().equalsIgnoreCase(strLastParent) || CurrentParent == root){
								if(CurrentParent.getNodeName().equalsIgnoreCase(strLastParent)){
									Node TempNode = CurrentParent;
									for(Iterator it = HierarchyList.iterator();it.hasNext();){
										String strElement = (String) it.next();

										if(!strElement.equalsIgnoreCase(TempNode.getNodeName())){
											bContinueFlag = true;
											break;
										}

										TempNode = TempNode.getParentNode();

										if(TempNode == root)
											break;
									}
								}

								if(bContinueFlag){
									continue;
								}
								break;
							}
						}
					}
					if(strMajorElement.contains(".")){
						// Only the part after the last occurrence of strLastParent and its
						// following dot is created: for A.B[2] with last parent A, iTempIndex is
						// 0, the dot is at 1 and only <B> is added under the A that was found.
						int iTempIndex = strMajorElement.lastIndexOf(strLastParent);

						int iLastIndex = strMajorElement.indexOf(".", iTempIndex + 1);

						String strNodesRequired = strMajorElement.substring(iLastIndex + 1);

						if(strNodesRequired.contains(".")){
							String[] ArrNodesRequired = strNodesRequired.split("\\.");

							for(int i = 0; i < ArrNodesRequired.length; i++){
								String strNewNode = ArrNodesRequired[i];

								if(strNewNode.contains("[")){
									strNewNode = strNewNode.substring(0, strNewNode.indexOf("["));
								}
								
								newNode = XMLDoc.createElement(strNewNode);
								CurrentParent.appendChild(newNode);
								CurrentParent = newNode;
							}
						}
						else{
								if(strNodesRequired.contains("["))
									strNodesRequired = strNodesRequired.substring(0, strNodesRequired.indexOf("["));

							newNode = XMLDoc.createElement(strNodesRequired);
							CurrentParent.appendChild(newNode);
							CurrentParent = newNode;
						}
					}
					else{
						// An undotted major element is appended directly under the node the climb
						// stopped at.
						if(strMajorElement.contains("[")){
							String strNewNode = strMajorElement.substring(0, strMajorElement.indexOf("["));
							newNode = XMLDoc.createElement(strNewNode);
							CurrentParent.appendChild(newNode);
							CurrentParent = newNode;
						}
						else{
							String strNewNode = strMajorElement;
							
							newNode = XMLDoc.createElement(strNewNode);
							CurrentParent.appendChild(newNode);
							CurrentParent = newNode;
						}
					}
				}

				// Adds the values and inner indexed levels that belong to this major element
				// beneath the node just created.
				RecursivelyCreateChildNodes(CurrentParent, strMajorElement, XMLDoc, SetAttributeTable);
				
				strPreviousElement = strCurrentElement;
			}
			DOMSource source = new DOMSource(XMLDoc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			
			TransformerFactory tFactory = TransformerFactory.newInstance();

			Transformer transformer = tFactory.newTransformer();
			// The serialized string starts at the Attributes element, without an XML declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(source, result);
			strReturn = writer.toString();
		}catch(Exception e){
			regInfo.getServiceLogger().printErr(e);
		}
		return strReturn;	
	}
	
	/**
	 * Walks one response node depth first and builds dotted paths from strParentHierarchy. For
	 * array elements, strGeneratedParent (a name with a _KEY_n suffix) takes the place of the
	 * node's own name. ResultTable maps each path to the list of its child paths or to its trimmed
	 * text; each bare _KEY_ name maps to an Integer 0 marker that reserves its number.
	 * SetAttributeTable receives the values whose path has a placeholder in LeafNodeTable. The
	 * returned array holds the two tables passed in.
	 */
	public Object[] getChildInfo_FinalXML(Node node, String strParentHierarchy, String strGeneratedParent, Hashtable ResultTable, ArrayList StandardArrayList, Hashtable LeafNodeTable, Hashtable SetAttributeTable){
		// Separates a tag name from its array number in generated names such as Item_KEY_2.
		String strUnique = "_KEY_";
		try{
			NodeList list = null;
			String strNextParent = strParentHierarchy;

			//Variables required to decide whether to call recursive function on all children.
			/*******************************************************************************************
			Start
			*******************************************************************************************/
			int childNodesLength = node.getChildNodes().getLength();
			
			Hashtable ChildElementCountTable = new Hashtable();
			
			String strParentLastString = "";
			if(strNextParent.contains(".")){
				strParentLastString = strNextParent.substring(strNextParent.lastIndexOf(".") + 1);
			}
			/*******************************************************************************************
			End
			*******************************************************************************************/

			if(!strGeneratedParent.equalsIgnoreCase("") && !strGeneratedParent.equalsIgnoreCase(null)){
				// A generated name replaces the node name, so the second Item under #document.Resp
				// gets the path #document.Resp.Item_KEY_2.
				strNextParent = strParentHierarchy + "." + strGeneratedParent;
			}
			else{
				strNextParent = strParentHierarchy + "." + node.getNodeName();
			}

			if(node.hasChildNodes()){// Finding no of child element nodes
				int iChildCount = node.getChildNodes().getLength();
				int iElementCount = 0;

				String strSingleChildElement = "";
				Node SingleChildElementNode = null;
				// Counts element children by name; strSingleChildElement and its node end up as
				// the last name seen for the first time, which is the only child's name when there
				// is just one element.
				for(int i = 0; i < iChildCount; i++){
					if(node.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE){
						iElementCount++;
						
						String strElementName = node.getChildNodes().item(i).getNodeName();

						if(ChildElementCountTable.containsKey(strElementName)){
							int iCurrentCount = Integer.parseInt(String.valueOf(ChildElementCountTable.get(strElementName)));
							
							int iNewCount = iCurrentCount + 1;
							
							ChildElementCountTable.put(strElementName, iNewCount);
						}
						else{
							ChildElementCountTable.put(strElementName, 1);
							strSingleChildElement = strElementName;
							SingleChildElementNode = node.getChildNodes().item(i);
						}
					}
				}
				if(node.getNodeType() != Node.TEXT_NODE && iElementCount != 0){
					String strResultTableKey = "";
					list = node.getChildNodes();

					String strChildElementName = "";

					String strGenParent = "";

					// A lone child of an array tag takes this branch too, so it gets its index.
					if(iElementCount > 1 || StandardArrayList.contains(strSingleChildElement)){
						for(int j=0; j < iChildCount; j++){
							Node node1 = node.getChildNodes().item(j);

							if(node1.getNodeType() == Node.ELEMENT_NODE){

								ArrayList ExistingElementsList = new ArrayList();

								strChildElementName = node1.getNodeName();
								strResultTableKey = strChildElementName;

								int iChildElementCount = Integer.parseInt(String.valueOf(ChildElementCountTable.get(strChildElementName)));

								// Names that repeat under the same parent, and every element of an
								// array tag, even a lone one, get a _KEY_ number.
								if(iChildElementCount > 1 || StandardArrayList.contains(node1.getNodeName())){
									//check if it is an array as denoted in mappingXML
									if(StandardArrayList.contains(node1.getNodeName())){
										// Numbers are claimed in the shared ResultTable, which
										// lives for the whole walk, so numbering runs across the
										// document rather than per parent: two parents with two
										// Items each give Item_KEY_1 and 2, then 3 and 4.
										int occurrence=1;

										strResultTableKey = strChildElementName + strUnique + occurrence;
										while(ResultTable.containsKey(strResultTableKey)){
											occurrence++;
											strResultTableKey = strChildElementName + strUnique + occurrence;
										}

										ResultTable.put(strResultTableKey, new Integer(0));

										strGenParent = strResultTableKey;
									}
									else{//Application Error
										//Repeated child element that is not declared as an array tag
										String strTempParent = "";

										// The exception is caught at the end of this call, so the
										// remaining children and the text of this node are skipped
										// while the callers carry on; the message drops the _KEY_
										// suffix when this node is itself an array element.
										if(!strGeneratedParent.equalsIgnoreCase("") && strGeneratedParent.contains(strUnique)){
											strTempParent = strNextParent.substring(0, strNextParent.lastIndexOf(strUnique));

											throw new Exception("Array tag Invalid. Please check tag : " + strTempParent + "." + node1.getNodeName());
										}
										else{
											throw new Exception("Array tag Invalid. Please check tag : " + strNextParent + "." + node1.getNodeName());
										} 
									}
								}
										// Non-array children keep their own tag as generated name,
										// so their paths equal the plain tag path.
										strGenParent = strResultTableKey;
								
										String strResultTableValue = strNextParent + "." + strResultTableKey;

										// Appends to a child list already recorded for this path
										// rather than replacing it.
										if(ResultTable.containsKey(strNextParent)){
											ExistingElementsList = (ArrayList) ResultTable.get(strNextParent);

											ExistingElementsList.add(strResultTableValue);

											ResultTable.put(strNextParent, ExistingElementsList);
										}
										else{
											ArrayList NewElementsList = new ArrayList();
											NewElementsList.add(strResultTableValue);
											ResultTable.put(strNextParent, NewElementsList);
										}
										
										Object[] obj_Return = getChildInfo_FinalXML(node1, strNextParent, strGenParent, ResultTable, StandardArrayList, LeafNodeTable, SetAttributeTable);
										ResultTable = (Hashtable) obj_Return[0];
							}
			
						}
					}
					else{
						
						// A lone non-array element child gets a fresh one-entry list, replacing
						// whatever was stored for this path, and is walked with no generated name,
						// so its path uses its tag name.
						ArrayList NewElementsList = new ArrayList();
						NewElementsList.add(strNextParent + "." + strSingleChildElement);
						ResultTable.put(strNextParent, NewElementsList);

						
						
						Object[] obj_Return = getChildInfo_FinalXML(SingleChildElementNode, strNextParent, strGenParent, ResultTable, StandardArrayList, LeafNodeTable, SetAttributeTable);
						ResultTable = (Hashtable) obj_Return[0];
					
					}
				}
				// Text children are handled after the element children; a value is kept only if
				// something remains once newlines, tabs and surrounding spaces are removed.
				for(int i = 0; i < childNodesLength; i++){
					Node ChildNode = node.getChildNodes().item(i);

					if(ChildNode.getNodeType() == Node.TEXT_NODE && !ChildNode.getNodeValue().equals(null) && !ChildNode.getNodeValue().equals("")){
						if(ChildNode.getNodeName().equalsIgnoreCase("Count")){
						}

						String strChildNodeValue = ChildNode.getNodeValue();

						if(strChildNodeValue.contains("\n")){
							strChildNodeValue = strChildNodeValue.replaceAll("\n", "");
						}
						if(strChildNodeValue.contains("\t")){
							strChildNodeValue = strChildNodeValue.replaceAll("\t", "");
						}
						
						if(!strChildNodeValue.trim().equalsIgnoreCase("")){
							// The stored text replaces any child list under the same path, and is
							// the trimmed original, so inner newlines stay.
							ResultTable.put(strNextParent, ChildNode.getNodeValue().trim());

							//Collect array indexes and build the lookup key for the mapping table
							String strPart = "";
							String strRemainingString = strNextParent;
							// Holds one array number per _KEY_ segment of the path, in path order,
							// with room for 100.
							String[] IndexArray = new String[100];

							String strGetKeyFromMappingTable = "";

							int iIndexArray = 0;

							// Rebuilds the path without numbers: #document.Resp.Item_KEY_2.Name
							// becomes #document.Resp.Item.Name with IndexArray holding 2, the form
							// in which getChildInfo_MappingXML stored its keys.
							while(!strRemainingString.equalsIgnoreCase("")){
								if(strRemainingString.contains(".")){
									strPart = strRemainingString.substring(0, strRemainingString.indexOf("."));
									strRemainingString = strRemainingString.substring(strRemainingString.indexOf(".") + 1);
								}
								else{
									strPart = strRemainingString;
									strRemainingString = "";
								}

								if(strPart.contains(strUnique)){
									int iLastIndex = strPart.lastIndexOf(strUnique);

									String strTagName = strPart.substring(0, iLastIndex);
									String strValue = strPart.substring(iLastIndex + strUnique.length());

									IndexArray[iIndexArray] = strValue;
									iIndexArray++;

									if(strGetKeyFromMappingTable.equalsIgnoreCase("")){
										strGetKeyFromMappingTable = strTagName;
									}
									else{
										strGetKeyFromMappingTable = strGetKeyFromMappingTable + "." + strTagName;
									}
								}
								else{
									if(strGetKeyFromMappingTable.equalsIgnoreCase("")){
										strGetKeyFromMappingTable = strPart;
									}
									else{
										strGetKeyFromMappingTable = strGetKeyFromMappingTable + "." + strPart;
									}
								}
							}

							// Text whose path has no placeholder in the mapping is recorded in
							// ResultTable only.
							String strSetAttrXMLKey = (String) LeafNodeTable.get(strGetKeyFromMappingTable);

							String strPlaceholder = "";

							if(strSetAttrXMLKey!=null){
								if(strSetAttrXMLKey.contains("[]")){
									int iIndexArrayCount = 0;
									// Each [] in the placeholder takes the next collected number
									// from left to right, so Orders[].Name with IndexArray holding
									// 2 becomes Orders[2].Name; a later value with the same final
									// key replaces the earlier one.
									while(strSetAttrXMLKey.contains("[]")){
										strSetAttrXMLKey = strSetAttrXMLKey.replaceFirst("\\[\\]", "[" + IndexArray[iIndexArrayCount] + "]");
										iIndexArrayCount++;
									}

									SetAttributeTable.put(strSetAttrXMLKey, ChildNode.getNodeValue().trim().replace("\t", ""));
								}
								else{
									SetAttributeTable.put(strSetAttrXMLKey, ChildNode.getNodeValue().trim().replace("\t", ""));
									
								}
								
							}
						}
					}
				}
			}
		}catch(Exception e){
			regInfo.getServiceLogger().printErr(e);
		}
		return new Object[] {ResultTable, SetAttributeTable};
	}
	
	/**
	 * Casts each ResultTable key to String, falling back to Integer, and each value to String,
	 * then Integer, then ArrayList, the three kinds of value getChildInfo_FinalXML stores.
	 */
	void printResult(Hashtable ResultTable){
		for(Iterator it = ResultTable.keySet().iterator();it.hasNext();){
			Object objKey = it.next();

			String strKey="";
			try{
				strKey = (String) objKey;
			}catch(Exception e){
				Integer IObj = new Integer(0);

				IObj = (Integer) objKey;

				strKey = String.valueOf(IObj.intValue());
			}
			Object objValue = ResultTable.get(objKey);
			try{
				String strValue = (String) objValue;
			}catch (Exception e) {
				try{
					Integer IValue = new Integer(0);

					IValue = (Integer) objValue;

					int iValue = IValue.intValue();
				}catch(Exception e2){
					ArrayList ArrayListValue = (ArrayList) objValue;
				}
			}
		}
	}
	
	/**
	 * Adds under root the content of SetAttributeTable that belongs to strNodeHierarchy. A key
	 * without [ is a single value and becomes a text node of root. An indexed key is narrowed to a
	 * working prefix. Every key containing that prefix is sorted and turned into text, leaf
	 * elements, or a further recursive call when an entry goes down into another indexed level.
	 */
	void RecursivelyCreateChildNodes(Node root, String strNodeHierarchy, Document XMLDoc, Hashtable SetAttributeTable){
		boolean bMakeCall = false;

		if(strNodeHierarchy.contains("[")){
			String strWorkingString = "";
			String strCreateNode = "";

			Node CurrentParent = root;

			String strCurrentNodeName = root.getNodeName();

			boolean bIsMajorElement = false;

			int j1 = 0;
			int j2 = 0;

			if(strNodeHierarchy.contains(".")){
				if(strNodeHierarchy.contains("]")){
					if(strNodeHierarchy.indexOf("]") != strNodeHierarchy.length()-1){
						// Finds the index after root's own tag: for Orders[2].Lines[1].Qty under
						// an Orders node, i is 0, i1 is 8 and i2 is 17, giving working string
						// Orders[2].Lines[1] and group node Lines, read from i1+2 (past the ].) up
						// to its [.
						int i = strNodeHierarchy.indexOf(strCurrentNodeName + "[");
						int i1 = strNodeHierarchy.indexOf("]", i);
						int i2 = strNodeHierarchy.indexOf("]", i1+1);

						if(i2>0){
							strWorkingString = strNodeHierarchy.substring(0, i2+1);
						}

						j1 = i1;
						j2 = i2;

						try{
							if(i1 != -1 && i2 != -1){
								strCreateNode = strNodeHierarchy.substring(i1+2, i2);
								strCreateNode = strCreateNode.substring(0, strCreateNode.indexOf("["));
							}
						}catch(Exception e){
							regInfo.getServiceLogger().printErr(e);
						}
					}
					else{
						// A dotted key whose first ] is its last character, such as A.B[1], is its
						// own working string and creates no group node.
						strWorkingString = strNodeHierarchy;
					}
				}
			}
			else{
				// An undotted key such as Orders[2] is its own working string.
				strWorkingString = strNodeHierarchy;
			}

			if(strNodeHierarchy.contains("[")){
				// bIsMajorElement marks a top-level indexed key such as Orders[2].
				if(strNodeHierarchy.contains("]") && strNodeHierarchy.indexOf("]") == strNodeHierarchy.length() -1 && !strNodeHierarchy.contains(".")){
					bIsMajorElement = true;
				}

				ArrayList AllChildList = new ArrayList();
				
				for(Iterator it_SetAttr = SetAttributeTable.keySet().iterator();it_SetAttr.hasNext();){
					String strSetAttrTableKey = (String) it_SetAttr.next();

					// Matching is by substring, not prefix, so a key is gathered wherever the
					// working string occurs in it.
					if(strSetAttrTableKey.contains(strWorkingString)){
						AllChildList.add(strSetAttrTableKey);
					}
				}

				// The group node for the inner indexed level is created once, and all entries of
				// this call go under it.
				if(!strCreateNode.equals("")){
					Node groupNode = XMLDoc.createElement(strCreateNode);
					CurrentParent.appendChild(groupNode);
					CurrentParent = groupNode;
				}

				// Sorting puts entries of the same inner indexed level next to each other.
				Collections.sort(AllChildList);

				String strPreviousEntry = "";
				String strChoppedEntry = "";

				for(Iterator it_AllChild = AllChildList.iterator();it_AllChild.hasNext();){
					bMakeCall = false;

					Object objEntry = it_AllChild.next();
					String strAllChildEntry = (String) objEntry;

					String strCheckNextString = "";
					//Checks if strPreviousEntry string is not blank and strAllChildEntry is not blank
					if(!strPreviousEntry.equalsIgnoreCase("") && !strAllChildEntry.equalsIgnoreCase("")){
						// strCheckNextString is the entry's part after what it shares with the
						// previous entry, e.g. Name for Orders[2].Id followed by Orders[2].Name.
						Object[] comparison = CompareStrings(strPreviousEntry, strAllChildEntry);

						if(comparison != null){
							String strCommonString = (String) comparison[0];
							strCheckNextString = (String) comparison[1];

							// A remainder containing [ means the entry goes into another indexed
							// level, which a recursive call builds.
							if(strCheckNextString.contains("[")){
								bMakeCall = true;
							}
							else{
								if(!bIsMajorElement){
									int iChildCount = CurrentParent.getChildNodes().getLength();

									boolean bNodeExists = false;
									Node TempNode;
									for(int i=1; i<iChildCount; i++){
										TempNode = CurrentParent.getChildNodes().item(i);
										if(TempNode.getNodeType() == Node.ELEMENT_NODE && TempNode.getNodeName().equalsIgnoreCase(strCheckNextString)){
										}
									}
								}
							}
						}
					}
					else{
						// The first entry is compared with the working string itself, so for
						// Orders[2] and Orders[2].Id the remainder is Id.
						Object[] comparison = CompareStrings(strWorkingString, strAllChildEntry);

						if(comparison!=null)
							strCheckNextString = (String) comparison[1];

						if(strCheckNextString.contains("[")){
							bMakeCall = true;
						}
					}

					strPreviousEntry = strAllChildEntry;

					// An entry that does not contain the working string followed by a dot, such as
					// the working key itself, gives its value to CurrentParent as plain text.
					strChoppedEntry = strAllChildEntry.replace(strWorkingString + ".", "");
					if(strChoppedEntry.equalsIgnoreCase(strAllChildEntry)){
						String strNodeText = (String) SetAttributeTable.get(strAllChildEntry);
						
						CurrentParent.appendChild(XMLDoc.createTextNode(strNodeText));
					}
					else{
						
						// The recursive call receives the full entry and builds that inner level
						// under CurrentParent.
						if(bMakeCall){
							RecursivelyCreateChildNodes(CurrentParent, strAllChildEntry, XMLDoc, SetAttributeTable);
						}
						else{
							// Entries still holding [ after the working prefix is removed are
							// skipped here: a recursive call for an earlier entry of that level
							// already gathered them, e.g. Orders[2].Lines[1].Sku after
							// Orders[2].Lines[1].Qty.
							if(!strChoppedEntry.contains("[")){
								String strNewNode = "";
								// The leaf is named by the remainder; a dotted remainder such as
								// Addr.City makes one element whose name keeps the dot.
								if(!strCheckNextString.equalsIgnoreCase("")){
									strNewNode = strCheckNextString;
								}
								else{
									strNewNode = strChoppedEntry;
								}

								Node leaf = XMLDoc.createElement(strNewNode);
								
								String strNodeText = (String) SetAttributeTable.get(strAllChildEntry);
								leaf.appendChild(XMLDoc.createTextNode(strNodeText));
								
								CurrentParent.appendChild(leaf);
							}
						}
					}
				}
			}
		}
		else{
			// Without [ the key is a plain value, so its text goes straight into root, which
			// GenerateFinalXML created from the same key.
			Object objValue = SetAttributeTable.get(strNodeHierarchy);
			String strValue = (String) objValue; 

			root.appendChild(XMLDoc.createTextNode(strValue));
		}
	}
	
	/**
	 * Splits both paths on dots and returns the leading segments they share, joined with dots,
	 * followed by the rest of strNext after them. Two undotted strings share all or nothing:
	 * Orders[1] against Orders[2] gives common "" and remainder Orders[2]. Matching here is
	 * case-sensitive, while callers compare node names ignoring case.
	 */
	public Object[] CompareStrings(String strPrevious, String strNext){
		StringBuffer strCommonString = new StringBuffer("");
		StringBuffer strNextUncommonPortion = new StringBuffer("");

		if(!strPrevious.contains(".") && !strNext.contains(".")){
			if(strPrevious.equals(strNext)){
				strCommonString.append(strNext);
			}
			else{
				strNextUncommonPortion.append(strNext);
			}
		}
		else{
			int iLastPos = -1;

			String[] strPrevArray = strPrevious.split("\\.");
			String[] strNextArray = strNext.split("\\.");

			int loopVar = strPrevArray.length < strNextArray.length ? strPrevArray.length : strNextArray.length;

			for(int i=0; i<loopVar; i++){
				if(strPrevArray[i].equals(strNextArray[i])){
					if(strCommonString.toString().equals(""))
						strCommonString.append(strPrevArray[i]);
					else
						strCommonString.append(".").append(strPrevArray[i]);

					iLastPos = i;
				}
				else
					break;
			}
			// If no segment matched, iLastPos stays -1 and the whole of strNext is returned as the
			// remainder.
			for(int iCount = iLastPos + 1; iCount < strNextArray.length; iCount++){
				if(strNextUncommonPortion.toString().equals(""))
					strNextUncommonPortion.append(strNextArray[iCount]);
				else
					strNextUncommonPortion.append(".").append(strNextArray[iCount]);
			}
		}

		return new Object[] {strCommonString.toString(), strNextUncommonPortion.toString()};
	}
	
	/**
	 * Parses the mapping XML and returns its placeholder table and IsArray tag list; after a
	 * failure both are returned as far as they were filled, which is empty when parsing itself
	 * fails.
	 */
	public Object[] ParseMappingXML(InputStream is){
		Hashtable LeafNodeTable = new Hashtable();
		ArrayList StandardArrayList = new ArrayList();
		Hashtable ResultTable = new Hashtable();

		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = null;

			builder = factory.newDocumentBuilder();
			Document XMLDoc = builder.parse(is);

			NodeList list = XMLDoc.getChildNodes();
			int iListLength=list.getLength();

			for(int i = 0; i < iListLength; i++){
				Node node = list.item(i);

				LeafNodeTable = getChildInfo_MappingXML(node, node.getParentNode().getNodeName(), LeafNodeTable, StandardArrayList, true);
			}
		}catch(Exception e){
			regInfo.getServiceLogger().printErr(e);
		}

		return new Object[] {LeafNodeTable, StandardArrayList};
	}
	
	/**
	 * Records a placeholder for each text node whose trimmed value starts and ends with ?, under
	 * the dotted path of its ancestors' names. The path uses the parent's name, not the node's
	 * own: the top-level call uses #document, and each deeper call appends its parent's name. So
	 * ?X? inside Resp/Name is stored as #document.Resp.Name mapped to X.
	 */
	public Hashtable getChildInfo_MappingXML(Node node, String strNextParentHierarchy, Hashtable LeafNodeTable, ArrayList StandardArrayList, boolean bFirstNode){
		String strStartingText = "?";
		String strEndingText = "?";

		NodeList list = null;

		String strNextParent = "";

		boolean bIsArray = false;
		boolean bIsChildOfArray = false;

		String strDebug = node.getNodeName();

		int childNodesLength = node.getChildNodes().getLength();

		if(bFirstNode){
			strNextParent = node.getParentNode().getNodeName();
			// Only the top-level call from ParseMappingXML uses the first-node form; it passes
			// false on to every child.
			bFirstNode = false;
		}
		else{
			strNextParent = strNextParentHierarchy + "." + node.getParentNode().getNodeName();
		}

		NamedNodeMap map = node.getAttributes();

		if(map != null){
			// The tag name is added when the attribute is true. The recorded name applies
			// to that tag wherever it appears, not only at this path.
			Node nodeIsArray = map.getNamedItem("IsArray");
			if(nodeIsArray != null){
				bIsArray = Boolean.valueOf(nodeIsArray.getNodeValue());
				if(bIsArray)
					StandardArrayList.add(node.getNodeName());
			}
		}

		int iChildCount = node.getChildNodes().getLength();

		if(node.hasChildNodes() && node.getNodeType() != Node.TEXT_NODE){
			list = node.getChildNodes();

			for(int j=0; j < iChildCount; j++){
				Node node1 = node.getChildNodes().item(j);

				LeafNodeTable = getChildInfo_MappingXML(node1, strNextParent, LeafNodeTable, StandardArrayList, bFirstNode);
			}
		}

		if(node.getNodeType() == Node.TEXT_NODE && !node.getNodeValue().equals(null)){
			if(node.getNodeValue().trim().startsWith(strStartingText) && node.getNodeValue().trim().endsWith(strEndingText)){
				String strNode = node.getNodeValue().trim();

				// The first and last characters, the two ? marks, are removed; a later placeholder
				// at the same path replaces the earlier one.
				strNode = strNode.substring(1, strNode.length() -1);

				LeafNodeTable.put(strNextParent, strNode);
			}
		}

		return LeafNodeTable;
	}
}
