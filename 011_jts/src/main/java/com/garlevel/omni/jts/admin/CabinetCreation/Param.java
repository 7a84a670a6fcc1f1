package com.garlevel.omni.jts.admin.CabinetCreation;

/**
 * One argument of a cabinet-creation procedure call: the java.sql.Types code (1 CHAR, 4 INTEGER,
 * -10 cursor) and its value; null is sent as SQL NULL and "Out" marks an output parameter.
 */
class Param
{
	int type;
	String value;

	Param(int type, String value)
	{
		this.type = type;
		this.value = value;
	}
}
