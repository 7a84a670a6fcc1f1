/*
 * Carries the metadata of one workflow variable field: variable and field IDs, user-defined and
 * system-defined names, an array flag, the variable type, type IDs and WFType. A field links up to
 * its parent and down to its children through an insertion-ordered map keyed by String, so
 * instances form a tree.
 */
package com.garlevel.omni.wf.data.variable;

import java.util.LinkedHashMap;

public class WFFieldInfo
	{
		private int VariableId;
		private int VarFieldId;

		private String userDefinedName;
		private String systemDefinedName;

		private boolean isArray;
		private int VariableType;

		private WFFieldInfo parent = null;

		private LinkedHashMap<String,WFFieldInfo> childInfoMap = null;

		private int TypeId;
		private int TypeFieldId;
		private int WFType;

		public WFFieldInfo(int vid,int vfid,String udn,String sdn,boolean isA,int vt,WFFieldInfo p,LinkedHashMap<String,WFFieldInfo> childMap,int tid,int tfid,int wft)
			{
				this.VariableId = vid;
				this.VarFieldId = vfid;

				this.userDefinedName = udn;
				this.systemDefinedName = sdn;

				this.isArray = isA;
				this.VariableType = vt;

				this.parent = p;

				// The map is stored by reference, not copied, so changes made by the caller or
				// through getChildInfoMap show up in this object.
				this.childInfoMap = childMap;

				this.TypeId = tid;
				this.TypeFieldId = tfid;
				this.WFType = wft;
			}

		// initializes only some of the fields
		public WFFieldInfo(int variableId,int varFieldId,String userDefinedName,LinkedHashMap<String,WFFieldInfo> childMap)
			{
				// systemDefinedName and parent stay null, the other int fields stay 0 and isArray
				// stays false, so isComplex returns false for objects built this way.
				this.VariableId = variableId;
				this.VarFieldId = varFieldId;

				this.userDefinedName = userDefinedName;

				this.childInfoMap = childMap;
			}

		public LinkedHashMap<String,WFFieldInfo> getChildInfoMap()
			{
				return childInfoMap;
			}

		public int getVariableId()
			{
				return VariableId;
			}

		public int getVarFieldId()
			{
				return VarFieldId;
			}

		public String getUserDefinedName()
			{
				return userDefinedName;
			}

		public String getSystemDefinedName()
			{
				return systemDefinedName;
			}

		public boolean isArray()
			{
				return isArray;
			}

		public int getVariableType()
			{
				return VariableType;
			}

		public WFFieldInfo getParent()
			{
				return parent;
			}

		public int getTypeId()
			{
				return TypeId;
			}

		public int getTypeFieldId()
			{
				return TypeFieldId;
			}

		public int getWFType()
			{
				return WFType;
			}

		// type 11 is the complex type
		public boolean isComplex()
			{
				return WFType == 11;
			}
	}
