package com.garlevel.omni.wf.util.data;

/** One cell of a template table row. */
public class TemplateColumn {
	private final Object value;

	public TemplateColumn(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
