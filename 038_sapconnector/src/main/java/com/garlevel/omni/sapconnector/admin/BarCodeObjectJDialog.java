/*
 * A modal dialog that lets the user pick which data-class index field is stored as a service's bar
 * code field name. The constructors store the server, cabinet and session details, build the Swing
 * components, fill the combo box through populateDataClassFields, set what can be edited from the
 * status flag, and then show the dialog. The combo box is filled with the IndexName values
 * returned for the data class by an ODWrapper request, or with the name already stored on the
 * service. Save writes the selected name back to the NGSAPServiceBL that getngsapServiceBL returns
 * and closes the dialog.
 */
package com.garlevel.omni.sapconnector.admin;

import com.garlevel.omni.sapconnector.config.CreateXML;
import com.garlevel.omni.sapconnector.config.NGSAPService;
import com.garlevel.omni.sapconnector.config.NGSAPServiceBL;
import com.garlevel.omni.sapconnector.config.ODWrapper;
import com.garlevel.omni.sapconnector.service.NGAbstractAgent;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * setVisible(true) on a modal dialog blocks until the dialog is disposed, so the two data
 * constructors return only after Save or Cancel, and callers can then read the chosen name through
 * getngsapServiceBL.
 */
public class BarCodeObjectJDialog extends javax.swing.JDialog {

    /**
     * Save writes the chosen field name into this object. It is cast from the NGSAPService given
     * to the constructor, so a service that is not an NGSAPServiceBL fails with
     * ClassCastException.
     */
    private NGSAPServiceBL ngSAPService = null;
    private ODWrapper odWrapper = null;
    private String cabinetName;
    /**
     * When this is null, populateDataClassFields skips the server lookup. The second data
     * constructor never sets it.
     */
    private String userDBId;
    private String dataClassId;
    private String appServerIP;
    private String appServerPort;
    /**
     * When true, the combo box and Save are enabled and the stored name is preselected. When
     * false, the combo box is reduced to the stored name and locked.
     */
    private boolean status;

    /**
     * Only builds the components. It sets none of the service or server fields, so Save and
     * populateDataClassFields must not be reached through this constructor.
     */
    public BarCodeObjectJDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * The order matters. The fields must be set before populateDataClassFields reads them, and the
     * enable calls come after it because populateDataClassFields enables the combo box
     * unconditionally.
     */
    public BarCodeObjectJDialog(String IP, String Port, String cabinet, String userDBId, int dataClassId, ODWrapper odWrapper, NGSAPService ngSAPService, boolean status) {
        setModal(true);
        this.odWrapper = odWrapper;
        this.ngSAPService = (NGSAPServiceBL) ngSAPService;
        this.userDBId = userDBId;
        // Kept as a string because CreateXML.getDataDefPropertyXml takes it as text.
        this.dataClassId = String.valueOf(dataClassId);
        this.appServerIP = IP;
        this.appServerPort = Port;
        this.cabinetName = cabinet;
        this.status = status;
        initComponents();
        this.validate();
        // Packs before the combo box is filled, so the size comes from the components set up in
        // initComponents.
        this.pack();
        populateDataClassFields();
        installListeners();
        jComboBox_BarCode.setEnabled(status);
        jButton_Save.setEnabled(status);
        jButton_Cancel.setEnabled(true);
        this.setVisible(true);
    }

    /**
     * Leaves userDBId and odWrapper null, so populateDataClassFields does no server lookup. The
     * combo box keeps its initComponents items unless a stored bar code name replaces them.
     */
    public BarCodeObjectJDialog(String IP, String Port, String cabinet, int dataClassId, NGSAPService ngSAPService, boolean status) {
        setModal(true);
        this.ngSAPService = (NGSAPServiceBL) ngSAPService;
        this.dataClassId = String.valueOf(dataClassId);
        this.appServerIP = IP;
        this.appServerPort = Port;
        this.cabinetName = cabinet;
        this.status = status;
        initComponents();
        this.validate();
        this.pack();
        populateDataClassFields();
        installListeners();
        jComboBox_BarCode.setEnabled(status);
        jButton_Save.setEnabled(status);
        jButton_Cancel.setEnabled(true);
        this.setVisible(true);
    }

    /**
     * Returns the service passed to the constructor. After Save it holds the selected bar code
     * field name.
     */
    public NGSAPServiceBL getngsapServiceBL() {
        return ngSAPService;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        BarCode_jPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBox_BarCode = new javax.swing.JComboBox<>();
        jButton_Save = new javax.swing.JButton();
        jButton_Cancel = new javax.swing.JButton();

        setTitle("BarCode Mappings");
        setBackground(java.awt.Color.lightGray);
        setBounds(new java.awt.Rectangle(330, 100, 250, 100));
        setMinimumSize(new java.awt.Dimension(350, 100));
        setModal(true);
        setName("BarCode_Jdialog");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        BarCode_jPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        BarCode_jPanel.setForeground(new java.awt.Color(0, 0, 51));
        BarCode_jPanel.setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
        BarCode_jPanel.setMinimumSize(new java.awt.Dimension(350, 100));
        BarCode_jPanel.setPreferredSize(new java.awt.Dimension(350, 100));
        BarCode_jPanel.setRequestFocusEnabled(false);
        BarCode_jPanel.setVerifyInputWhenFocusTarget(false);
        BarCode_jPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        jLabel1.setText("BarCode Field");
        jLabel1.setMaximumSize(new java.awt.Dimension(80, 15));
        jLabel1.setMinimumSize(new java.awt.Dimension(80, 15));
        jLabel1.setPreferredSize(new java.awt.Dimension(80, 15));
        // Row 0 holds the label and the combo box, and row 1 holds Save and Cancel. The insets
        // push each pair inward from the panel edges.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 0.3;
        gridBagConstraints.insets = new Insets(0, 40, 0, 0);
        BarCode_jPanel.add(jLabel1, gridBagConstraints);

        // These items are shown only when populateDataClassFields does not clear the combo box,
        // which happens when userDBId is null.
        jComboBox_BarCode.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboBox_BarCode.setMaximumSize(new java.awt.Dimension(130, 25));
        jComboBox_BarCode.setMinimumSize(new java.awt.Dimension(130, 25));
        jComboBox_BarCode.setPreferredSize(new java.awt.Dimension(130, 25));
        jComboBox_BarCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox_BarCodeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 0.3;
        gridBagConstraints.insets = new Insets(0, 0, 0, 30);
        BarCode_jPanel.add(jComboBox_BarCode, gridBagConstraints);

        jButton_Save.setText("Save");
        jButton_Save.setAlignmentX(0.5F);
        jButton_Save.setMaximumSize(new java.awt.Dimension(65, 23));
        jButton_Save.setMinimumSize(new java.awt.Dimension(65, 23));
        jButton_Save.setPreferredSize(new java.awt.Dimension(65, 23));
        jButton_Save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_SaveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 60, 10, 0);
        BarCode_jPanel.add(jButton_Save, gridBagConstraints);

        jButton_Cancel.setText("Cancel");
        jButton_Cancel.setAlignmentX(0.5F);
        jButton_Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_CancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 13, 30);
        BarCode_jPanel.add(jButton_Cancel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 0.3;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(BarCode_jPanel, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Called from the data constructors after initComponents, which has already attached listeners
     * to these same buttons.
     */
    private void installListeners() {

        jButton_Save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                jButton_SaveActionPerformed(event);
            }
        });

        jButton_Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_CancelActionPerformed(e);
            }
        });
    }

    private void jComboBox_BarCodeActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * If nothing is selected, for example when the lookup returned no IndexName values, the stored
     * name is left unchanged. The dialog closes either way.
     */
    private void jButton_SaveActionPerformed(java.awt.event.ActionEvent evt) {
        Object selected = jComboBox_BarCode.getSelectedItem();
        if (selected != null) {
            ngSAPService.setBarCodeFieldName(selected.toString());
        }
        this.dispose();
    }

    private void jButton_CancelActionPerformed(java.awt.event.ActionEvent evt) {
        this.dispose();
    }

    public void populateDataClassFields() {
        // The server lookup runs only when userDBId is set. Otherwise the code goes straight to
        // applying the stored bar code name.
        if (userDBId != null) {

            jComboBox_BarCode.removeAllItems();

            // compareToIgnoreCase("") == 0 holds only for an empty string. A null cabinetName
            // would throw at the next check.
            if (userDBId.compareToIgnoreCase("") == 0) {
                showMessage("Fill in the ODServer Information");
                return;
            }

            if (cabinetName.compareToIgnoreCase("") == 0) {
                showMessage("Fill in the ODServer Information");
                return;
            }

            jComboBox_BarCode.removeAllItems();
            String InXML = CreateXML.getDataDefPropertyXml(cabinetName, userDBId, dataClassId);
            // A response status of "0" with non-null XML counts as success. Any other result shows
            // the response description and leaves the combo box empty and its enabled state
            // unchanged here.
            ODWrapper.ODWrapperResponse resp = odWrapper.execute(InXML, appServerIP, appServerPort);
            String OutXML = resp.getOutXML();
            if (!(OutXML == null) && resp.getStrStatus() != null
                    && resp.getStrStatus().compareToIgnoreCase("0") == 0) {
                String fieldName = null;
                int index = 0;
                // Asks for positions 1, 2, 3 and so on until the call returns null. Example: three
                // IndexName values give items at positions 1 to 3, and the fourth call ends the
                // loop.
                while ((fieldName = CreateXML.getValueFromXML(OutXML, "IndexName", index + 1)) != null) {
                    jComboBox_BarCode.addItem(fieldName);
                    index++;

                }
            } else {
                showMessage(resp.getStrDescription());
                return;
            }
        }
        // The constructors override this right after the call returns, using status.
        jComboBox_BarCode.setEnabled(true);
        if (ngSAPService.getBarCodeFieldName() != null) {
            // In read-only mode a non-empty stored name replaces the whole list. Example: status
            // false and stored "BARCODE" leave a combo box holding only "BARCODE".
            if (!ngSAPService.getBarCodeFieldName().equalsIgnoreCase("") && !status) {
                jComboBox_BarCode.removeAllItems();
                jComboBox_BarCode.addItem(ngSAPService.getBarCodeFieldName());
            }
            // In edit mode the stored name is selected only if it is already in the list.
            // setSelectedItem on a DefaultComboBoxModel ignores a value that is not there.
            if (status) {
                jComboBox_BarCode.setSelectedItem(ngSAPService.getBarCodeFieldName());
            }
        }
    }

    /**
     * Shows text in a message box with a trailing period added. Text longer than 50 characters is
     * cut into 50-character chunks, each followed by a line break. strXml must not be null, because
     * endsWith is called on it first.
     */
    public static void showMessage(String strXml) {
        BufferedInputStream bis = null;
        InputStream bais = null;
        if (!strXml.endsWith(".")) {
            strXml = strXml.concat(".");
        }
        try {
            // Example: a 120-character message becomes chunks of 50, 50 and 20 characters, which
            // gives three lines.
            if (strXml.length() > 50) {
                StringBuffer wrappedText = new StringBuffer();
                StringReader reader = new StringReader(strXml);
                for (;;) {
                    // Each pass gets a fresh buffer, and only the charsRead characters are used.
                    char buffer[] = new char[50];
                    // StringReader.read returns -1 once the string is used up, which ends the
                    // loop. The last chunk may be shorter than 50 characters.
                    int charsRead = reader.read(buffer);
                    if (charsRead == -1) {
                        break;
                    }
                    wrappedText.append(new String(buffer, 0, charsRead));
                    wrappedText.append("\n");
                    buffer = null;
                }
                // A non-editable, transparent JTextArea shows the line breaks that a JLabel would
                // not render.
                JTextArea lbl = new JTextArea(wrappedText.toString());
                lbl.setEditable(false);
                lbl.setOpaque(false);
                lbl.setFont(new java.awt.Font("serif", 0, 15));
                JOptionPane.showMessageDialog(null, lbl);
                if (bis != null) {
                    bis.close();
                }
                if (bais != null) {
                    bais.close();
                }
                bis = null;
                bais = null;
            } else {
                JLabel lbl = new JLabel(strXml);
                lbl.setFont(new java.awt.Font("serif", 0, 15));
                JOptionPane.showMessageDialog(null, lbl);
            }
        } catch (IOException ex) {
            // The IOException can only come from the StringReader reads. It is logged, and no
            // message box is shown in that case.
            NGAbstractAgent.getLogger().error(ex);
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException iex) {
                // ignore this exception
            }
            bis = null;
            bais = null;
        }

    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel BarCode_jPanel;
    private javax.swing.JButton jButton_Cancel;
    private javax.swing.JButton jButton_Save;
    private javax.swing.JComboBox jComboBox_BarCode;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
}
