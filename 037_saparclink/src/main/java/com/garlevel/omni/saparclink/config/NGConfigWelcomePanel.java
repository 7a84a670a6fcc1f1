/*
 * Shows a read-only welcome text that lists the setup steps to complete on the server side before
 * the configuration continues. The constructor builds a scrollable text area and fills it through
 * loadPanel. The panel stores nothing, and its validateData always reports valid.
 */
package com.garlevel.omni.saparclink.config;

import com.garlevel.omni.saparclink.data.NGValidationResponse;

public class NGConfigWelcomePanel extends NGConfigAbstractPanel {

	@Override
	protected void callEveryTime() {

	}

	@Override
	protected void loadPanel() {
		// Set here rather than in initComponents, so the area becomes read-only only once
		// loadPanel runs.
		jTextArea1.setEditable(false);
		StringBuffer strBuff = new StringBuffer(512);
		// Lines are separated with CRLF, and two breaks in a row leave a blank line after the
		// greeting.
		String newLine = "\r\n";
		strBuff
				.append("Welcome to Newgen Archive Link Quick Configuration Module.");
		strBuff.append(newLine);
		strBuff
				.append(newLine);
		strBuff
				.append("This wizard helps the user to configure SAP system and Newgen Archive Link service in one go.");		
		strBuff.append(newLine);
		strBuff
				.append("Kindly ensure the following :");
		strBuff.append(newLine);
		strBuff
				.append("   >> OmniDocs server is up and running.");
		strBuff.append(newLine);
		strBuff
				.append("   >> You have created a user, named "+ "\"ngaluser\"" +", in OmniDocs which is a member of Supervisor group and will be used by Archive Link service.");
		strBuff.append(newLine);
		strBuff
				.append("   >> You have created a user, named "+ "\"ngcrepuser\"" +", in OmniDocs which is a member of Supervisor group and will be used for the OmniDocs server component.");
		strBuff.append(newLine);
		strBuff
				.append("   >> You have created the necessary data class in OmniDocs.");
		strBuff.append(newLine);
		strBuff
				.append("   >> SAP server is up and running ");
		strBuff.append(newLine);
		strBuff
				.append("   >> You have compiled and activated SAP Function Module ZNG_CONFIG_ARCHLINK ");
		strBuff.append(newLine);
		strBuff
				.append("   >> You have created an SAP service user which has authorization on the following : ");
		strBuff.append(newLine);
		strBuff
				.append("       - TCodes : OAA3, OAC0, OAC2, OAC3");
		strBuff.append(newLine);
		strBuff
				.append("       - Function Modules : ZNG_CONFIG_ARCHLINK, ARCHIV_CONNECTION_INSERT");
		strBuff.append(newLine);
		strBuff
				.append("       - RFC authorization to connect through JCO library.");
		jTextArea1.setText(strBuff.toString());
		// setText can leave the caret after the inserted text, which scrolls the view to the
		// bottom; resetting the caret to 0 keeps the first line in view.
		jTextArea1.setCaretPosition(0);
	}

	@Override
	protected void setDataInStructure() {

	}

	@Override
	protected NGValidationResponse validateData() {
		// Always valid with an empty message, because this panel has no input to check.
		NGValidationResponse response = new NGValidationResponse(true, "");
		
		return response;
	}

	/**
	 * Creates new form NGConfigWelcomePanel
	 */
	public NGConfigWelcomePanel() {
		// initComponents must run before loadPanel, which writes into jTextArea1.
		initComponents();
		loadPanel();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();

        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setLayout(new java.awt.BorderLayout());

        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }

	// Variables declaration
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;

}
