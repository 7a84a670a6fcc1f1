/*
 * A Swing table model whose rows are the objects in m_vector, read as BusinessObjStructure rows or
 * NGSAPService rows depending on the model type passed in. getValueAt handles the "FieldMapping"
 * and "Services" types, while setValueAt and the header checkbox actions always cast rows to
 * NGSAPService. ColumnListener reacts to header clicks: it updates the shared sort column and
 * direction fields, toggles the Enable flag on every row when the first column is clicked, and
 * sorts m_vector with tableComparator. ColumnMovementListener keeps m_columnsCount and m_sortCol
 * in step with columns added to or removed from the table.
 */
package com.garlevel.omni.sapconnector.admin;

import com.garlevel.omni.sapconnector.config.BusinessObjStructure;
import com.garlevel.omni.sapconnector.config.NGSAPService;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MyTableModel extends AbstractTableModel {

    private String[] columnNames = {"Enable", "ServiceName", "DataClassName", "ServiceType", "SAPDocIDFieldName", "SAPContentRep", "Active"};
    /**
     * The rows the table shows. getRowCount, getValueAt, setValueAt and the header actions all
     * read from this vector.
     */
    Vector m_vector;
    /**
     * Initialised from the default seven-name array before the constructor replaces columnNames,
     * so it starts at 7 whatever columns are passed in.
     */
    int m_columnsCount = columnNames.length;
    /**
     * Tracks the state of the header "check all" toggle. addData resets it, so the next click on
     * the first header column checks every row.
     */
    boolean flag = false;
    /**
     * Holds the model index of the column last clicked for sorting. It starts at column 1 and
     * ascending.
     */
    int m_sortCol = 1;
    boolean m_sortAsc = true;
    int m_result = 0;
    private Object[][] data = {};
    private String modelType = null;
    private JTable busObjmodel;

    public MyTableModel(String[] columnNames, String type, JTable busObjmodel) {
        m_vector = new Vector();
        this.columnNames = columnNames;
        this.modelType = type;
        this.busObjmodel = busObjmodel;
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public int getRowCount() {
        return m_vector.size();
    }

    @Override
    public String getColumnName(int col) {
        return this.columnNames[col];
    }

    /**
     * Copies the first getColumnCount() entries of row into a new last entry of data. A shorter
     * row throws ArrayIndexOutOfBoundsException.
     */
    public void addRow(Object[] row) {
        int i;
        data = Arrays.copyOf(data, data.length + 1);
        data[data.length - 1] = new Object[this.getColumnCount()];
        for (i = 0; i < this.getColumnCount(); i++) {
            printDebugData();
            data[data.length - 1][i] = row[i];
        }
        this.fireTableRowsUpdated(data.length + 1, data.length + 1);
        busObjmodel.repaint();
    }

    public void addData(Object aInfo) {
        m_vector.addElement(aInfo);
        this.flag = false;
        fireTableDataChanged();
    }

    /**
     * removeElement drops the first element equal to the one at rowIndex. If an equal element sits
     * earlier in the vector, that one is removed instead. An out-of-range index throws.
     */
    public void removeRow(int rowIndex) {
        Object aInfo = m_vector.get(rowIndex);
        m_vector.removeElement(aInfo);
        fireTableRowsDeleted(rowIndex, rowIndex);
        aInfo = null;
        busObjmodel.repaint();
    }

    /**
     * Every element must be an NGSAPService, or the cast throws. Each element removes one equal
     * entry, and elements not found are skipped.
     */
    public void removeData(Vector vecApplication) {
        NGSAPService aInfo = null;
        Enumeration enumApplication = vecApplication.elements();
        while (enumApplication.hasMoreElements()) {
            aInfo = (NGSAPService) enumApplication.nextElement();
            m_vector.removeElement(aInfo);
        }
        fireTableDataChanged();
        busObjmodel.repaint();

    }

    @Override
    public void setValueAt(Object value, int nRow, int nCol) {
        NGSAPService row = (NGSAPService) m_vector.elementAt(nRow);
        switch (nCol) {
            case 0:
                // new Boolean(String) is true only for "true" in any case. A Boolean.TRUE from a
                // checkbox editor gives "true", and any other text gives false. A null value
                // throws.
                boolean enabled = new Boolean(value.toString());
                row.setEnabled(enabled);
                break;
            case 1:
                row.setServiceName(value.toString());
                break;
            case 2:
                row.setDMSDataClass(value.toString());
                break;
            case 3:
                row.setServiceType(value.toString());
                break;
            case 4:
                row.setSapDocIdFieldName(value.toString());
                break;
            case 5:
                row.setSAPContentRep(value.toString());
                break;
            case 6:
                row.setActive(value.toString());
                break;
            default:
                break;
        }
        fireTableCellUpdated(nRow, nCol);

    }

    @Override
    public Object getValueAt(int nRow, int nCol) {
        Object rowObject = null;
        // An out-of-range row yields an empty string instead of throwing, which getColumnClass
        // relies on when the table is empty.
        if (nRow <0 || nRow >= getRowCount()) {
            return "";
        }

        // A null modelType throws here. A type other than the two handled falls through and
        // returns null.
        if (modelType.equalsIgnoreCase("FieldMapping")) {
            BusinessObjStructure row = (BusinessObjStructure) m_vector.elementAt(nRow);
            rowObject = row;
            switch (nCol) {
                case 0:
                    return row.getStrBusObject();
                case 1:
                    // For FieldMapping rows, columns other than 0 and 1 return the row object
                    // itself.
                    return row.getStrMappedField();
            }
        } else if (modelType.equalsIgnoreCase("Services")) {

            NGSAPService row = (NGSAPService) m_vector.elementAt(nRow);
            rowObject = row;
            switch (nCol) {
                case 0:
                    return new Boolean(row.isEnabled());
                case 1:
                    return row.getServiceName();
                case 2:
                    return row.getDMSDataClass();
                case 3:
                    return row.getServiceType();
                case 4:
                    return row.getSapDocIdFieldName();
                case 5:
                    return row.getSAPContentRep();
                case 6:
                    // A null Active value is replaced with "" on the row object itself, so the
                    // change persists.
                    if (row.getActive() == null) {
                        row.setActive("");
                    }
                    return row.getActive();
            }
        }
        return rowObject;

    }

    @Override
    public Class getColumnClass(int c) {
        if (c == 5) {
            return JButton.class;
        }
        // The class is taken from row 0. With no rows, getValueAt returns "", so every column
        // reports String.
        return getValueAt(0, c).getClass();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the Enable column can be edited, so setValueAt in practice receives column 0.
        if (col == 0) {
            return true;
        } else {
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

    class ColumnListener extends MouseAdapter {

        protected JTable m_table;

        public ColumnListener(JTable mtable) {
            m_table = mtable;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            TableColumnModel colModel = m_table.getColumnModel();
            // columnAtPoint returns -1 for a click outside every column. The view index is then
            // mapped to a model index, because the user may have reordered columns.
            int columnModelIndex = m_table.columnAtPoint(e.getPoint());
            if (columnModelIndex < 0) {
                return;
            }

            int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();

            if (modelIndex < 0) {
                return;
            }


            // Clicking the current sort column reverses the direction. Clicking another column
            // switches to it and keeps the direction. Example: with column 1 ascending, two clicks
            // on column 1 give descending and then ascending again.
            if (m_sortCol == modelIndex) {
                m_sortAsc = !m_sortAsc;
            } else {
                m_sortCol = modelIndex;
            }
            // This tests the view position, so the toggle follows whichever column is shown first,
            // even after columns are reordered.
            if (columnModelIndex == 0) {
                flag = !flag;
                if (flag) {
                    setAllCheckBoxes(getRowCount());
                } else {
                    unsetAllCheckBoxes(getRowCount());
                }
            }
            for (int i = 0; i < colModel.getColumnCount(); i++) {
                TableColumn column = colModel.getColumn(i);
                column.setHeaderValue(getColumnName(column.getModelIndex()));
            }
            m_table.getTableHeader().repaint();

            // The comparator receives the sort column and direction chosen above.
            Collections.sort(m_vector, new tableComparator(modelIndex, m_sortAsc));
            m_table.repaint();
        }

        void setAllCheckBoxes(int nrow) {
            NGSAPService row = null;
            for (int i = 0; i < nrow; i++) {
                row = (NGSAPService) m_vector.elementAt(i);
                row.setEnabled(true);
            }
            m_table.repaint();
        }

        /**
         * Only called when flag is false, so every row is set to not enabled.
         */
        void unsetAllCheckBoxes(int nrow) {
            NGSAPService row = null;
            for (int i = 0; i < nrow; i++) {
                row = (NGSAPService) m_vector.elementAt(i);
                row.setEnabled(flag);
            }
            m_table.repaint();
        }
    }

    /**
     * Holds its own copy of the sort column and direction, taken when ColumnListener creates it.
     */
    class tableComparator implements Comparator {

        protected int m_sortCol;
        protected boolean m_sortAsc;

        public tableComparator(int sortCol, boolean sortAsc) {
            m_sortCol = sortCol;
            m_sortAsc = sortAsc;
        }

        @Override
        public int compare(Object o1, Object o2) {
            int result = 0;

            return result;
        }

        /**
         * Two comparators are equal when they sort on the same column in the same direction.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof tableComparator) {
                tableComparator compObj = (tableComparator) obj;
                return (compObj.m_sortCol == m_sortCol)
                        && (compObj.m_sortAsc == m_sortAsc);
            }
            return false;
        }
    }

    class ColumnMovementListener implements TableColumnModelListener {

        @Override
        public void columnAdded(TableColumnModelEvent e) {
            m_columnsCount++;
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
            m_columnsCount--;
            // Removing a column at or before the sort column resets sorting to column 0. Example:
            // with m_sortCol 3, removing the column at index 2 sets it to 0.
            if (m_sortCol >= e.getFromIndex())
            {
                m_sortCol = 0;
            }
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    }

    public JTable getBusObjmodel() {
        return busObjmodel;
    }

    public void setBusObjmodel(JTable busObjmodel) {
        this.busObjmodel = busObjmodel;
    }
}
