/*
 * Turns an attribute XML document into nested LinkedHashMaps that callers read by path. parseXml
 * builds a DOM and hands the first Attributes element to traverseChildNode. traverseChildNode
 * recurses through elements, storing text under upper-cased dotted paths, and asks isArray whether
 * an element's occurrences should be gathered as a list of maps. getNodeCount and getCountByName
 * separately search a DOM subtree for a dotted path and count matching children, sharing the
 * nodeCount and counting fields across recursive calls.
 */
package com.garlevel.omni.wf.ws.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.ws.data.attribute.WFAttribute;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
* Parses an attribute XML string into a map keyed by the upper-cased,
* dot-separated node hierarchy. Array attributes are collected as lists of maps.
*/

public class WFParseAttribute
{
  // ------------------------------------------------------------------------
  // Member Variables

  int nodeCount = 0;

  /**
   * True while an outermost getNodeCount call is running, so that nested calls do not reset
   * nodeCount. Concurrent calls on one instance would interfere through this state.
   */
  private boolean counting = false;

  private RegistrationInfo regInfo = null;

  // ------------------------------------------------------------------------
  // Constructors

  public WFParseAttribute(RegistrationInfo regInfo)
  {
    this.regInfo = regInfo;
  }

  // ------------------------------------------------------------------------

  // ------------------------------------------------------------------------
  // Class Methods

  public LinkedHashMap parseXml(String fetchAttributeXml, LinkedHashMap<String, WFAttribute> attributeMap)
  {
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // no external entities or DTDs are resolved
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = dbf.newDocumentBuilder();

      Document doc = db.parse(new InputSource(new StringReader(fetchAttributeXml)));
      doc.getDocumentElement().normalize();

      // Only the first Attributes element is used. If there is none, item(0) is null,
      // traverseChildNode fails inside its own catch and returns null, and parseXml then returns
      // null.
      NodeList rList = doc.getElementsByTagName("Attributes");
      Node root = rList.item(0);
      LinkedHashMap hMap = new LinkedHashMap();

      hMap = traverseChildNode(null, root, hMap, attributeMap);

      return hMap;
    }
    catch (Exception ex)
    {
      WSInterface.writeErr("", ex, regInfo);
    }

    return null;
  }

  private LinkedHashMap traverseChildNode(String pName, Node root, LinkedHashMap hsMap, LinkedHashMap<String, WFAttribute> attributeMap)
  {
    try
    {
      NodeList nList = root.getChildNodes();
      String ParentName = null;

      for (int i = 0; i < nList.getLength(); i++)
      {
        // Each child starts again from the parent's path, so siblings do not pick up each other's
        // names.
        ParentName = pName;

        if (nList.item(i) != null
          && (nList.item(i).getNodeType() == Node.ELEMENT_NODE || nList.item(i).getNodeType() == Node.TEXT_NODE))
        {
          if (nList.item(i).getNodeType() == Node.TEXT_NODE)
          {
            // Text directly under the root is dropped because it has no path yet. Whitespace text
            // between child elements is also stored under the parent's key, and each later text
            // node overwrites the earlier one.
            if (ParentName != null)
              hsMap.put(ParentName.toUpperCase(), nList.item(i).getNodeValue());
          }
          else
          {
            if (ParentName != null)
            {
              ParentName = ParentName + "." + nList.item(i).getNodeName();
            }
            else
              ParentName = nList.item(i).getNodeName();

            // For an array element, each occurrence gets its own fresh map, which is appended to
            // the list stored under the element's path. Keys inside that map keep the full path;
            // for example, child NAME of A.ITEM is stored as "A.ITEM.NAME".
            if (isArray(nList.item(i), attributeMap))
            {
              ArrayList<LinkedHashMap> arrList = new ArrayList();
              if (hsMap.containsKey(ParentName.toUpperCase()))
              {
                arrList = (ArrayList) hsMap.get(ParentName.toUpperCase());
              }
              LinkedHashMap hssMap = new LinkedHashMap();
              // A null result means a nested call failed; passing it up makes the whole parse
              // return null.
              if (traverseChildNode(ParentName, nList.item(i), hssMap, attributeMap) == null)
                return null;
              arrList.add(hssMap);
              hsMap.put(ParentName.toUpperCase(), arrList);
            }
            else if (traverseChildNode(ParentName, nList.item(i), hsMap, attributeMap) == null)
              return null;
          }
        }
      }

      return hsMap;
    }
    catch (Exception ex)
    {
      WSInterface.writeErr("", ex, regInfo);
    }
    return null;
  }

  private boolean isArray(Node node, LinkedHashMap<String, WFAttribute> attributeMap)
  {
    NamedNodeMap attrList = node.getAttributes();

    Attr VariableIdAttr = (Attr) attrList.getNamedItem("VariableId");
    Attr VarFieldIdAttr = (Attr) attrList.getNamedItem("VarFieldId");

    // The key is VariableId#VarFieldId, so attributes 10 and 2 give "10#2", and attributeMap must
    // use the same format. An element missing either attribute makes getValue throw
    // NullPointerException, which traverseChildNode catches, so the parse yields null.
    String key = VariableIdAttr.getValue() + "#" + VarFieldIdAttr.getValue();
    WFAttribute wfAttr = attributeMap.get(key);

    if (wfAttr == null)
      return false;
    else
    {
      return wfAttr.isArray();
    }
  }

  public void readHashMap(LinkedHashMap pMap)
  {
    Iterator itr = pMap.keySet().iterator();
    while (itr.hasNext())
    {
      Object key = itr.next();

      Object value = pMap.get(key);
      if (value instanceof ArrayList)
      {
        ArrayList arr = (ArrayList) value;
        for (int i = 0; i < arr.size(); i++)
        {

          if (arr.get(i) instanceof LinkedHashMap)
          {
            readHashMap((LinkedHashMap) arr.get(i));
          }
          else
          {
            if ( ! arr.get(i).toString().equalsIgnoreCase( "\n" ) )
            {
            }
          }
        }
      }
      else if (value instanceof String)
      {
        String str = (String) value;
      }
    }
  }

  public int getNodeCount(String strNode, Node attNode, String nodeHier)
  {
    boolean flag = false;
    if (flag)
    {
      return nodeCount;
    }

    // strNode must contain a dot: "A.B.C" splits into the parent path "A.B" and the child name
    // "C". Without a dot, substring(0, -1) throws StringIndexOutOfBoundsException.
    String hier = strNode.substring(0, strNode.lastIndexOf("."));
    String stNode = strNode.substring(strNode.lastIndexOf(".") + 1);

    boolean outer = !counting;
    if (outer)
    {
      nodeCount = 0;
      counting = true;
    }

    NodeList nList = attNode.getChildNodes();
    for (int cnt = 0; cnt < nList.getLength() && !flag; cnt++)
    {
      String strNodeHier = nodeHier;
      if (nList.item(cnt) != null && nList.item(cnt).getNodeType() == Node.ELEMENT_NODE)
      {
        if (strNodeHier != null)
        {

          strNodeHier = strNodeHier + "." + nList.item(cnt).getNodeName();
        }
        else
        {
          strNodeHier = nList.item(cnt).getNodeName();
        }

        // Paths are compared ignoring case. On a match, the children named stNode under that
        // element are counted and the loop at this level stops; otherwise the search descends with
        // the longer path.
        if (strNodeHier.equalsIgnoreCase(hier))
        {
          nodeCount = getCountByName(stNode, nList.item(cnt));
          flag = true;
        }
        else
          getNodeCount(strNode, nList.item(cnt), strNodeHier);
      }
    }
    // Only the outermost call clears the counting flag, so the next top-level call starts again
    // from zero.
    if (outer)
      counting = false;
    return nodeCount;
  }

  private int getCountByName(String cntNodeStr, Node hrcyNode)
  {
    int count1 = 0;
    NodeList ndList = hrcyNode.getChildNodes();
    Node fstChild = hrcyNode.getFirstChild();

    // The index and the fstChild sibling pointer advance together, so fstChild is the same node as
    // ndList.item(cnt). For example, children C, text, C, D counted for name "C" give 2.
    for (int cnt = 0; cnt < ndList.getLength(); cnt++)
    {
      if (ndList.item(cnt) != null && ndList.item(cnt).getNodeType() == Node.ELEMENT_NODE)
      {
        if (fstChild.getNodeName().equalsIgnoreCase(cntNodeStr))
        {
          count1++;
        }
      }
      fstChild = fstChild.getNextSibling();
    }

    return count1;
  }

}
