/*
 * Builds a Swing form that maps archive document settings (business object, document type, class
 * and description) onto data classes and fields read from a document management server, and keeps
 * the result in the shared data held by NGArcLinkSingleton. The constructor lays out the widgets,
 * installs a mapping table model and renderers, wires listeners and loads defaults. callEveryTime
 * opens or reuses a session and fills the data-class combo, whose item listener then loads that
 * class's fields into the field combo and into fieldList. The add button validates the inputs and
 * appends an NGArcLinkMapping row. validateData checks the repository name, the session and, if
 * the stored flag asks, a DocumentType field; setDataInStructure copies the repository, the
 * mappings and the checkbox flag into the shared data.
 */
package com.garlevel.omni.saparclink.config;

import com.garlevel.omni.saparclink.data.DataClassFieldInfo;
import com.garlevel.omni.saparclink.data.DataClassInfo;
import com.garlevel.omni.saparclink.data.NGArcLinkMapping;
import com.garlevel.omni.saparclink.data.NGDMSInfo;
import com.garlevel.omni.saparclink.data.NGValidationResponse;
import com.garlevel.omni.saparclink.util.NGArcLinkSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.table.DefaultTableModel;

public class NGConfigArchiveLinkPanel extends NGConfigAbstractPanel
{
	/**
	 * Holds the rows the user adds; init builds it around jTable_Mapping, and setDataInStructure
	 * later reads it through getMappingList.
	 */
	NGMappingTableModel mappingTableModel = null;
	/**
	 * Raw list of DataClassFieldInfo for the data class selected now. The item listener replaces
	 * it on every selection; validateData scans it for a DocumentType field, so it is empty until
	 * a data class has been selected.
	 */
	private ArrayList fieldList;
	/**
	 * Session token from the server connection. It stays null until callEveryTime connects
	 * successfully and is then reused for every data-class and field lookup.
	 */
	private String sessionId;

	/** Creates new form NGConfigArchiveLinkPanel */
	public NGConfigArchiveLinkPanel()
	{
		// The order matters: initComponents must create the widgets before init, installListener
		// and loadPanel touch them. The data-class combo is still empty here, so its item listener
		// does not fire during construction.
		this.sessionId = null;
		this.fieldList = new ArrayList();
		initComponents();
		init();
		installListener();
		loadPanel();
	}

	/**
	 * Connects only when no session is cached; a non-empty sessionId counts as success without
	 * contacting the server again. A null or empty token, or any Throwable (which is logged
	 * through writeErr), leaves status false and shows the credentials dialog without touching the
	 * combos.
	 */
	protected void callEveryTime()
	{
		boolean status = false;
		NGDMSInfo ngDMSInfo = NGArcLinkSingleton.getSharedInstance().getNGDMSInfo();

		// The session is cached for the panel's lifetime, so once set this block is skipped on
		// every later call.
		if (sessionId == null || sessionId.equals(""))
		{
			try
			{
				sessionId = NGArcLinkSingleton.getSharedInstance().getNGODHelper().connectToOmniDocs(ngDMSInfo,
						ngDMSInfo.getUserName(), ngDMSInfo.getPassword());

				if (sessionId != null && !sessionId.equalsIgnoreCase(""))
				{
					status = true;
				}
				else
				{
					status = false;
				}
			}
			catch (Throwable th)
			{
				status = false;
				NGArcLinkSingleton.getSharedInstance().writeErr(th);
			}
		}
		else
		{
			status = true;
		}

		if (!status)
		{
			String message = "Configuration is not correct, check OmniDocs user credentials.";
			JOptionPane.showMessageDialog(this, message);
		}
		else
		{
			// Both combos are cleared first so that repeated calls do not append duplicate
			// entries. The field combo is cleared before the data-class combo, which drops the
			// fields of the old class before that class disappears.
			if (jComboBox_datafield.getItemCount() > 0)
			{
				jComboBox_datafield.removeAllItems();
			}

			if (jComboBox_dataclass.getItemCount() > 0)
			{
				jComboBox_dataclass.removeAllItems();
			}

			// fetch data classes to populate initial combo
			ArrayList dataClasses = NGArcLinkSingleton.getSharedInstance().getNGODHelper().getDataClasses(ngDMSInfo,
					sessionId);

			DataClassInfo dataClassInfo = null;

			// Adding the first item to an empty combo's default model also selects it, which fires
			// the data-class item listener and loads that class's fields straight away.
			Iterator itr = dataClasses.iterator();
			while (itr.hasNext())
			{
				dataClassInfo = (DataClassInfo) itr.next();
				jComboBox_dataclass.addItem(dataClassInfo);
			}
		}
	}

	/**
	 * method to perform initialization of various components
	 **/
	private void init()
	{
		// Replaces the placeholder four-column DefaultTableModel that initComponents installed, so
		// every row in the table comes from NGMappingTableModel.
		mappingTableModel = new NGMappingTableModel(jTable_Mapping);
		jTable_Mapping.setModel(mappingTableModel);

		// set rendering for combo so only name of data class is displayed
		jComboBox_dataclass.setRenderer(new DefaultListCellRenderer()
		{

			// The combo holds DataClassInfo objects, not strings, so this renderer swaps each
			// value for its name before normal rendering. Every item must be a DataClassInfo, or
			// the cast fails; null (no selection) is passed through unchanged.
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				if (value != null)
				{
					value = ((DataClassInfo) value).getDataClassName();
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});

		// set rendering for combo so only name of data field is displayed
		jComboBox_datafield.setRenderer(new DefaultListCellRenderer()
		{

			// Same approach for the field combo: items are DataClassFieldInfo objects shown by
			// their field name, so addRowToTableModel can later read the id straight from the
			// selected item.
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				if (value != null)
				{
					value = ((DataClassFieldInfo) value).getDataClassFieldName();
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});

		// set icons to buttons
		String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();

		jButton_add.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "add-icon.gif"));
		jButton_add.repaint();

		jButton_remove.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "remove.png"));
		jButton_remove.repaint();

		jToggleButton_contentRep.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator
				+ "edit_icon.gif"));
		jToggleButton_contentRep.repaint();

		// populate combo box with document classes
		String[] documentClass = NGConfigConstants.sap_Document_Class;

		// Fills the document-class combo from the fixed array
		// NGConfigConstants.sap_Document_Class; addRowToTableModel reads the selected string from
		// it.
		for (String documentClasse : documentClass)
		{
			jComboBox_documentClass.addItem(documentClasse);
		}

		// set tooltips for various components
		jTextField_businessObj.setToolTipText("SAP Business Object e.g. BUS2012 for Purchase Order");

		jTextField_contentRep.setToolTipText("SAP content repository named.\r\n" + "This should be 2 character long &\r\n"
				+ "should start with Z");

		jTextField_documentDescription.setToolTipText("Description for SAP Document Type.");

		jTextField_documentType.setToolTipText("Document type ro be created in SAP.\r\n" + "This should start with Z.");

		jButton_add.setToolTipText("Add mapping information.");

		jButton_remove.setToolTipText("Remove mapping information.");

		jComboBox_dataclass.setToolTipText("OmniDocs DataClass");

		jComboBox_datafield.setToolTipText("OmniDocs DataClass' fields");

		jComboBox_documentClass.setToolTipText("Class for SAP Document Type");
	}

	private void installListener()
	{
		// Add and remove only edit the table model. Nothing reaches the shared data until
		// setDataInStructure runs.
		jButton_add.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				addRowToTableModel();
			}
		});

		jButton_remove.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				removeRowFromTableModel();
			}
		});

		// The toggle unlocks the content repository field: when pressed, the field becomes
		// editable and the icon switches to the view image; when released, the field is read-only
		// again with the edit icon.
		jToggleButton_contentRep.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent actionEvent)
			{
				String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();

				AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
				// State is read from the event source's button model, which is the toggle itself,
				// so pressed means editable.
				boolean selected = abstractButton.getModel().isSelected();

				if (selected)
				{
					jTextField_contentRep.setEditable(true);
					jToggleButton_contentRep.setIcon(new ImageIcon(user_dir + File.separator + "images"
							+ File.separator + "view_icon.gif"));

					jToggleButton_contentRep.repaint();
				}
				else
				{
					jTextField_contentRep.setEditable(false);
					jToggleButton_contentRep.setIcon(new ImageIcon(user_dir + File.separator + "images"
							+ File.separator + "edit_icon.gif"));

					jToggleButton_contentRep.repaint();
				}
			}
		});

		jComboBox_dataclass.addItemListener(new java.awt.event.ItemListener()
		{
			// Reacts to any item event without checking whether it is a selection or a
			// deselection, and acts only on whatever is selected at that moment. A null selection,
			// as after removeAllItems, is ignored.
			public void itemStateChanged(java.awt.event.ItemEvent e)
			{
				if (jComboBox_dataclass.getSelectedItem() != null)
				{
					// The numeric class id is passed to the helper as a String, for example id 12
					// is sent as "12".
					int dataDefId = ((DataClassInfo) jComboBox_dataclass.getSelectedItem()).getDataClassId();

					if (jComboBox_datafield.getItemCount() > 0)
					{
						jComboBox_datafield.removeAllItems();
					}

					// fetch data fields on basis of selected data class
					NGDMSInfo ngDMSInfo = NGArcLinkSingleton.getSharedInstance().getNGDMSInfo();

					ArrayList dataFields = NGArcLinkSingleton.getSharedInstance().getNGODHelper().getDataClassFields(
							ngDMSInfo, sessionId, String.valueOf(dataDefId));

					DataClassFieldInfo dataClassFieldInfo = null;

					// A fresh list per selection, so fields from a previously selected class never
					// stay in it and validateData checks only the current class.
					fieldList = new ArrayList();

					Iterator itr = dataFields.iterator();
					while (itr.hasNext())
					{
						dataClassFieldInfo = (DataClassFieldInfo) itr.next();
						fieldList.add(dataClassFieldInfo);
						jComboBox_datafield.addItem(dataClassFieldInfo);
					}
				}
			}
		});
	}

	private void removeRowFromTableModel()
	{
		// getSelectedRow returns -1 when no row is selected, so the click then does nothing. The
		// view index is used as the model index because the table is given no sorter here.
		if (jTable_Mapping.getSelectedRow() >= 0)
		{
			mappingTableModel.removeRow(jTable_Mapping.getSelectedRow());
		}
	}

	/**
	 * Collects the form values, validates them, and either shows one message or appends a mapping.
	 * If the data-class or field combo has no selection, the cast value is null and the getter
	 * throws; that lands in the catch and blocks the add.
	 */
	private void addRowToTableModel()
	{
		NGArcLinkMapping mapping = new NGArcLinkMapping();
		boolean status = true;
		String message = null;

		String documentDescription = jTextField_documentDescription.getText();
		String documentType = jTextField_documentType.getText();
		String documentClass = (String) jComboBox_documentClass.getSelectedItem();
		String businessObject = jTextField_businessObj.getText();
		// The ids default to 0 and the names to null; they are only written to a mapping when the
		// try block succeeded, because a failure there leaves status false.
		int dataClassId = 0;
		String dataClassName = null;
		int dataClassFieldId = 0;
		String dataClassFieldName = null;

		try
		{
			dataClassId = ((DataClassInfo) jComboBox_dataclass.getSelectedItem()).getDataClassId();
			dataClassName = ((DataClassInfo) jComboBox_dataclass.getSelectedItem()).getDataClassName();
			dataClassFieldId = ((DataClassFieldInfo) jComboBox_datafield.getSelectedItem()).getDataClassFieldId();
			dataClassFieldName = ((DataClassFieldInfo) jComboBox_datafield.getSelectedItem()).getDataClassFieldName();
		}
		catch (Exception ex)
		{
			status = false;
			message = "Error in fetching data class information.";
			NGArcLinkSingleton.getSharedInstance().writeErr(ex);
		}

		// Only the first failing rule in this chain sets its message, and that message replaces
		// the combo-lookup message from the catch. If every field passes, the combo message stays.
		// Example: business object "BUS2012" (7 characters) passes; "BUS20120001" (11) fails.
		if (businessObject == null || businessObject.equals("") || businessObject.length() > 10)
		{
			status = false;
			message = "Business Object is mandatory and the maximum allowed length is 10";
		}
		else if (documentType == null || documentType.equals("") || documentType.length() > 10)
		{
			status = false;
			message = "Document Type is mandatory and the maximum allowed length is 10";
		}
		else if (!documentType.startsWith("Z"))
		{
			status = false;
			message = "Document Type should start with Z";
		}
		else if (documentDescription == null || documentDescription.equals("") || documentDescription.length() > 40)
		{
			status = false;
			message = "Document Description is mandatory and the maximum allowed length is 40";
		}
		else if (documentClass == null || documentClass.equals(""))
		{
			status = false;
			message = "Document Class is mandatory.";
		}

		if (!status)
		{
			JOptionPane.showMessageDialog(this, message);
		}
		else
		{
			// The setter names are NGArcLinkMapping's own. Document description, document type,
			// document class and business object map to OBJECTTEXT, ZAR_OBJECT, ZDOC_TYPE and
			// ZSAP_OBJECT in that order.
			mapping.setOBJECTTEXT(documentDescription);
			mapping.setZAR_OBJECT(documentType);
			mapping.setZDOC_TYPE(documentClass);
			mapping.setZSAP_OBJECT(businessObject);
			mapping.setDataClassId(String.valueOf(dataClassId));
			// String.valueOf on a null String yields the text "null", so a class or field with no
			// name would be stored as "null" rather than as a missing value.
			mapping.setDataClassName(String.valueOf(dataClassName));
			mapping.setDataClassFieldId(String.valueOf(dataClassFieldId));
			mapping.setDataClassFieldName(String.valueOf(dataClassFieldName));

			// Only the business-object field is cleared, so several business objects can be mapped
			// in a row with the same document type, class and description.
			jTextField_businessObj.setText("");
			mappingTableModel.addData(mapping);
		}
	}

	/**
	 * Resets the text inputs and locks the repository field, then fills it with the default
	 * repository from NGArcLinkSingleton. The toggle button's pressed state is left as it is.
	 */
	protected void loadPanel()
	{
		jTextField_businessObj.setText("");

		jTextField_documentDescription.setText("");

		jTextField_documentType.setText("");

		jTextField_contentRep.setEditable(false);

		jTextField_contentRep.setText(NGArcLinkSingleton.getSharedInstance().getDefaultContentRepository());
	}

	/**
	 * Writes this panel's state into the shared NGArcLinkData: the repository text as typed, the
	 * table's mapping list and the checkbox value.
	 */
	protected void setDataInStructure()
	{
		NGArcLinkSingleton.getSharedInstance().getNGArcLinkData().setContentRepository(
				jTextField_contentRep.getText());

		NGArcLinkSingleton.getSharedInstance().getNGArcLinkData().setMappings(mappingTableModel.getMappingList());

		NGArcLinkSingleton.getSharedInstance().getNGArcLinkData().setUseDefaultDocumentTypeForService(
				jCheckBox_defaultDataClass.isSelected());
	}

	/**
	 * Starts from a passing response, and each failed check sets validated to false and overwrites
	 * the message. Several failures therefore report only the last one. Example: repository "A"
	 * fails both the length and the Z checks, and the Z message is the one returned.
	 */
	protected NGValidationResponse validateData()
	{
		boolean existFlag;

		NGValidationResponse response = new NGValidationResponse(true, "");

		if (jTextField_contentRep.getText() == null || jTextField_contentRep.getText().equalsIgnoreCase(""))
		{
			response.setValidated(false);
			response.setMessage("Kindly provide a name for content repository.");
		}

		// check for size
		if (jTextField_contentRep.getText().length() != 2)
		{
			response.setValidated(false);
			response.setMessage("Invalid name for content repository. \r\nIt should be two characters long.");
		}

		// check format
		if (!jTextField_contentRep.getText().toUpperCase().startsWith("Z"))
		{
			response.setValidated(false);
			response.setMessage("Invalid name for content repository. \r\nIt should start with Z.");
		}

		// check sessionid
		if (sessionId == null || sessionId.equals(""))
		{
			response.setValidated(false);
			response.setMessage("Configuration is not correct. Check OmniDocs user credentials.");
		}

		// Reads the flag stored in the shared data, not the checkbox, so the check follows
		// whatever setDataInStructure last stored. The search compares field names without regard
		// to case, so "documenttype" also counts. An empty fieldList, when no data class was
		// selected, always fails the check.
		if (NGArcLinkSingleton.getSharedInstance().getNGArcLinkData().isUseDefaultDocumentTypeForService())
		{
			existFlag = false;
			DataClassFieldInfo dataClassFieldInfo = null;
			String dcFieldName = "";
			for (Iterator i = fieldList.iterator(); i.hasNext();)
			{
				dataClassFieldInfo = (DataClassFieldInfo) i.next();

				dcFieldName = dataClassFieldInfo.getDataClassFieldName();

				if (dcFieldName.equalsIgnoreCase("DocumentType"))
				{
					existFlag = true;
					break;
				}

			}

			if (!existFlag)
			{
				response.setValidated(false);
				response.setMessage("Selected dataclass is not having field \"DocumentType\".");
			}

			return response;
		}

		return response;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		// Builds every widget and places it on a GridBagLayout. Row 0 holds the repository label,
		// field and toggle; row 1 the data class and data field; row 2 the business object and
		// document type; row 3 the checkbox; row 4 the document class and description; row 5 the
		// add and remove buttons; row 6 the table.
		jLabel_contentRep = new JLabel();
		jTextField_contentRep = new JTextField();
		jLabel_dataclass = new JLabel();
		jComboBox_dataclass = new JComboBox();
		jLabel_businessObj = new JLabel();
		jTextField_businessObj = new JTextField();
		jLabel_documenttype = new JLabel();
		jTextField_documentType = new JTextField();
		jLabel_documentClass = new JLabel();
		jComboBox_documentClass = new JComboBox();
		jLabel_documentDescription = new JLabel();
		jTextField_documentDescription = new JTextField();
		jLabel_datafield = new JLabel();
		jComboBox_datafield = new JComboBox();
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jTable_Mapping = new JTable();
		jPanel2 = new JPanel();
		jButton_add = new JButton();
		jButton_remove = new JButton();
		jToggleButton_contentRep = new JToggleButton();
		jCheckBox_defaultDataClass = new JCheckBox();

		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new java.awt.GridBagLayout());

		// Font style 0 is plain; the checkbox below uses style 2, italic.
		jLabel_contentRep.setFont(new Font("Tahoma", 0, 12));
		jLabel_contentRep.setForeground(new Color(51, 51, 51));
		jLabel_contentRep.setText("Content Rep.");
		jLabel_contentRep.setMaximumSize(new Dimension(80, 20));
		jLabel_contentRep.setMinimumSize(new Dimension(80, 20));
		jLabel_contentRep.setPreferredSize(new Dimension(80, 20));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(jLabel_contentRep, gridBagConstraints);

		jTextField_contentRep.setMaximumSize(new Dimension(100, 20));
		jTextField_contentRep.setMinimumSize(new Dimension(100, 20));
		jTextField_contentRep.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jTextField_contentRep, gridBagConstraints);

		jLabel_dataclass.setFont(new Font("Tahoma", 0, 12));
		jLabel_dataclass.setForeground(new Color(51, 51, 51));
		jLabel_dataclass.setText("Data Class");
		jLabel_dataclass.setMaximumSize(new Dimension(80, 20));
		jLabel_dataclass.setMinimumSize(new Dimension(80, 20));
		jLabel_dataclass.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(jLabel_dataclass, gridBagConstraints);

		jComboBox_dataclass.setMaximumSize(new Dimension(100, 20));
		jComboBox_dataclass.setMinimumSize(new Dimension(100, 20));
		jComboBox_dataclass.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jComboBox_dataclass, gridBagConstraints);

		jLabel_businessObj.setFont(new Font("Tahoma", 0, 12));
		jLabel_businessObj.setForeground(new Color(51, 51, 51));
		jLabel_businessObj.setText("Business Obj");
		jLabel_businessObj.setMaximumSize(new Dimension(80, 20));
		jLabel_businessObj.setMinimumSize(new Dimension(80, 20));
		jLabel_businessObj.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(jLabel_businessObj, gridBagConstraints);

		jTextField_businessObj.setMaximumSize(new Dimension(100, 20));
		jTextField_businessObj.setMinimumSize(new Dimension(100, 20));
		jTextField_businessObj.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jTextField_businessObj, gridBagConstraints);

		jLabel_documenttype.setFont(new Font("Tahoma", 0, 12));
		jLabel_documenttype.setForeground(new Color(51, 51, 51));
		jLabel_documenttype.setText("Doc Type");
		jLabel_documenttype.setMaximumSize(new Dimension(80, 20));
		jLabel_documenttype.setMinimumSize(new Dimension(80, 20));
		jLabel_documenttype.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jLabel_documenttype, gridBagConstraints);

		jTextField_documentType.setMaximumSize(new Dimension(100, 20));
		jTextField_documentType.setMinimumSize(new Dimension(100, 20));
		jTextField_documentType.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jTextField_documentType, gridBagConstraints);

		jLabel_documentClass.setFont(new Font("Tahoma", 0, 12));
		jLabel_documentClass.setForeground(new Color(51, 51, 51));
		jLabel_documentClass.setText("Doc Class");
		jLabel_documentClass.setMaximumSize(new Dimension(80, 20));
		jLabel_documentClass.setMinimumSize(new Dimension(80, 20));
		jLabel_documentClass.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(jLabel_documentClass, gridBagConstraints);

		jComboBox_documentClass.setMaximumSize(new Dimension(100, 20));
		jComboBox_documentClass.setMinimumSize(new Dimension(100, 20));
		jComboBox_documentClass.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jComboBox_documentClass, gridBagConstraints);

		jLabel_documentDescription.setFont(new Font("Tahoma", 0, 12));
		jLabel_documentDescription.setForeground(new Color(51, 51, 51));
		jLabel_documentDescription.setText("Description");
		jLabel_documentDescription.setMaximumSize(new Dimension(80, 20));
		jLabel_documentDescription.setMinimumSize(new Dimension(80, 20));
		jLabel_documentDescription.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jLabel_documentDescription, gridBagConstraints);

		jTextField_documentDescription.setMaximumSize(new Dimension(100, 20));
		jTextField_documentDescription.setMinimumSize(new Dimension(100, 20));
		jTextField_documentDescription.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jTextField_documentDescription, gridBagConstraints);

		jLabel_datafield.setFont(new Font("Tahoma", 0, 12));
		jLabel_datafield.setForeground(new Color(51, 51, 51));
		jLabel_datafield.setText("Data Field");
		jLabel_datafield.setMaximumSize(new Dimension(80, 20));
		jLabel_datafield.setMinimumSize(new Dimension(80, 20));
		jLabel_datafield.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jLabel_datafield, gridBagConstraints);

		jComboBox_datafield.setMaximumSize(new Dimension(100, 20));
		jComboBox_datafield.setMinimumSize(new Dimension(100, 20));
		jComboBox_datafield.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jComboBox_datafield, gridBagConstraints);

		jPanel1.setMinimumSize(new Dimension(400, 120));
		jPanel1.setPreferredSize(new Dimension(400, 120));
		jPanel1.setLayout(new BorderLayout());

		jTable_Mapping.setFont(new Font("Tahoma", 0, 12));
		jTable_Mapping.setForeground(new Color(51, 51, 51));
		// Placeholder model with four empty rows and generic titles; init replaces it with
		// NGMappingTableModel straight after this method.
		jTable_Mapping.setModel(new DefaultTableModel(new Object[][]
		{
				{ null, null, null, null },
				{ null, null, null, null },
				{ null, null, null, null },
				{ null, null, null, null }
		}, new String[]
		{
				"Title 1", "Title 2", "Title 3", "Title 4"
		}));
		jTable_Mapping.setGridColor(new Color(204, 204, 204));
		jScrollPane1.setViewportView(jTable_Mapping);

		jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		// Spans all four grid columns and fills both ways with weight 1.0, so the table takes the
		// extra space when the panel is resized.
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		add(jPanel1, gridBagConstraints);

		// Holds the add and remove buttons in their own grid, placed at row 5 across four columns.
		jPanel2.setLayout(new java.awt.GridBagLayout());

		jButton_add.setBorder(null);
		jButton_add.setMaximumSize(new Dimension(22, 22));
		jButton_add.setMinimumSize(new Dimension(22, 22));
		jButton_add.setPreferredSize(new Dimension(22, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		jPanel2.add(jButton_add, gridBagConstraints);

		jButton_remove.setBorder(null);
		jButton_remove.setMaximumSize(new Dimension(22, 22));
		jButton_remove.setMinimumSize(new Dimension(22, 22));
		jButton_remove.setPreferredSize(new Dimension(22, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		jPanel2.add(jButton_remove, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		add(jPanel2, gridBagConstraints);

		jToggleButton_contentRep.setBorder(null);
		jToggleButton_contentRep.setMaximumSize(new Dimension(22, 22));
		jToggleButton_contentRep.setMinimumSize(new Dimension(22, 22));
		jToggleButton_contentRep.setPreferredSize(new Dimension(22, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jToggleButton_contentRep, gridBagConstraints);

		jCheckBox_defaultDataClass.setFont(new Font("Tahoma", 2, 11));
		// setLabel sets the same button text as setText. The box's state reaches the shared data
		// only through setDataInStructure.
		jCheckBox_defaultDataClass.setLabel("Use Default DataClass field for DocumentType in Archive Link Service");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jCheckBox_defaultDataClass, gridBagConstraints);

	} // </editor-fold>//GEN-END:initComponents

	// Variables declaration//GEN-BEGIN:variables
	private JButton jButton_add;

	private JButton jButton_remove;

	private JCheckBox jCheckBox_defaultDataClass;

	private JComboBox jComboBox_dataclass;

	private JComboBox jComboBox_datafield;

	private JComboBox jComboBox_documentClass;

	private JLabel jLabel_businessObj;

	private JLabel jLabel_contentRep;

	private JLabel jLabel_dataclass;

	private JLabel jLabel_datafield;

	private JLabel jLabel_documentClass;

	private JLabel jLabel_documentDescription;

	private JLabel jLabel_documenttype;

	private JPanel jPanel1;

	private JPanel jPanel2;

	private JScrollPane jScrollPane1;

	private JTable jTable_Mapping;

	private JTextField jTextField_businessObj;

	private JTextField jTextField_contentRep;

	private JTextField jTextField_documentDescription;

	private JTextField jTextField_documentType;

	/**
	 * Unlike the other inputs, the repository field is gated by this toggle; loadPanel locks it
	 * and the toggle's listener unlocks it.
	 */
	private JToggleButton jToggleButton_contentRep;

	// End of variables declaration//GEN-END:variables

}
