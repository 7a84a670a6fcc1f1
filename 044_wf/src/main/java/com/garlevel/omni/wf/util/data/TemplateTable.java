package com.garlevel.omni.wf.util.data;

import java.util.HashMap;
import java.util.List;

/** A table of a document template: its name and its rows, each a map of "TABLE.COLUMN" to cell. */
public class TemplateTable {
	private final String tableName;
	private final List<HashMap<String, TemplateColumn>> tableData;

	public TemplateTable(String tableName, List<HashMap<String, TemplateColumn>> tableData) {
		this.tableName = tableName;
		this.tableData = tableData;
	}

	public String getTableName() {
		return tableName;
	}

	public List<HashMap<String, TemplateColumn>> getTableData() {
		return tableData;
	}
}
