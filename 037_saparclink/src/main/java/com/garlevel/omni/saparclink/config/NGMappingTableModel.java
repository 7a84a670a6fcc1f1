/*
 * Serves a read-only Swing table of NGArcLinkMapping rows kept in m_vector, giving six text
 * columns from each row's getters. Rows arrive through addData and leave through removeRow, and
 * each fires a table event so the table re-reads its rows. The inner listeners share the model's
 * sort column, sort direction, flag and column count. A header click updates the sort state and
 * sorts m_vector in place, while column add and remove events keep the column count in step.
 */
package com.garlevel.omni.saparclink.config;

import com.garlevel.omni.saparclink.data.NGArcLinkMapping;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Model for Table used by UI form.
 */
public class NGMappingTableModel extends AbstractTableModel {
	
	/**
	 * Header texts in model-column order; getValueAt returns values in this same order, and
	 * m_columnsCount starts from this length, 6.
	 */
	private String[] columnNames = {
			"DataClass",
			"FieldName",
			"BusinessObject",
			"DocumentType",
			"DocumentClass",
			"Description",
	};
	
	private Object [][] data = new Object [][] {

	};
	
	/**
	 * Rows shown by the table, one NGArcLinkMapping each; getRowCount, getValueAt and the header
	 * sort all read this Vector directly.
	 */
	Vector m_vector = new Vector();
	int m_columnsCount = columnNames.length;
	boolean flag = false;
	/**
	 * Model index of the sort column, starting at 1 (FieldName).
	 */
	int m_sortCol = 1;
	boolean m_sortAsc = true;
	int m_result = 0;
	private JTable mappingJTable = null;
	
	public NGMappingTableModel(JTable mappingJTable){
		this.mappingJTable = mappingJTable;
	}
	
	/**
	 * Returns a new list of the current rows in their current order; changing that list leaves the
	 * table alone, though the mapping objects are shared.
	 */
	public ArrayList getMappingList() {
		return new ArrayList(m_vector);
	}
	
	public int  getColumnCount() {
		return columnNames.length;
	}
	
	public int getRowCount() {
		return m_vector.size();
	}
	
	public String  getColumnName(int col) {
		return columnNames[col];
	}
	
	public void addRow(Object[] row) {
		data = Arrays.copyOf(data, data.length + 1);
		data[data.length - 1] = new Object[this.getColumnCount()];
		for (int i = 0; i < this.getColumnCount(); i++) {
			printDebugData();
			data[data.length - 1][i] = row;
		}
		fireTableRowsUpdated(data.length+1,data.length+1);	
		getMappingJTable().repaint();
	}
	
	/**
	 * Anything passed here must be an NGArcLinkMapping, because getValueAt casts every element;
	 * flag is reset to false on each add.
	 */
	public void addData(Object aInfo) {
		m_vector.addElement(aInfo);
		flag = false;
		fireTableDataChanged();
	}
	
	 /**
	  * An index outside 0..getRowCount()-1 makes Vector.get throw before anything is removed.
	  */
	 public void removeRow(int rowIndex) {
        Object aInfo = m_vector.get(rowIndex);
        m_vector.removeElement(aInfo);
        fireTableRowsDeleted(rowIndex, rowIndex);
        aInfo = null;
        getMappingJTable().repaint();
    }
	
	public void removeData(Vector vecApplication) {
		for (Enumeration enumApplication = vecApplication.elements(); enumApplication.hasMoreElements();) {
		}
		fireTableDataChanged();
		getMappingJTable().repaint();
	}
	
	public void setValueAt(Object value, int nRow, int nCol) {
	}
	
	/**
	 * Rows out of range yield an empty string instead of an exception; any column index beyond 5
	 * returns the whole mapping object.
	 */
	public Object getValueAt(int nRow, int nCol) {
		if (nRow < 0 || nRow >= getRowCount())
			return "";
		NGArcLinkMapping row = (NGArcLinkMapping)m_vector.elementAt(nRow);
		switch (nCol) {
		case 0:
			return row.getDataClassName();
		case 1:
			return row.getDataClassFieldName();
		case 2:
			return row.getZSAP_OBJECT();
		case 3:
			return row.getZAR_OBJECT();
		case 4:
			return row.getZDOC_TYPE();
		case 5:
			return row.getOBJECTTEXT();
		default:
			return row;
		} 
	}
	
	public Class getColumnClass(int c) {
		return String.class;
	}
	
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	class ColumnListener extends MouseAdapter {
		protected JTable m_table;
		public ColumnListener(JTable mtable) {
			m_table = mtable;
		}
		
		public void mouseClicked(MouseEvent e) {
			TableColumnModel colModel = m_table.getColumnModel();
		    // columnAtPoint gives -1 when the click is not over a column, so the handler stops
		    // there.
		    int columnModelIndex = m_table.columnAtPoint(e.getPoint());
		    if (columnModelIndex < 0) {
		    	return;
		    }
		    int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
		    if (modelIndex < 0){
		    	return;
		    }
		    // A second click on the sort column reverses the direction; another column becomes the
		    // sort column and keeps the current direction. Example: ascending on 1, click 1 gives
		    // descending, then click 4 gives column 4 descending.
		    if (m_sortCol == modelIndex) {
		        m_sortAsc = !m_sortAsc;
		    } else {
		        m_sortCol = modelIndex;
		    }
		    // Tests the view index, so this branch follows whichever column is displayed first,
		    // even after columns are dragged.
		    if (columnModelIndex == 0 ) {
			    	flag = !flag;  
			        if(flag) {
			        	setAllCheckBoxes(getRowCount());
			        }
			        else {
			        	unsetAllCheckBoxes(getRowCount());
			        }
			}
		   
	        // Needs m_columnsCount to equal the column model's count, or getColumn throws;
	        // ColumnMovementListener keeps the two equal.
	        for (int i = 0 ; i < m_columnsCount; i++) {
	            TableColumn column = colModel.getColumn(i);
	            column.setHeaderValue(getColumnName(column.getModelIndex()));
	        }
	        m_table.getTableHeader().repaint();
	        // No table event is fired; the repaint shows the new order because getValueAt reads
	        // m_vector on every paint.
	        Collections.sort(m_vector, new tableComparator(modelIndex, m_sortAsc));
	        m_table.repaint();
		}
		
		void setAllCheckBoxes(int nrow) {
		}
		void unsetAllCheckBoxes(int nrow) {
		}
	}
	
	class tableComparator implements Comparator {
		protected int m_sortCol;
		protected boolean m_sortAsc;
		
		public tableComparator(int sortCol, boolean sortAsc) {
			m_sortCol = sortCol;
			m_sortAsc = sortAsc;
		}
		
	    public int compare(Object o1, Object o2) {
	    	int result = 0;
			return result;
	    }
	    
	    public boolean equals(Object obj) {
	        if (obj instanceof tableComparator) {
	            tableComparator compObj = (tableComparator)obj;
	            return (compObj.m_sortCol == m_sortCol) &&
	                (compObj.m_sortAsc == m_sortAsc);
	        }
	        return false;
	    }
	}
	
	private void printDebugData() {
		int numRows = getRowCount();
		int numCols = getColumnCount();

		for (int i = 0; i < numRows; i++) {
			for (int j = 0; j < numCols; j++) {
			}
		}
	}
	
	public JTable getMappingJTable() {
		return mappingJTable;
	}
	
	public void setMappingJTable(JTable mappingJTable) {
		this.mappingJTable = mappingJTable;
	}
	
	class ColumnMovementListener implements TableColumnModelListener {
		public void columnAdded(TableColumnModelEvent e) {
			m_columnsCount++;
		}
		
		public void columnRemoved(TableColumnModelEvent e) {
			m_columnsCount--;
			// Removing a column at or before the sort column resets sorting to column 0. Example:
			// sort column 3 and index 2 removed gives 0; index 5 removed leaves 3.
			if (m_sortCol >= e.getFromIndex()){
				m_sortCol = 0;
			}
		}
		
		public void columnMarginChanged(ChangeEvent e) {}
		public void columnMoved(TableColumnModelEvent e) {}
		public void columnSelectionChanged(ListSelectionEvent e) {}
	}
}
