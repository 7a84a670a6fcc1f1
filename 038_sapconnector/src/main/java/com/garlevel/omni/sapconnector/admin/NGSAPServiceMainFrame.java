/*
 * Builds the admin window. The constructor fills a table model from the service map held by Init
 * and wires buttons whose actions call Init to start, stop or restart the agents and to save the
 * configuration. After each start, stop or restart, setActive updates the Active column of enabled
 * rows and refreshes the status count. openMappings opens the mapping dialog for the selected
 * service's type. main creates the frame on the Swing event thread.
 */
package com.garlevel.omni.sapconnector.admin;

import com.garlevel.omni.sapconnector.config.NGDMSInfo;
import com.garlevel.omni.sapconnector.config.NGSAPService;
import com.garlevel.omni.sapconnector.service.Init;
import com.garlevel.omni.sapconnector.service.Singleton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Admin main window of the SAP connector: lists the services of SAPConfig.xml, starts, stops and
 * restarts their agents, opens the mapping dialogs of the selected service and saves the file.
 */
public class NGSAPServiceMainFrame extends JFrame {

    private final Init init = new Init();
    private final JTable table = new JTable();
    /**
     * Column 0 holds the Enable flag and column 6 the Active text. openMappings reads index 7,
     * beyond the seven named columns, as the row's NGSAPService.
     */
    private final MyTableModel model = new MyTableModel(new String[]{"Enable", "ServiceName", "DataClassName", "ServiceType", "SAPDocIDFieldName", "SAPContentRep", "Active"}, "Services", table);
    private final JLabel status = new JLabel();

    public NGSAPServiceMainFrame() {
        super("SAP Connector Service");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Each service in Init's map becomes one row, in the map's iteration order.
        for (Iterator itr = Init.getServiceInfo().getNGSAPServiceMap().values().iterator(); itr.hasNext(); ) {
            model.addData(itr.next());
        }
        table.setModel(model);
        NGImagePanel banner = new NGImagePanel();
        banner.setPreferredSize(new Dimension(700, 60));
        JPanel buttons = new JPanel();
        // Start and Restart always mark the enabled rows Yes.
        buttons.add(button("Start", () -> { init.startThread(); setActive("Yes"); }));
        // Rows are marked No only when Init.flag is 0 after stopping; otherwise neither the column
        // nor the count is refreshed.
        buttons.add(button("Stop", () -> { init.stopThread(); if (Init.flag == 0) setActive("No"); }));
        buttons.add(button("Restart", () -> { init.reStartThread(); setActive("Yes"); }));
        buttons.add(button("Mappings", this::openMappings));
        // The boolean from writeToFile picks the message shown.
        buttons.add(button("Save", () -> showMessage(init.writeToFile() ? "SAPConfig.xml saved" : "SAPConfig.xml not saved")));
        buttons.add(button("Exit", () -> System.exit(0)));
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.CENTER);
        south.add(status, BorderLayout.SOUTH);
        getContentPane().add(banner, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        // A null value leaves the column as loaded and only shows the initial count.
        setActive(null);
        pack();
    }

    private JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        // Adapts a Runnable to an ActionListener so each button's action is a single lambda.
        button.addActionListener(e -> action.run());
        return button;
    }

    /** Marks the enabled services with the given Active value and shows how many run. */
    private void setActive(String value) {
        if (value != null) {
            for (int i = 0; i < model.getRowCount(); i++) {
                // Only rows whose Enable cell is Boolean TRUE change; a null or non-Boolean cell
                // counts as not enabled.
                if (Boolean.TRUE.equals(model.getValueAt(i, 0))) {
                    model.setValueAt(value, i, 6);
                }
            }
        }
        // The count is taken from Init after the column update, with the model passed in.
        status.setText(" Active services: " + init.getActiveCount(model));
    }

    private void openMappings() {
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected.
        if (row < 0) {
            showMessage("Kindly select a service");
            return;
        }
        NGSAPService service = (NGSAPService) model.getValueAt(row, 7);
        NGDMSInfo dms = Init.getServiceInfo().getNGDMSInfo();
        // A new Singleton supplies the session id that the dialogs receive as UserDBId.
        String userDBId = new Singleton().getSessionID();
        // The service type picks the dialog, ignoring case; both dialogs get the cabinet address,
        // the data class id and the service itself.
        if (service.getServiceType().equalsIgnoreCase("ArchiveLink")) {
            new BusinessObjectJDialog(dms.getAppServerIP(), dms.getAppServerPort(), dms.getCabinetName(), userDBId,
                    service.getDMSDataClassId(), Singleton.getODWrapper(), service, true);
        } else if (service.getServiceType().equalsIgnoreCase("BarcodeLink")) {
            new BarCodeObjectJDialog(dms.getAppServerIP(), dms.getAppServerPort(), dms.getCabinetName(), userDBId,
                    service.getDMSDataClassId(), Singleton.getODWrapper(), service, true);
        } else {
            showMessage("No mappings for service type " + service.getServiceType());
        }
        // Redraws every row after the dialog call so any change to the service shows.
        model.fireTableDataChanged();
    }

    public static void showMessage(String message) {
        JOptionPane.showMessageDialog(null, message);
    }

    public static void main(String[] args) {
        // Swing components are built on the event dispatch thread, hence invokeLater.
        java.awt.EventQueue.invokeLater(() -> new NGSAPServiceMainFrame().setVisible(true));
    }
}
