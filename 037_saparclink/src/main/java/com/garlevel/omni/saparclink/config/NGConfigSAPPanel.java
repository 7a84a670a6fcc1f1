/*
 * Collects SAP connection settings in a wizard panel and moves them into the NGSAPInfo held by
 * singleton. The constructor builds the Swing form and then fills it through loadPanel. loadPanel
 * clears the host, client, user and password fields and prefills language and system number from
 * singleton defaults. setDataInStructure copies the field text, a default JCO version and a fixed
 * pool size into NGSAPInfo. validateData then checks that stored object rather than the fields, so
 * it sees only the values copied by the last setDataInStructure call.
 */
package com.garlevel.omni.saparclink.config;

import com.garlevel.omni.saparclink.data.NGSAPInfo;
import com.garlevel.omni.saparclink.data.NGValidationResponse;
import com.garlevel.omni.saparclink.util.NGArcLinkSingleton;

public class NGConfigSAPPanel extends NGConfigAbstractPanel {

	/**
	 * Does nothing here; the field contents are set only once, by loadPanel from the constructor.
	 */
	@Override
	protected void callEveryTime() {
	}

	@Override
	protected void loadPanel() {
		// set text for the information text area
		StringBuffer strBuff = new StringBuffer(100);
		strBuff
				.append("NOTE : \r\nSAP connection parameters are required by Quick Configuration Module \r\n");
		strBuff
				.append("as well as by Archive Link Service. \r\n");
		strBuff
				.append("The SAP user should have required authorizations\r\n");
		strBuff.append("welcome page and in manuals.");

		jTextArea_Information.setText(strBuff.toString());
		// set the data already available in text fields
		jTextField_client.setText("");
		jTextField_language.setText(singleton.getDefaultSAPLanguage());
		jTextField_serverIP.setText("");
		jTextField_systemNo.setText(singleton.getDefaultSAPSysNo());
		jTextField_user.setText("");
		jPasswordField_password.setText("");

		// The three-digit client and two-digit system number these tooltips describe are the
		// lengths validateData enforces.
		jTextField_client.setToolTipText("Three digit SAP client number");
		jTextField_language.setToolTipText("SAP language - parameter required for connection to SAP");
		jTextField_serverIP.setToolTipText("SAP Server IP/ HostName");
		jTextField_systemNo.setToolTipText("Two digit SAP system number - parameter required for connection to SAP");
		jTextField_user.setToolTipText("SAP user name required for Archive Link service");
		jPasswordField_password.setToolTipText("Password for SAP user");
	}

	@Override
	protected void setDataInStructure() {
		// update the singleton with the values..
		NGSAPInfo sapInfo = singleton.getNGSAPInfo();

		// The JCO version never comes from the form; it is always the singleton default, and
		// validateData rejects it only when that default is null or blank.
		sapInfo.setJcoVersion(singleton.getDefaultJCOVersion());
		NGArcLinkSingleton.getSharedInstance().writeOut(
				"[NGConfigSAPPanel] setDataInStructure() " + "sapInfo.JcoVersion " + sapInfo.getJcoVersion());

		// Text is stored as typed, without trimming. validateData trims only for its checks, so a
		// system number of " 00 " is stored with its spaces yet passes.
		sapInfo.setLanguage(jTextField_language.getText());
		// getPassword returns a char array, turned into a String here for setPassword.
		sapInfo.setPassword(new String(jPasswordField_password.getPassword()));
		// Pool size is fixed at 10 and has no field on the form.
		sapInfo.setPoolSize(10);
		sapInfo.setSapClient(jTextField_client.getText());
		sapInfo.setSapHostName(jTextField_serverIP.getText());
		sapInfo.setSapSysNo(jTextField_systemNo.getText());
		sapInfo.setUserName(jTextField_user.getText());
		singleton.setNGSAPInfo(sapInfo);

	}

	@Override
	protected NGValidationResponse validateData() {
		// Starts as valid with an empty message. Each failed check below sets validated to false
		// and replaces the message, so the message returned comes from the last check that failed.
		NGValidationResponse response = new NGValidationResponse(true, "");
		NGSAPInfo sapInfo = singleton.getNGSAPInfo();
		NGArcLinkSingleton.getSharedInstance().writeOut(
				"[NGConfigSAPPanel] validateData() " + "sapInfo.JcoVersion " + sapInfo.getJcoVersion());
		// Fields are checked in the order host, system number, client, language, user, password,
		// JCO version. The nesting stops at the first one that is null or blank after trimming and
		// reports only that field. Example: blank host and blank user gives only the HostName
		// message from this chain.
		if ((sapInfo.getSapHostName() != null) && (!sapInfo.getSapHostName().trim().equalsIgnoreCase(""))) {
			if ((sapInfo.getSapSysNo() != null) && (!sapInfo.getSapSysNo().trim().equalsIgnoreCase(""))) {
				if ((sapInfo.getSapClient() != null) && (!sapInfo.getSapClient().trim().equalsIgnoreCase(""))) {
					if ((sapInfo.getLanguage() != null) && (!sapInfo.getLanguage().trim().equalsIgnoreCase(""))) {
						if ((sapInfo.getUserName() != null) && (!sapInfo.getUserName().trim().equalsIgnoreCase(""))) {
							if ((sapInfo.getPassword() != null)
									&& (!sapInfo.getPassword().trim().equalsIgnoreCase(""))) {
								// Reached only when all six form values are present; the JCO
								// version comes from setDataInStructure, not from the user.
								if ((sapInfo.getJcoVersion() == null)
										|| (sapInfo.getJcoVersion().trim().equalsIgnoreCase(""))) {
									response.setValidated(false);
									response.setMessage("No data available for JCO version");
								}
							} else {
								response.setValidated(false);
								response.setMessage("No data provided for Password");
							}
						} else {
							response.setValidated(false);
							response.setMessage("No data provided for UserName");
						}
					} else {
						response.setValidated(false);
						response.setMessage("No data provided for Language");
					}
				} else {
					response.setValidated(false);
					response.setMessage("No data provided for SAP Client");
				}
			} else {
				response.setValidated(false);
				response.setMessage("No data provided for System No");
			}
		} else {
			response.setValidated(false);
			response.setMessage("No data provided for HostName");

		}
		// The format checks run whatever the result of the chain above, so their message replaces
		// an earlier one. Example: an empty host with system number "5" and client "100" ends with
		// the system number message, not the HostName one.
		String sysNo = sapInfo.getSapSysNo().trim();
		// The system number must be exactly two characters after trimming; "1" and "123" both fail
		// here. An empty value fails both this check and the parse below, setting the same message
		// twice.
		if (sysNo.length() != 2) {
			response.setValidated(false);
			response.setMessage("Invalid data provided for SAP system number.");
		}
		try {
			// Only checks that the text parses as an int, and the parsed number is discarded. "07"
			// passes, while "0A" throws NumberFormatException, which is caught here.
			Integer.parseInt(sysNo);			
		} catch (Exception ex) {
			response.setValidated(false);
			response.setMessage("Invalid data provided for SAP system number.");
		}
		// The same two checks apply to the client with a length of three: "800" passes, "80" fails
		// on length and "8O0" fails on parsing.
		String sapClient = sapInfo.getSapClient().trim();
		if (sapClient.length() != 3) {
			response.setValidated(false);
			response.setMessage("Invalid data provided for SAP client.");
		}
		try {
			Integer.parseInt(sapClient);			
		} catch (Exception ex) {
			response.setValidated(false);
			response.setMessage("Invalid data provided for SAP client.");
		}
		return response;
	}

	/** Creates new form NGConfigSAPPanel */
	public NGConfigSAPPanel() {
		// initComponents must run first, because loadPanel writes into the fields it creates and
		// those fields are still null before it.
		initComponents();
		loadPanel();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jLabel_serverIP = new javax.swing.JLabel();
		jTextField_serverIP = new javax.swing.JTextField();
		jLabel_systemNo = new javax.swing.JLabel();
		jTextField_systemNo = new javax.swing.JTextField();
		jLabel_language = new javax.swing.JLabel();
		jTextField_language = new javax.swing.JTextField();
		jLabel_client = new javax.swing.JLabel();
		jTextField_client = new javax.swing.JTextField();
		jLabel_user = new javax.swing.JLabel();
		jTextField_user = new javax.swing.JTextField();
		jLabel_password = new javax.swing.JLabel();
		jPasswordField_password = new javax.swing.JPasswordField();
		jPanel_Information = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextArea_Information = new javax.swing.JTextArea();

		// Titled border in plain 12-point Tahoma with a dark grey title (51,51,51), the same
		// colour as the labels below.
		setBorder(javax.swing.BorderFactory.createTitledBorder(
				null,
				"SAP Server Details",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("Tahoma", 0, 12), new java.awt.Color(51, 51,
						51)));
		// Row 0 of the grid holds the information panel across five columns. Rows 1 to 3 put
		// labels in columns 0 and 3 and fields in columns 1 and 4. Column 2 holds nothing, so the
		// gap between the two pairs comes from the 15-pixel left inset on the column 3 labels.
		setLayout(new java.awt.GridBagLayout());

		jLabel_serverIP.setFont(new java.awt.Font("Tahoma", 0, 12));
		jLabel_serverIP.setForeground(new java.awt.Color(51, 51, 51));
		jLabel_serverIP.setText("Server IP");
		jLabel_serverIP.setMaximumSize(new java.awt.Dimension(80, 20));
		jLabel_serverIP.setMinimumSize(new java.awt.Dimension(80, 20));
		jLabel_serverIP.setPreferredSize(new java.awt.Dimension(80, 20));
		// Each component gets a fresh GridBagConstraints, so settings such as insets from one cell
		// do not carry over to the next.
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(jLabel_serverIP, gridBagConstraints);

		jTextField_serverIP.setMaximumSize(new java.awt.Dimension(100, 20));
		jTextField_serverIP.setMinimumSize(new java.awt.Dimension(100, 20));
		jTextField_serverIP.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jTextField_serverIP, gridBagConstraints);

		jLabel_systemNo.setFont(new java.awt.Font("Tahoma", 0, 12));
		jLabel_systemNo.setForeground(new java.awt.Color(51, 51, 51));
		jLabel_systemNo.setText("System No");
		jLabel_systemNo.setMaximumSize(new java.awt.Dimension(80, 20));
		jLabel_systemNo.setMinimumSize(new java.awt.Dimension(80, 20));
		jLabel_systemNo.setPreferredSize(new java.awt.Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
		add(jLabel_systemNo, gridBagConstraints);

		jTextField_systemNo.setMaximumSize(new java.awt.Dimension(100, 20));
		jTextField_systemNo.setMinimumSize(new java.awt.Dimension(100, 20));
		jTextField_systemNo.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jTextField_systemNo, gridBagConstraints);

		jLabel_language.setFont(new java.awt.Font("Tahoma", 0, 12));
		jLabel_language.setForeground(new java.awt.Color(51, 51, 51));
		jLabel_language.setText("Language");
		jLabel_language.setMaximumSize(new java.awt.Dimension(80, 20));
		jLabel_language.setMinimumSize(new java.awt.Dimension(80, 20));
		jLabel_language.setPreferredSize(new java.awt.Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
		add(jLabel_language, gridBagConstraints);

		jTextField_language.setMaximumSize(new java.awt.Dimension(100, 20));
		jTextField_language.setMinimumSize(new java.awt.Dimension(100, 20));
		jTextField_language.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jTextField_language, gridBagConstraints);

		jLabel_client.setFont(new java.awt.Font("Tahoma", 0, 12));
		jLabel_client.setForeground(new java.awt.Color(51, 51, 51));
		jLabel_client.setText("Client");
		// The client label and field set no weights. GridBagLayout uses the largest weight in each
		// row and column, so the 0.5 of other cells still stretches this row and these columns.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(jLabel_client, gridBagConstraints);

		jTextField_client.setMaximumSize(new java.awt.Dimension(100, 20));
		jTextField_client.setMinimumSize(new java.awt.Dimension(100, 20));
		jTextField_client.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(jTextField_client, gridBagConstraints);

		jLabel_user.setFont(new java.awt.Font("Tahoma", 0, 12));
		jLabel_user.setForeground(new java.awt.Color(51, 51, 51));
		jLabel_user.setText("User Name");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(jLabel_user, gridBagConstraints);

		jTextField_user.setMaximumSize(new java.awt.Dimension(100, 20));
		jTextField_user.setMinimumSize(new java.awt.Dimension(100, 20));
		jTextField_user.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(jTextField_user, gridBagConstraints);

		jLabel_password.setFont(new java.awt.Font("Tahoma", 0, 12));
		jLabel_password.setForeground(new java.awt.Color(51, 51, 51));
		jLabel_password.setText("Password");
		jLabel_password.setMaximumSize(new java.awt.Dimension(80, 20));
		jLabel_password.setMinimumSize(new java.awt.Dimension(80, 20));
		jLabel_password.setPreferredSize(new java.awt.Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
		add(jLabel_password, gridBagConstraints);

		jPasswordField_password
				.setMaximumSize(new java.awt.Dimension(100, 20));
		jPasswordField_password
				.setMinimumSize(new java.awt.Dimension(100, 20));
		jPasswordField_password
				.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(jPasswordField_password, gridBagConstraints);

		// The information area is 400 pixels wide and between 60 and 150 high; its BorderLayout
		// lets the scroll pane fill it.
		jPanel_Information.setBackground(new java.awt.Color(227, 225, 214));
		jPanel_Information.setMaximumSize(new java.awt.Dimension(400, 150));
		jPanel_Information.setMinimumSize(new java.awt.Dimension(400, 60));
		jPanel_Information.setPreferredSize(new java.awt.Dimension(400, 60));
		jPanel_Information.setLayout(new java.awt.BorderLayout());

		jScrollPane1.setBorder(null);
		jTextArea_Information.setBackground(new java.awt.Color(241, 241, 240));
		jTextArea_Information.setColumns(20);
		// Read-only, since it only shows the note text set by loadPanel.
		jTextArea_Information.setEditable(false);
		jTextArea_Information.setRows(5);
		jTextArea_Information.setBorder(null);
		jScrollPane1.setViewportView(jTextArea_Information);

		jPanel_Information.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// Spans all five grid columns and fills both directions, with 5-pixel insets on the left
		// and right.
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		add(jPanel_Information, gridBagConstraints);

	}

	// Variables declaration
	private javax.swing.JLabel jLabel_client;
	private javax.swing.JLabel jLabel_language;
	private javax.swing.JLabel jLabel_password;
	private javax.swing.JLabel jLabel_serverIP;
	private javax.swing.JLabel jLabel_systemNo;
	private javax.swing.JLabel jLabel_user;
	private javax.swing.JPanel jPanel_Information;
	private javax.swing.JPasswordField jPasswordField_password;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea jTextArea_Information;
	/**
	 * These text fields are read by setDataInStructure; language and system number hold the
	 * singleton defaults until edited.
	 */
	private javax.swing.JTextField jTextField_client;
	private javax.swing.JTextField jTextField_language;
	private javax.swing.JTextField jTextField_serverIP;
	private javax.swing.JTextField jTextField_systemNo;
	private javax.swing.JTextField jTextField_user;

}
