/*
 * Runs a modal Swing dialog that edits one SAP service object's mapping from business object names
 * to data-class field expressions, and its document type. A constructor builds the widgets and
 * swaps in a two-column table model. It then loads the service's existing business object map into
 * the table and wires the button and selection listeners. When a user database id is given, it
 * fills the field combo box from a server query through ODWrapper, and finally shows itself,
 * blocking until the dialog is hidden. The user picks fields to build a " + "-joined expression,
 * names a business object and presses Submit; the pair is stored in the service map under an
 * upper-cased key, added to the table and appended to list, while Remove deletes the selected pair
 * and OK writes the document type and disposes the dialog.
 */
package com.garlevel.omni.sapconnector.admin;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.sapconnector.config.BusinessObjStructure;
import com.garlevel.omni.sapconnector.config.CreateXML;
import com.garlevel.omni.sapconnector.config.NGSAPService;
import com.garlevel.omni.sapconnector.config.NGSAPServiceAL;
import com.garlevel.omni.sapconnector.config.ODWrapper;
import com.garlevel.omni.sapconnector.service.NGAbstractAgent;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * Holds the service whose map and document type are edited, the table model that mirrors that map,
 * and the server details used to list field names. The service is the caller's own object, so
 * Submit, Remove and OK change it at once rather than when the dialog closes.
 */
public class BusinessObjectJDialog extends javax.swing.JDialog {

    /**
     * Raw list of BusinessObjStructure entries. Each Submit appends one, Remove leaves it as it
     * is, and callers read or replace it through getList and setList.
     */
    ArrayList list = new ArrayList();
    /**
     * Runs the server request in populateDataClassFields. The shorter constructor leaves it null
     * and also leaves userDBId null, so populateDataClassFields never reaches the query there.
     */
    private ODWrapper odWrapper = null;
    private String serviceName = null;
    private NGSAPServiceAL ngSAPService = null;
    private XMLParser parser = null;
    /**
     * Two-column model behind the busObjmodel table: column 0 holds the business object name and
     * column 1 the mapped field. Row adds, removals and lookups in the handlers all go through it.
     */
    private MyTableModel busObjTablemodel = null;
    /**
     * Overwritten by populateInitialData with each map entry in turn, so after loading it holds
     * the last entry read; Submit uses its own local instance instead.
     */
    private BusinessObjStructure obj = new BusinessObjStructure();
    private String cabinetName;
    private String userDBId;
    private String dataClassId;
    private String appServerIP;
    private String appServerPort;

    /**
     * Builds only the widgets. No service is attached, the table keeps its placeholder model, and
     * the listeners of installListeners are not added, so the handlers that use ngSAPService never
     * run from this form.
     */
    public BusinessObjectJDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public void setList(ArrayList list) {
        this.list = list;
    }

    public ArrayList getList() {
        return list;
    }

    /**
     * Empty handler wired to Submit in initComponents; the Submit work comes from the second
     * listener that installListeners adds, which calls AddBusListMappingActionPerformed.
     */
    private void JbutListMappingActionPerformed(java.awt.event.ActionEvent evt) {


    }

    /**
     * Full constructor. bool decides whether the editing controls are enabled, giving an editable
     * or a read-only view. ngSAPService must be an NGSAPServiceAL, or the cast throws
     * ClassCastException. Because the dialog is modal and setVisible(true) comes last, the
     * constructor returns only after the dialog is hidden, so the caller can read the edited
     * service right after construction.
     */
    public BusinessObjectJDialog(String appServerIP, String appServerPort, String cabinet, String userDBId,
            int dataClassId, ODWrapper odWrapper, NGSAPService ngSAPService, boolean bool) {
        super();
        setModal(true);
        this.parser = new XMLParser();
        this.odWrapper = odWrapper;
        this.ngSAPService = (NGSAPServiceAL) ngSAPService;
        this.serviceName = ngSAPService.getServiceName().toUpperCase();
        this.cabinetName = cabinet;
        this.userDBId = userDBId;
        // Kept as text because it is only passed into the request XML built by CreateXML.
        this.dataClassId = String.valueOf(dataClassId);
        this.appServerIP = appServerIP;
        this.appServerPort = appServerPort;
        initComponents();
        busObjmodel.setOpaque(true);

        String col1[] = new String[]{"Business Object", "Mapped Field"};
        // The placeholder model from initComponents is replaced here. init must follow, since it
        // needs this model's second column, and populateInitialData needs busObjTablemodel to be
        // set.
        this.busObjTablemodel = new MyTableModel(col1, "FieldMapping", busObjmodel);
        busObjmodel.setModel(busObjTablemodel);
        init(busObjmodel);
        jBusTableScrollPane.setViewportView(busObjmodel);
        // Loads the existing map. This may lock the document type box, but the setEditable(bool)
        // call below has the final say.
        populateInitialData();
        installListeners();
        validate();
        pack();
        // Fills the combo box with field names. This call enables the combo box, so the
        // setEnabled(bool) that follows must stay below it for a read-only view to keep it
        // disabled.
        populateDataClassFields();
        // Every editing control follows bool. OK stays enabled so a read-only view can still be
        // closed, and its handler still writes the document type box to the service.
        JComboMappingFields.setEnabled(bool);
        JbutAddMappedField.setEnabled(bool);
        JbutClearMappedField.setEnabled(bool);
        JbutListMapping.setEnabled(bool);
        JbutRemove.setEnabled(bool);
        JlblBusinessObject.setEnabled(bool);
        JlblDocumentType.setEnabled(bool);
        JlblMappedField.setEnabled(bool);
        JlblMappingFields.setEnabled(bool);
        JtxtBusinessObject.setEnabled(bool);
        JtxtDocumentType.setEnabled(bool);
        JtxtDocumentType.setEditable(bool);
        JtxtMappedField.setEnabled(bool);
        // Blocks here until the modal dialog is hidden, normally by OK calling dispose.
        setVisible(true);
    }

    /**
     * Same build as the full constructor but without userDBId and odWrapper.
     * populateDataClassFields therefore takes its null-userDBId path: the combo box gets a single
     * empty item and no server call is made.
     */
    public BusinessObjectJDialog(String appServerIP, String appServerPort, String cabinet, int dataClassId, NGSAPService ngSAPService, boolean bool) {
        super();
        setModal(true);
        this.parser = new XMLParser();
        this.ngSAPService = (NGSAPServiceAL) ngSAPService;
        this.serviceName = ngSAPService.getServiceName().toUpperCase();
        this.cabinetName = cabinet;
        this.dataClassId = String.valueOf(dataClassId);
        this.appServerIP = appServerIP;
        this.appServerPort = appServerPort;
        initComponents();
        busObjmodel.setOpaque(true);
        String col1[] = new String[]{"Business Object", "Mapped Field"};
        this.busObjTablemodel = new MyTableModel(col1, "FieldMapping", busObjmodel);
        busObjmodel.setModel(busObjTablemodel);
        init(busObjmodel);
        jBusTableScrollPane.setViewportView(busObjmodel);
        populateInitialData();
        installListeners();
        validate();
        pack();
        populateDataClassFields();
        JComboMappingFields.setEnabled(bool);
        JbutAddMappedField.setEnabled(bool);
        JbutClearMappedField.setEnabled(bool);
        JbutListMapping.setEnabled(bool);
        JbutRemove.setEnabled(bool);
        JlblBusinessObject.setEnabled(bool);
        JlblDocumentType.setEnabled(bool);
        JlblMappedField.setEnabled(bool);
        JlblMappingFields.setEnabled(bool);
        JtxtBusinessObject.setEnabled(bool);
        JtxtDocumentType.setEnabled(bool);
        JtxtDocumentType.setEditable(bool);
        JtxtMappedField.setEnabled(bool);
        setVisible(true);
    }

    /**
     * Returns the same service object the dialog edits, so its map reflects every Submit and
     * Remove made so far.
     */
    public NGSAPServiceAL getngsapServiceAL() {
        return ngSAPService;
    }

    /**
     * Creates all widgets and lays them out with GridBagLayouts. The content pane stacks four
     * rows: the input panel, the Add/Clear/Submit buttons, the table, and the Remove/OK buttons.
     * Inside the input panel, the rows are business object, mapping fields, mapped field and
     * document type, in that order.
     */
    private void initComponents() {
        JBusMappingPanel = new javax.swing.JPanel();
        JlblMappingFields = new javax.swing.JLabel();
        JComboMappingFields = new javax.swing.JComboBox<>();
        JlblMappedField = new javax.swing.JLabel();
        JtxtMappedField = new javax.swing.JTextField();
        JlblBusinessObject = new javax.swing.JLabel();
        JtxtBusinessObject = new javax.swing.JTextField();
        JlblDocumentType = new javax.swing.JLabel();
        JtxtDocumentType = new javax.swing.JTextField();
        jBusMapButtonPanel = new javax.swing.JPanel();
        JbutAddMappedField = new javax.swing.JButton();
        JbutClearMappedField = new javax.swing.JButton();
        JbutListMapping = new javax.swing.JButton();
        jBusTableScrollPane = new javax.swing.JScrollPane();
        busObjmodel = new javax.swing.JTable();
        jBusMapFinalPanel = new javax.swing.JPanel();
        JbutRemove = new javax.swing.JButton();
        JbutOk = new javax.swing.JButton();

        setTitle("Field Mapping");
        setBackground(java.awt.Color.lightGray);
        setBounds(new java.awt.Rectangle(350, 100, 400, 400));
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setMinimumSize(new java.awt.Dimension(250, 300));
        setName("JdialogBusMap"); // NOI18N
        getContentPane().setLayout(new java.awt.GridBagLayout());

        JBusMappingPanel.setMaximumSize(new java.awt.Dimension(300, 90));
        JBusMappingPanel.setMinimumSize(new java.awt.Dimension(300, 90));
        JBusMappingPanel.setPreferredSize(new java.awt.Dimension(300, 90));
        JBusMappingPanel.setRequestFocusEnabled(false);
        JBusMappingPanel.setLayout(new java.awt.GridBagLayout());

        JlblMappingFields.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JlblMappingFields.setText("Mapping Fields");
        JlblMappingFields.setMaximumSize(new java.awt.Dimension(100, 20));
        JlblMappingFields.setMinimumSize(new java.awt.Dimension(100, 20));
        JlblMappingFields.setPreferredSize(new java.awt.Dimension(100, 20));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        JBusMappingPanel.add(JlblMappingFields, gridBagConstraints);

        // Placeholder items; populateDataClassFields clears them and loads the real field names.
        JComboMappingFields.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        JComboMappingFields.setAlignmentX(0.0F);
        JComboMappingFields.setAlignmentY(0.0F);
        JComboMappingFields.setMaximumSize(new java.awt.Dimension(400, 20));
        JComboMappingFields.setMinimumSize(new java.awt.Dimension(150, 20));
        JComboMappingFields.setPreferredSize(new java.awt.Dimension(150, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        JBusMappingPanel.add(JComboMappingFields, gridBagConstraints);

        JlblMappedField.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JlblMappedField.setText("Mapped Field");
        JlblMappedField.setMaximumSize(new java.awt.Dimension(100, 20));
        JlblMappedField.setMinimumSize(new java.awt.Dimension(100, 20));
        JlblMappedField.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        JBusMappingPanel.add(JlblMappedField, gridBagConstraints);

        JtxtMappedField.setMaximumSize(new java.awt.Dimension(400, 20));
        JtxtMappedField.setMinimumSize(new java.awt.Dimension(150, 20));
        JtxtMappedField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        JBusMappingPanel.add(JtxtMappedField, gridBagConstraints);

        JlblBusinessObject.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JlblBusinessObject.setText("Business Object");
        JlblBusinessObject.setAlignmentY(0.0F);
        JlblBusinessObject.setMaximumSize(new java.awt.Dimension(100, 20));
        JlblBusinessObject.setMinimumSize(new java.awt.Dimension(100, 20));
        JlblBusinessObject.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        JBusMappingPanel.add(JlblBusinessObject, gridBagConstraints);

        JtxtBusinessObject.setMaximumSize(new java.awt.Dimension(400, 20));
        JtxtBusinessObject.setMinimumSize(new java.awt.Dimension(150, 20));
        JtxtBusinessObject.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        JBusMappingPanel.add(JtxtBusinessObject, gridBagConstraints);

        JlblDocumentType.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JlblDocumentType.setText("Document Type");
        JlblDocumentType.setMaximumSize(new java.awt.Dimension(100, 20));
        JlblDocumentType.setMinimumSize(new java.awt.Dimension(100, 20));
        JlblDocumentType.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        JBusMappingPanel.add(JlblDocumentType, gridBagConstraints);

        JtxtDocumentType.setMaximumSize(new java.awt.Dimension(400, 20));
        JtxtDocumentType.setMinimumSize(new java.awt.Dimension(150, 20));
        JtxtDocumentType.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        JBusMappingPanel.add(JtxtDocumentType, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 0.3;
        getContentPane().add(JBusMappingPanel, gridBagConstraints);

        jBusMapButtonPanel.setMaximumSize(new java.awt.Dimension(305, 25));
        jBusMapButtonPanel.setMinimumSize(new java.awt.Dimension(305, 25));
        jBusMapButtonPanel.setPreferredSize(new java.awt.Dimension(305, 25));
        jBusMapButtonPanel.setLayout(new java.awt.GridBagLayout());

        JbutAddMappedField.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JbutAddMappedField.setText("Add");
        JbutAddMappedField.setMaximumSize(new java.awt.Dimension(70, 23));
        JbutAddMappedField.setMinimumSize(new java.awt.Dimension(70, 23));
        JbutAddMappedField.setPreferredSize(new java.awt.Dimension(70, 23));
        // This listener calls an empty handler. Add's effect comes from the listener that
        // installListeners adds later, and Swing runs both listeners on each click.
        JbutAddMappedField.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JbutAddMappedFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jBusMapButtonPanel.add(JbutAddMappedField, gridBagConstraints);

        JbutClearMappedField.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JbutClearMappedField.setText("Clear");
        JbutClearMappedField.setMaximumSize(new java.awt.Dimension(70, 23));
        JbutClearMappedField.setMinimumSize(new java.awt.Dimension(70, 23));
        JbutClearMappedField.setPreferredSize(new java.awt.Dimension(70, 23));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jBusMapButtonPanel.add(JbutClearMappedField, gridBagConstraints);

        JbutListMapping.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JbutListMapping.setText("Submit");
        JbutListMapping.setMaximumSize(new java.awt.Dimension(70, 23));
        JbutListMapping.setMinimumSize(new java.awt.Dimension(70, 23));
        JbutListMapping.setPreferredSize(new java.awt.Dimension(70, 23));
        // Calls the empty JbutListMappingActionPerformed; the Submit logic is attached separately
        // in installListeners.
        JbutListMapping.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JbutListMappingActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jBusMapButtonPanel.add(JbutListMapping, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 0.3;
        getContentPane().add(jBusMapButtonPanel, gridBagConstraints);

        jBusTableScrollPane.setMaximumSize(new java.awt.Dimension(600, 600));
        jBusTableScrollPane.setMinimumSize(new java.awt.Dimension(300, 80));
        jBusTableScrollPane.setPreferredSize(new java.awt.Dimension(300, 80));
        jBusTableScrollPane.setRequestFocusEnabled(false);

        // Placeholder model with four empty rows; both service constructors replace it with
        // busObjTablemodel before any handler reads the table.
        busObjmodel.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null}
                },
                new String[]{
                    "Business Object", "Mapped Field"
                }
        ));
        busObjmodel.setMaximumSize(new java.awt.Dimension(600, 600));
        busObjmodel.setMinimumSize(new java.awt.Dimension(280, 80));
        busObjmodel.setOpaque(false);
        busObjmodel.setPreferredScrollableViewportSize(new java.awt.Dimension(280, 80));
        busObjmodel.setRequestFocusEnabled(false);
        jBusTableScrollPane.setViewportView(busObjmodel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        getContentPane().add(jBusTableScrollPane, gridBagConstraints);

        jBusMapFinalPanel.setMaximumSize(new java.awt.Dimension(300, 25));
        jBusMapFinalPanel.setMinimumSize(new java.awt.Dimension(300, 25));
        jBusMapFinalPanel.setPreferredSize(new java.awt.Dimension(300, 25));
        jBusMapFinalPanel.setLayout(new java.awt.GridBagLayout());

        JbutRemove.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JbutRemove.setText("Remove");
        JbutRemove.setMaximumSize(new java.awt.Dimension(80, 23));
        JbutRemove.setMinimumSize(new java.awt.Dimension(80, 23));
        JbutRemove.setPreferredSize(new java.awt.Dimension(80, 23));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jBusMapFinalPanel.add(JbutRemove, gridBagConstraints);

        JbutOk.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        JbutOk.setText("OK");
        JbutOk.setMaximumSize(new java.awt.Dimension(80, 23));
        JbutOk.setMinimumSize(new java.awt.Dimension(80, 23));
        JbutOk.setPreferredSize(new java.awt.Dimension(80, 23));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jBusMapFinalPanel.add(JbutOk, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        getContentPane().add(jBusMapFinalPanel, gridBagConstraints);

        pack();
    }

    /**
     * Empty; the Add button's work is done by ADDMappedFieldActionPerformed, attached in
     * installListeners.
     */
    private void JbutAddMappedFieldActionPerformed(java.awt.event.ActionEvent evt) {


    }

    /**
     * Installs a stub editor on the mapped field column. It returns no editor component, and
     * JTable abandons an edit when prepareEditor yields null, so the column cannot be typed into;
     * mapped fields change only through the text box and Submit.
     */
    private void init(JTable table) {
        TableCellEditor editor = new TableCellEditor() {
            public Object getCellEditorValue() {
                return "";
            }

            @Override
            public boolean isCellEditable(EventObject anEvent) {
                return true;
            }

            @Override
            public boolean shouldSelectCell(EventObject anEvent) {
                return true;
            }

            @Override
            public boolean stopCellEditing() {
                return true;
            }

            @Override
            public void cancelCellEditing() {
                // Do Nothing...
            }

            @Override
            public void addCellEditorListener(CellEditorListener l) {
                // Do Nothing...

            }

            @Override
            public void removeCellEditorListener(CellEditorListener l) {
                // Do Nothing...
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                return null;
            }
        };
        // At this point the table already holds its final two-column model; getColumn(1) needs
        // at least two columns.
        table.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    /**
     * Attaches the handlers that change the service. It runs after the table has its final model
     * and busObjTablemodel exists, because the Remove and selection handlers read both.
     */
    private void installListeners() {
        JbutOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Non-empty text is stored upper-cased, so "invoice" becomes "INVOICE". An empty
                // box stores an empty string rather than keeping the old value.
                if (JtxtDocumentType.getText() != null && !JtxtDocumentType.getText().equals("")) {
                    ngSAPService.setSapDocumentType(JtxtDocumentType.getText().toUpperCase());
                } else {
                    ngSAPService.setSapDocumentType("");
                }
                // Disposing ends the modal wait, so the constructor that called setVisible(true)
                // returns.
                dispose();
            }
        });
        // Remove needs a selected row; with none, the user is asked to choose one and nothing
        // changes.
        JbutRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                int row = busObjmodel.getSelectedRow();
                if (row >= 0) {
                    String businessObjectName = (String) busObjmodel.getValueAt(row, 0);
                    // Upper-casing matches the key form Submit uses, so a row showing "Matnr"
                    // removes the "MATNR" map entry. Only the map and the table change; list is
                    // left as it is.
                    ngSAPService.getBusinessObjMap().remove(businessObjectName.toUpperCase());
                    busObjTablemodel.removeRow(row);
                    busObjmodel.repaint();
                } else {
                    BusinessObjectJDialog.showMessage("Please Select any Row");
                }
            }
        });
        JbutListMapping.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                AddBusListMappingActionPerformed(evt);
            }
        });

        JbutClearMappedField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ClearMappedFieldActionPerformed(evt);
            }
        });
        JbutAddMappedField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ADDMappedFieldActionPerformed(evt);
            }
        });

        // Copies the selected row back into the input boxes. To edit a row, the user selects it,
        // changes the text and submits again under the same name, which replaces the old pair.
        ListSelectionModel rowSM = busObjmodel.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int row = busObjmodel.getSelectedRow();
                // The index is -1 when the selection is cleared, for example after the selected
                // row is removed.
                if (row < 0) {
                    return;
                }
                String businessObj = (String) busObjTablemodel.getValueAt(row, 0);
                String mappedField = (String) busObjTablemodel.getValueAt(row, 1);
                JtxtMappedField.setText(mappedField);
                JtxtBusinessObject.setText(businessObj);
            }
        });
    }

    /**
     * Appends the chosen combo field to the mapped field expression and removes it from the combo
     * box, so a field cannot be picked twice until Clear or Submit reloads the list. Example: with
     * items [A, B, C], picking A gives "A" and leaves [B, C]; picking C next gives "A + C" and
     * leaves [B].
     */
    private void ADDMappedFieldActionPerformed(java.awt.event.ActionEvent evt) {
        String mappedText = JtxtMappedField.getText();
        // An empty combo box has no selection, so the method returns without changes.
        if (JComboMappingFields.getSelectedIndex() < 0) {
            return;
        }
        String fieldName = JComboMappingFields.getSelectedItem().toString();
        int index = JComboMappingFields.getSelectedIndex();
        // After removal the same index points at the next item, so a follow-up click picks the
        // neighbour. Example: removing B at index 1 from [A, B, C] leaves [A, C], with C at index
        // 1.
        JComboMappingFields.removeItemAt(index);
        if (index > JComboMappingFields.getItemCount()) {
            index = JComboMappingFields.getItemCount();
        }
        // When the last item was removed, index equals the item count and setSelectedIndex throws
        // IllegalArgumentException. The empty catch absorbs it, and the combo box keeps the
        // selection it made on removal.
        try {
            JComboMappingFields.setSelectedIndex(index);
        } catch (Exception ex) {

        }
        // The first field starts the expression; later fields are joined with " + ".
        if (mappedText.equals("")) {
            mappedText = fieldName;
        } else {
            mappedText = mappedText + " + " + fieldName;
        }
        JtxtMappedField.setText(mappedText);
    }

    /**
     * Resets the input. Reloading the field list restores the fields that Add removed, and both
     * text boxes are emptied; the document type box is left as it is.
     */
    private void ClearMappedFieldActionPerformed(java.awt.event.ActionEvent evt) {
        populateDataClassFields();
        JtxtBusinessObject.setText("");
        JtxtMappedField.setText("");
    }

    /**
     * Submit validates both inputs and records the document type. It stores the pair in the
     * service map and the table and appends it to list, then resets the inputs and reloads the
     * field list for the next pair.
     */
    private void AddBusListMappingActionPerformed(java.awt.event.ActionEvent evt) {
        // Either box being empty stops the submit with a prompt; the document type may be empty.
        if (JtxtBusinessObject.getText().equals("") || JtxtMappedField.getText().equals("")) {
            BusinessObjectJDialog.showMessage("Please fill all FieldMapping Details");
        } else if (JtxtBusinessObject.getText() == null || JtxtMappedField.getText() == null) {
            BusinessObjectJDialog.showMessage("Please fill all FieldMapping Details");
        } else {

            int len = list.size();
            // A fresh local instance for each submit; the map and list hold it, and the table
            // model receives it.
            BusinessObjStructure obj = new BusinessObjStructure();
            obj.setStrBusObject(JtxtBusinessObject.getText());
            obj.setStrMappedField(JtxtMappedField.getText());
            // The document type is written on each submit as well as on OK, upper-cased or emptied
            // the same way.
            if (JtxtDocumentType.getText() != null && !JtxtDocumentType.getText().equals("")) {
                ngSAPService.setSapDocumentType(JtxtDocumentType.getText().toUpperCase());
            } else {
                ngSAPService.setSapDocumentType("");
            }
            // Map keys are upper-cased business object names, so "matnr" and "MATNR" share one
            // entry. A repeated key replaces the map entry and its table row, while list still
            // gains a new row.
            ngSAPService.getBusinessObjMap().put(JtxtBusinessObject.getText().toUpperCase(), obj);
            String key = JtxtBusinessObject.getText().toUpperCase();
            // Walks rows from the bottom so removeRow does not shift rows not yet checked, and
            // skips null cells in column 0. Example: with rows "Matnr" and "VBELN", key "MATNR"
            // removes row 0 only.
            for (int r = busObjTablemodel.getRowCount() - 1; r >= 0; r--) {
                Object existing = busObjTablemodel.getValueAt(r, 0);
                if (existing != null && key.equals(existing.toString().toUpperCase())) {
                    busObjTablemodel.removeRow(r);
                }
            }
            // len was the size taken before the add, so this is an append.
            list.add(len, obj);
            JtxtBusinessObject.setText("");
            JtxtMappedField.setText("");
            // Reloading restores every field that Add took out of the combo box while building
            // this pair.
            populateDataClassFields();
            busObjTablemodel.addData(obj);
            // Re-lays out the dialog after the new row is added.
            pack();
            setVisible(true);
        }

    }

    /**
     * Shows message in a plain message box with no parent window, blocking until the user closes
     * it. A period is appended unless the text already ends with one, so "Please Select any Row"
     * becomes "Please Select any Row.", 22 characters, and is shown as one JLabel line.
     */
    public static void showMessage(String message) {

        if (!message.endsWith(".")) {
            message = message + ".";
        }
        BufferedInputStream bufferedInput = null;
        InputStream byteInput = null;

        try {
            // Messages longer than 50 characters are split. For example, a 120-character message
            // is read as chunks of 50, 50 and 20 characters, giving three lines.
            if (message.length() > 50) {
                // Long messages are broken into 50-character lines
                StringBuffer text = new StringBuffer();
                // The bytes of the platform default encoding are decoded back, so the split counts
                // characters.
                byteInput = new ByteArrayInputStream(message.getBytes());
                bufferedInput = new BufferedInputStream(byteInput);
                Reader reader = new InputStreamReader(bufferedInput);
                for (;;) {
                    // A new buffer is made for each read; only the characters read are used.
                    char[] chunk = new char[50];
                    int bytesRead = reader.read(chunk);
                    if (bytesRead == -1) {
                        break;
                    }
                    // Each chunk is trimmed, so spaces at a split point are dropped, and a word
                    // crossing a 50-character boundary is cut across two lines.
                    text.append(new String(chunk, 0, bytesRead).trim());
                    text.append("\n");
                    chunk = null;
                }
                // A read-only, transparent text area is used because a plain-text JLabel shows the
                // newlines as one line.
                JTextArea label = new JTextArea(text.toString());
                label.setEditable(false);
                label.setOpaque(false);
                label.setFont(new Font("serif", Font.PLAIN, 15));
                JOptionPane.showMessageDialog(null, label);
                if (bufferedInput != null) {
                    bufferedInput.close();
                }
                if (byteInput != null) {
                    byteInput.close();
                }
                bufferedInput = null;
                byteInput = null;
            } else {
                // Short messages fit on one line, so a plain JLabel is enough.
                JLabel label = new JLabel(message);

                label.setFont(new Font("serif", Font.PLAIN, 15));
                JOptionPane.showMessageDialog(null, label);
            }
        } catch (IOException excp) {
            NGAbstractAgent.getLogger().error(excp);
            try {
                if (bufferedInput != null) {
                    bufferedInput.close();
                }
                if (byteInput != null) {
                    byteInput.close();
                }
            } catch (IOException excp1) {
            }
            bufferedInput = null;
            byteInput = null;
        }

    }

    /**
     * Reloads the combo box with the data-class field names. With a user database id, it asks the
     * server through odWrapper. An empty id or cabinet name, a null reply, or a status other than
     * "0" shows a message and returns with the combo box empty. Without an id, it leaves a single
     * empty item.
     */
    public void populateDataClassFields() {
        JComboMappingFields.removeAllItems();
        if (userDBId != null) {
            // compareToIgnoreCase against "" is zero only for the empty string, so this is an
            // emptiness test.
            if (userDBId.compareToIgnoreCase("") == 0) {
                BusinessObjectJDialog.showMessage("Fill in the ODServer Information");
                return;
            }
            if (cabinetName.compareToIgnoreCase("") == 0) {
                BusinessObjectJDialog.showMessage("Fill in the ODServer Information");
                return;
            }
            JComboMappingFields.removeAllItems();

            // Builds the data definition request from the cabinet, user database id and data class
            // id, and sends it to the application server at appServerIP and appServerPort.
            String InXML = CreateXML.getDataDefPropertyXml(cabinetName, userDBId, dataClassId);
            ODWrapper.ODWrapperResponse response = odWrapper.execute(InXML, appServerIP, appServerPort);
            String OutXML = response.getOutXML();
            // A missing reply or status, or any status other than "0", counts as failure, and the
            // server's description is shown to the user.
            if ((OutXML == null) || (response.getStrStatus() == null) || (response.getStrStatus().compareToIgnoreCase("0") != 0)) {
                BusinessObjectJDialog.showMessage(response.getStrDescription());
                return;
            }
            String fieldName = null;
            int index = 0;
            // Positions passed to getValueFromXML start at 1. The loop adds each IndexName value
            // in order and stops at the first null. Example: a reply with three IndexName values
            // adds three items and ends when position 4 returns null.
            while (true) {
                fieldName = CreateXML.getValueFromXML(OutXML, "IndexName", index + 1);
                if (fieldName == null) {
                    break;
                }
                JComboMappingFields.addItem(fieldName);
                index++;
            }

        }
        // Reached only on success or with no user database id; the early returns leave the enabled
        // state as it was.
        JComboMappingFields.setEnabled(true);
        // Only a non-empty stored type replaces the text box, so text the user already typed is
        // kept when the service holds none.
        if (ngSAPService.getSapDocumentType() != null && !ngSAPService.getSapDocumentType().equalsIgnoreCase("")) {
            JtxtDocumentType.setText(ngSAPService.getSapDocumentType());
        }
        // Without a user database id, the combo box holds one empty item and both input boxes are
        // emptied.
        if (userDBId == null) {
            JComboMappingFields.addItem("");
            JtxtBusinessObject.setText("");
            JtxtMappedField.setText("");
        }
    }

    /**
     * Fills the table from the service's map in HashMap iteration order, which need not match the
     * submit order. It skips entries whose name and mapped field are both empty. Whenever an entry
     * is shown, the document type box gets the service's type and is made read-only.
     */
    private void populateInitialData() {
        if (ngSAPService != null) {
            HashMap businessObjMap = ngSAPService.getBusinessObjMap();
            Iterator itr;
            itr = businessObjMap.entrySet().iterator();
            while (itr.hasNext()) {

                Map.Entry entry = (Map.Entry) itr.next();
                obj = (BusinessObjStructure) entry.getValue();
                if (obj.getStrBusObject().equals("") && obj.getStrMappedField().equals("")) {
                    continue;
                }
                String SapDocumentType = ngSAPService.getSapDocumentType();
                JtxtDocumentType.setText(SapDocumentType);
                // This lock is undone or kept by the constructors, which call setEditable(bool)
                // afterwards.
                JtxtDocumentType.setEditable(false);
                busObjTablemodel.addData(obj);
            }
        }
    }
    private javax.swing.JPanel JBusMappingPanel;
    /**
     * Raw combo box of field names. Add removes the picked item, and populateDataClassFields
     * reloads the full list.
     */
    private javax.swing.JComboBox JComboMappingFields;
    private javax.swing.JButton JbutAddMappedField;
    private javax.swing.JButton JbutClearMappedField;
    private javax.swing.JButton JbutListMapping;
    private javax.swing.JButton JbutOk;
    private javax.swing.JButton JbutRemove;
    private javax.swing.JLabel JlblBusinessObject;
    private javax.swing.JLabel JlblDocumentType;
    private javax.swing.JLabel JlblMappedField;
    private javax.swing.JLabel JlblMappingFields;
    private javax.swing.JTextField JtxtBusinessObject;
    private javax.swing.JTextField JtxtDocumentType;
    private javax.swing.JTextField JtxtMappedField;
    /**
     * The table itself despite its name; its data lives in busObjTablemodel once a service
     * constructor has run.
     */
    private javax.swing.JTable busObjmodel;
    private javax.swing.JPanel jBusMapButtonPanel;
    private javax.swing.JPanel jBusMapFinalPanel;
    private javax.swing.JScrollPane jBusTableScrollPane;

}
