/*
 * Builds a Swing form that collects connection settings for a server: address and ports, two
 * separate user accounts with passwords, and a cabinet picked from a list fetched live. The
 * constructor lays out the widgets, attaches their listeners and then fills them with defaults
 * from NGArcLinkSingleton, in that order. Edits stay in the widgets until setDataInStructure
 * copies them into the shared NGDMSInfo and, for the selected cabinet, looks up site and volume
 * details. validateData then checks only that stored copy and never the widgets. The fetch button
 * calls setDataInStructure first, so the cabinet lookup sees the values currently on screen.
 */
package com.garlevel.omni.saparclink.config;

import com.garlevel.omni.saparclink.data.NGDMSInfo;
import com.garlevel.omni.saparclink.data.NGValidationResponse;
import com.garlevel.omni.saparclink.util.NGArcLinkSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

/**
 * Form panel built on NGConfigAbstractPanel. It supplies loadPanel, setDataInStructure and
 * validateData, and uses the inherited singleton field both for defaults and for the NGDMSInfo it
 * reads and writes.
 */
public class NGConfigOmniDocsPanel extends NGConfigAbstractPanel {
    
  
    
    /**
     * Order matters: initComponents creates every widget field, so installListener and loadPanel
     * would meet null references if run before it. Listeners are attached before loadPanel, but
     * the setText and setIcon calls there fire no action events, so loading runs no listener.
     */
    public NGConfigOmniDocsPanel(){
        initComponents();
        installListener();
        loadPanel();
    }
    
    protected void callEveryTime(){
        
    }
    
  
    
    /**
     * Attaches one ActionListener to the cabinet button and one to each of the five toggles; each
     * toggle listener touches only its own text field and its own button.
     */
    private void installListener(){
        jButton_cabinet.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                // Copies the current field values into the shared NGDMSInfo first, so the cabinet
                // lookup uses the address, ports and credentials now on screen rather than ones
                // stored earlier. The combo still holds the old selection at this point, so site
                // and volume are looked up for that old cabinet, or skipped when none is selected.
                setDataInStructure();
                NGDMSInfo dmsInfo = NGArcLinkSingleton.getSharedInstance().getNGDMSInfo();
                // The helper returns a raw ArrayList whose items are cast to String below; a null
                // list and an empty list are both treated as a failed fetch.
                ArrayList cabinets = NGArcLinkSingleton.getSharedInstance().getNGODHelper().getCabinetList(dmsInfo);
                // Clearing first means a failed fetch leaves the combo empty, so getSelectedItem
                // returns null and the next setDataInStructure stores a null cabinet name.
                jComboBox_cabinet.removeAllItems();
                if(cabinets != null){
                    Iterator itr = cabinets.iterator();
                    while(itr.hasNext()){
                        // With the default combo model, adding the first item to an empty combo
                        // selects it, so after a successful fetch the first cabinet is already
                        // selected without any user action.
                        jComboBox_cabinet.addItem((String)itr.next());
                    }
                }
                // Checked after the loop because the loop is skipped on null; null and zero
                // entries give the same dialog, which is parented on this panel.
                if(cabinets == null || cabinets.size() == 0){
                    JOptionPane.showMessageDialog(NGConfigOmniDocsPanel.this,"Unable to fetch cabinet list.");
                }
            }
        });
        
        // Each toggle switches its field between editable and read-only
        jToggleButton_serverIP.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                // The icon path is rebuilt on every click from the user directory, for example
                // <userDir>/images/view_icon.gif joined with the platform separator; a missing
                // file yields an ImageIcon with no image rather than an exception.
                String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();
                AbstractButton abstractButton = (AbstractButton)actionEvent.getSource();
                // A JToggleButton fires its ActionEvent after its model has flipped, so selected
                // holds the new state: selected makes the field editable and shows view_icon,
                // deselected returns it to read-only with edit_icon.
                boolean selected = abstractButton.getModel().isSelected();
                if(selected){
                    jTextField_serverIP.setEditable(true);
                    jToggleButton_serverIP.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "view_icon.gif"));
                    jToggleButton_serverIP.repaint();
                }else{
                    // Making the field read-only keeps whatever text was typed; the value is only
                    // stored when setDataInStructure runs.
                    jTextField_serverIP.setEditable(false);
                    jToggleButton_serverIP.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
                    jToggleButton_serverIP.repaint();
                }
            }
        });
        
        // Same editable and read-only switch for the server port field, which loadPanel starts
        // read-only with the edit icon.
        jToggleButton_serverPort.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();
                AbstractButton abstractButton = (AbstractButton)actionEvent.getSource();
                boolean selected = abstractButton.getModel().isSelected();
                if(selected){
                    jTextField_serverPort.setEditable(true);
                    jToggleButton_serverPort.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "view_icon.gif"));
                    jToggleButton_serverPort.repaint();
                }else{
                    jTextField_serverPort.setEditable(false);
                    jToggleButton_serverPort.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
                    jToggleButton_serverPort.repaint();
                }
            }
        });        
        
        // Drives jTextField_user, whose text is stored as the NGDMSInfo user name and must differ
        // from the server user name to pass validation.
        jToggleButton_username.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();
                AbstractButton abstractButton = (AbstractButton)actionEvent.getSource();
                boolean selected = abstractButton.getModel().isSelected();
                if(selected){
                    jTextField_user.setEditable(true);
                    jToggleButton_username.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "view_icon.gif"));
                    jToggleButton_username.repaint();
                }else{
                    jTextField_user.setEditable(false);
                    jToggleButton_username.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
                    jToggleButton_username.repaint();
                }
            }
        });  
        
        // Drives jTextField_serverUser, stored as the server user name; the two password fields
        // have no toggle and stay editable throughout.
        jToggleButton_serverusername.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();
                AbstractButton abstractButton = (AbstractButton)actionEvent.getSource();
                boolean selected = abstractButton.getModel().isSelected();
                if(selected){
                    jTextField_serverUser.setEditable(true);
                    jToggleButton_serverusername.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "view_icon.gif"));
                    jToggleButton_serverusername.repaint();
                }else{
                    jTextField_serverUser.setEditable(false);
                    jToggleButton_serverusername.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
                    jToggleButton_serverusername.repaint();
                }
            }
        }); 

        // Drives the HTTP port field, the last of the five toggles; the server type field has no
        // toggle, so after loadPanel nothing in this class makes it editable again.
        jToggleButton_httpPort.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();
                AbstractButton abstractButton = (AbstractButton)actionEvent.getSource();
                boolean selected = abstractButton.getModel().isSelected();
                if(selected){
                    jTextField_httpPort.setEditable(true);
                    jToggleButton_httpPort.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "view_icon.gif"));
                    jToggleButton_httpPort.repaint();
                }else{
                    jTextField_httpPort.setEditable(false);
                    jToggleButton_httpPort.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
                    jToggleButton_httpPort.repaint();
                }
            }
        }); 
    }
    
    /**
     * Resets every widget to its starting state: note text, icons, default values, empty
     * passwords, an empty cabinet list and tooltips. Each call discards edits, so afterwards the
     * user must fetch cabinets again and re-enter both passwords.
     */
    protected void loadPanel(){
        // 100 is only a starting capacity; the note runs past 100 characters, so the buffer grows
        // as it is appended.
        StringBuffer strBuff = new StringBuffer(100);
        strBuff.append("NOTE : \r\n");
        strBuff.append("Two OmniDocs users are required to enable SAP Archive Link.\r\n");
        strBuff.append("These user accounts should not be used for any other operation\r\n");
        strBuff.append("in OmniDocs.");
        
        
        jTextArea_Information.setText(strBuff.toString());
        String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();
        // Every toggle starts in the read-only state, so each gets edit_icon here to match its
        // field being set non-editable below; the cabinet button gets its own fixed icon.
        jToggleButton_serverIP.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
        jToggleButton_serverIP.repaint();
        jToggleButton_serverPort.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
        jToggleButton_serverPort.repaint();
        jToggleButton_username.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
        jToggleButton_username.repaint();
        jToggleButton_serverusername.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
        jToggleButton_serverusername.repaint();
        jToggleButton_httpPort.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "edit_icon.gif"));
        jToggleButton_httpPort.repaint();
        jButton_cabinet.setIcon(new ImageIcon(user_dir + File.separator + "images" + File.separator + "player_forward.gif"));
        jButton_cabinet.repaint();
        
        // Server type, IP and port come from the inherited singleton field, while the user names
        // and HTTP port below come from NGArcLinkSingleton.getSharedInstance(). Each field is made
        // read-only right after it is filled, so a toggle click is needed before it can be
        // changed.
        jTextField_serverType.setText(singleton.getDefaultServerType());
        jTextField_serverType.setEditable(false);
        jTextField_serverIP.setText(singleton.getDefaultServerIP());
        jTextField_serverIP.setEditable(false);
        jTextField_serverPort.setText(singleton.getDefaultServerPort());
        jTextField_serverPort.setEditable(false);
        
        jTextField_user.setText(NGArcLinkSingleton.getSharedInstance().getDefaultServiceUser());
        jTextField_user.setEditable(false);
        // Passwords are never filled from defaults; both fields are cleared on every load and must
        // be typed again.
        jPasswordField_password.setText("");
       
        jTextField_serverUser.setText(NGArcLinkSingleton.getSharedInstance().getDefaultServerUser());
        jTextField_serverUser.setEditable(false);
        jPasswordField_serverPassword.setText("");
        
        // No cabinet is known until the fetch button runs, so the combo starts empty and its
        // selected item is null.
        jComboBox_cabinet.removeAllItems();
        
        jTextField_httpPort.setText(NGArcLinkSingleton.getSharedInstance().getDefaultHTTPPort());
        jTextField_httpPort.setEditable(false);
        
        // The tooltip texts tell the two ports apart: the server port is the application server's
        // JNDI port, separate from the HTTP port field.
        jButton_cabinet.setToolTipText("Fetch OmniDocs cabinets");
        jComboBox_cabinet.setToolTipText("Cabinet/ Schema name as created in OmniDocs");
        jTextField_serverType.setToolTipText("Application server type for OmniDocs");
        jTextField_serverIP.setToolTipText("IP Address for OmniDocs server");
        jTextField_serverPort.setToolTipText("Application server\'s JNDI port");
        jTextField_user.setToolTipText("OmniDocs user name for Archive Link service");
        jPasswordField_password.setToolTipText("Password for user, created for Archive Link service");
        jTextField_serverUser.setToolTipText("OmniDocs user name for SAP content repository");
        jPasswordField_serverPassword.setToolTipText("Password for user, created for SAP content repository");
        jTextField_httpPort.setToolTipText("OmniDocs server HTTP port");
        
    }   
    
    /**
     * Copies every widget value into the NGDMSInfo held by the singleton field and writes it back;
     * it is the only method here that stores the configuration, and validateData sees only what
     * this method last stored.
     */
    protected void setDataInStructure(){
        NGDMSInfo dmsInfo = singleton.getNGDMSInfo();
        
        dmsInfo.setAppServerIP(jTextField_serverIP.getText());
        dmsInfo.setAppServerPort(jTextField_serverPort.getText());
        dmsInfo.setAppServerType(jTextField_serverType.getText());
        // getSelectedItem returns null when the combo is empty, for example right after loadPanel
        // or after a failed fetch, so the stored cabinet name can be null.
        dmsInfo.setCabinetName((String)jComboBox_cabinet.getSelectedItem());
        dmsInfo.setUserName(jTextField_user.getText());
        // getPassword returns a char array; it is turned into a String so NGDMSInfo holds both
        // passwords as strings like the other values.
        dmsInfo.setPassword(new String(jPasswordField_password.getPassword()));
        dmsInfo.setServerUserName(jTextField_serverUser.getText());
        dmsInfo.setServerPassword(new String(jPasswordField_serverPassword.getPassword()));
        dmsInfo.setHttpPort(jTextField_httpPort.getText());
        
        // Site and volume are looked up only when a cabinet is selected and the IP is not exactly
        // the empty string; an IP made of spaces still passes this test. When the branch is
        // skipped, site and volume values already in dmsInfo stay as they were.
        if(dmsInfo.getCabinetName() != null && !dmsInfo.getAppServerIP().equals("")){
            //Fetch site info
            String[] siteInfo = NGArcLinkSingleton.getSharedInstance().getNGODHelper().getSiteForCabinet(dmsInfo);
            if(siteInfo != null){
                dmsInfo.setSiteId(siteInfo[0]);
                dmsInfo.setSiteName(siteInfo[1]);
            }else{
                // A null result clears both values so details from a previously chosen cabinet
                // cannot carry over; validateData then rejects the cabinet with the site message.
                dmsInfo.setSiteId(null);
                dmsInfo.setSiteName(null);
            }
            
            //Fetch volume info
            String[] volumeInfo = NGArcLinkSingleton.getSharedInstance().getNGODHelper().getVolumeForCabinet(dmsInfo);
            if(volumeInfo != null){
                dmsInfo.setVolumeId(volumeInfo[0]);
                dmsInfo.setVolumeName(volumeInfo[1]);
            }else{
                // Cleared on null for the same reason as the site values; a missing volume then
                // fails validation with its own message.
                dmsInfo.setVolumeId(null);
                dmsInfo.setVolumeName(null);
            }
        }
        
        // Stored only after all setters and both lookups, so the singleton receives the complete
        // set at once.
        singleton.setNGDMSInfo(dmsInfo);
        
    }
    
    /**
     * Stops at the first problem, so the response carries exactly one message. The order is IP,
     * application port, cabinet, user name, password, server user name, server password, distinct
     * users, HTTP port, site, volume. A value counts as missing when it is null or empty after
     * trim; ports are only checked for being non-blank, so a value such as abc passes.
     */
    protected NGValidationResponse validateData(){
        // Starts as a pass with an empty message; each failure branch sets it to false with its
        // text, and a fully valid form returns it unchanged.
        NGValidationResponse response = new NGValidationResponse(true,"");
        NGDMSInfo dmsInfo = singleton.getNGDMSInfo();
        
        if(dmsInfo.getAppServerIP() != null && !dmsInfo.getAppServerIP().trim().equalsIgnoreCase("")){
            if(dmsInfo.getAppServerPort() != null && !dmsInfo.getAppServerPort().trim().equalsIgnoreCase("")){
                if(dmsInfo.getCabinetName() != null && !dmsInfo.getCabinetName().trim().equalsIgnoreCase("")){
                    if(dmsInfo.getUserName() != null && !dmsInfo.getUserName().trim().equalsIgnoreCase("")){
                        // Trimming before the check means a password made only of spaces is
                        // treated as missing.
                        if(dmsInfo.getPassword() != null && !dmsInfo.getPassword().trim().equalsIgnoreCase("")){
                            if(dmsInfo.getServerUserName() != null && !dmsInfo.getServerUserName().trim().equalsIgnoreCase("")){
                                if(dmsInfo.getServerPassword() != null && !dmsInfo.getServerPassword().trim().equalsIgnoreCase("")){
                                    // Compared case-insensitively but without trimming: Admin and
                                    // admin are rejected as the same user, while admin and admin
                                    // followed by a space count as different.
                                    if(dmsInfo.getUserName().equalsIgnoreCase(dmsInfo.getServerUserName())){
                                        response.setValidated(false);
                                        response.setMessage("Service user should not be same as Content Repository user");
                                    }else{
                                        if(dmsInfo.getHttpPort() != null && !dmsInfo.getHttpPort().trim().equalsIgnoreCase("")){
                                            // Both id and name must be non-blank; either being
                                            // null, as after a failed lookup in
                                            // setDataInStructure, gives the site message.
                                            if(dmsInfo.getSiteId() != null && !dmsInfo.getSiteId().trim().equalsIgnoreCase("") && 
                                                    dmsInfo.getSiteName() != null && !dmsInfo.getSiteName().trim().equalsIgnoreCase("")){
                                                // The empty body is the all-valid path and leaves
                                                // the response as created.
                                                if(dmsInfo.getVolumeId() != null && !dmsInfo.getVolumeId().trim().equalsIgnoreCase("") && 
                                                    dmsInfo.getVolumeName() != null && !dmsInfo.getVolumeName().trim().equalsIgnoreCase("")){
                                                }else{
                                                    response.setValidated(false);
                                                    response.setMessage("Invalid cabinet, volume information not available");
                                                }
                                            }else{
                                                response.setValidated(false);
                                                response.setMessage("Invalid cabinet, site information not available");
                                            }
                                        }else{
                                            response.setValidated(false);
                                            response.setMessage("No data provided for Http Port");
                                        }
                                    }
                                }else{
                                    response.setValidated(false);
                                    response.setMessage("No data provided for Server Password");
                                }
                            }else{
                                response.setValidated(false);
                                response.setMessage("No data provided for Server UserName");
                            }
                        }else{
                            response.setValidated(false);
                            response.setMessage("No data provided for Password");
                        }
                    }else{
                        response.setValidated(false);
                        response.setMessage("No data provided for UserName");
                    }
                }else{
                    response.setValidated(false);
                    response.setMessage("No data provided for CabinetName");
                }
            }else{
                response.setValidated(false);
                response.setMessage("No data provided for Application Server Port");
            }
        }else{
            response.setValidated(false);
            response.setMessage("No data provided for Application Server IP");
        }
        
        return response;
    }
    
    /**
     * Creates every widget and places it on a GridBagLayout grid. Row 0 holds the note panel
     * across six columns; rows 1 to 5 hold the form, with labels in column 0, fields in column 1,
     * toggles or the fetch button in column 2, and a second set of label, field and toggle in
     * columns 3 to 5.
     */
    private void initComponents(){
        jLabel_serverIP = new JLabel();
        jTextField_serverIP = new JTextField();
        jLabel_serverPort = new JLabel();
        jTextField_serverPort = new JTextField();
        jToggleButton_serverIP = new JToggleButton();
        jToggleButton_serverPort = new JToggleButton();
        jLabel_cabinet = new JLabel();
        jLabel_serverType = new JLabel();
        jTextField_serverType = new JTextField();
        jLabel_user = new JLabel();
        jTextField_user = new JTextField();
        jLabel_password = new JLabel();
        jPasswordField_password = new JPasswordField();
        jLabel_serverUser = new JLabel();
        jTextField_serverUser = new JTextField();
        jLabel_serverPassword = new JLabel();
        jPasswordField_serverPassword = new JPasswordField();
        jComboBox_cabinet = new JComboBox<String>();
        jButton_cabinet = new JButton();
        jPanel_Information = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextArea_Information = new JTextArea();
        jToggleButton_username = new JToggleButton();
        jToggleButton_serverusername = new JToggleButton();
        jLabel_httpPort = new JLabel();
        jTextField_httpPort = new JTextField();
        jToggleButton_httpPort = new JToggleButton();

        // Font style 0 is Font.PLAIN; the same font and dark grey colour are repeated on each
        // label below.
        setBorder(BorderFactory.createTitledBorder(null,"OmniDocs Configuration", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 12),new Color(51,51,51)));
        setForeground(new Color(51, 51, 51));
        // Minimum and preferred size are both 436 by 220, so a layout that honours them will not
        // shrink the panel below that.
        setMinimumSize(new Dimension(436, 220));
        setPreferredSize(new Dimension(436, 220));
        setLayout(new GridBagLayout());

        jLabel_serverIP.setFont(new Font("Tahoma", 0, 12));
        jLabel_serverIP.setForeground(new Color(51,51,51));
        jLabel_serverIP.setText("Server IP");
        jLabel_serverIP.setMaximumSize(new Dimension(80,20));
        jLabel_serverIP.setMinimumSize(new Dimension(80,20));
        jLabel_serverIP.setPreferredSize(new Dimension(80,20));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // Left-side labels use a 5 pixel left inset and the column 3 labels use 15, which opens a
        // gap between the two halves of the form.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Label and field cells get weight 0.5 and toggle cells 0.1; GridBagLayout uses the
        // largest weight in each row or column, so spare width goes mostly to the label and field
        // columns.
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);

        add(jLabel_serverIP, gridBagConstraints);

        // Fields get one fixed 100 by 20 size and no fill, so they keep that size instead of
        // stretching with the panel.
        jTextField_serverIP.setMaximumSize(new Dimension(100, 20));
        jTextField_serverIP.setMinimumSize(new Dimension(100, 20));
        jTextField_serverIP.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jTextField_serverIP, gridBagConstraints);

        jLabel_serverPort.setFont(new Font("Tahoma", 0, 12));
        jLabel_serverPort.setForeground(new Color(51,51,51));
        jLabel_serverPort.setText("Server Port");
        jLabel_serverPort.setMaximumSize(new Dimension(80,20));
        jLabel_serverPort.setMinimumSize(new Dimension(80,20));
        jLabel_serverPort.setPreferredSize(new Dimension(80,20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);

        add(jLabel_serverPort, gridBagConstraints);

        jTextField_serverPort.setMaximumSize(new Dimension(100, 20));
        jTextField_serverPort.setMinimumSize(new Dimension(100, 20));
        jTextField_serverPort.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jTextField_serverPort, gridBagConstraints);

        // Toggles are borderless 20 by 20 squares, so only the icon set in loadPanel is visible.
        jToggleButton_serverIP.setBorder(null);
        jToggleButton_serverIP.setMaximumSize(new Dimension(20, 20));
        jToggleButton_serverIP.setMinimumSize(new Dimension(20, 20));
        jToggleButton_serverIP.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;

        add(jToggleButton_serverIP, gridBagConstraints);

        jToggleButton_serverPort.setBorder(null);
        jToggleButton_serverPort.setMaximumSize(new Dimension(20, 20));
        jToggleButton_serverPort.setMinimumSize(new Dimension(20, 20));
        jToggleButton_serverPort.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;

        add(jToggleButton_serverPort, gridBagConstraints);

        jLabel_cabinet.setFont(new Font("Tahoma", 0, 12));
        jLabel_cabinet.setForeground(new Color(51,51,51));
        jLabel_cabinet.setText("Cabinet");
        jLabel_cabinet.setMaximumSize(new Dimension(80,20));
        jLabel_cabinet.setMinimumSize(new Dimension(80,20));
        jLabel_cabinet.setPreferredSize(new Dimension(80,20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);

        add(jLabel_cabinet, gridBagConstraints);

        // This label, like the user and server user labels, gets no fixed size and so takes its
        // width from its text.
        jLabel_serverType.setFont(new Font("Tahoma", 0, 12));
        jLabel_serverType.setForeground(new Color(51,51,51));
        jLabel_serverType.setText("Server Type");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);

        add(jLabel_serverType, gridBagConstraints);

        jTextField_serverType.setMaximumSize(new Dimension(100, 20));
        jTextField_serverType.setMinimumSize(new Dimension(100, 20));
        jTextField_serverType.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jTextField_serverType, gridBagConstraints);

        jLabel_user.setFont(new Font("Tahoma", 0, 12));
        jLabel_user.setForeground(new Color(51,51,51));
        jLabel_user.setText("User Name");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);

        add(jLabel_user, gridBagConstraints);

        jTextField_user.setMaximumSize(new Dimension(100, 20));
        jTextField_user.setMinimumSize(new Dimension(100, 20));
        jTextField_user.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jTextField_user, gridBagConstraints);

        jLabel_password.setFont(new Font("Tahoma", 0, 12));
        jLabel_password.setForeground(new Color(51,51,51));
        jLabel_password.setText("Password");
        jLabel_password.setMaximumSize(new Dimension(80,20));
        jLabel_password.setMinimumSize(new Dimension(80,20));
        jLabel_password.setPreferredSize(new Dimension(80,20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);

        add(jLabel_password, gridBagConstraints);

        jPasswordField_password.setMaximumSize(new Dimension(100, 20));
        jPasswordField_password.setMinimumSize(new Dimension(100, 20));
        jPasswordField_password.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jPasswordField_password, gridBagConstraints);

        jLabel_serverUser.setFont(new Font("Tahoma", 0, 12));
        jLabel_serverUser.setForeground(new Color(51,51,51));
        jLabel_serverUser.setText("Server User");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);

        add(jLabel_serverUser, gridBagConstraints);

        jTextField_serverUser.setMaximumSize(new Dimension(100, 20));
        jTextField_serverUser.setMinimumSize(new Dimension(100, 20));
        jTextField_serverUser.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jTextField_serverUser, gridBagConstraints);

        jLabel_serverPassword.setFont(new Font("Tahoma", 0, 12));
        jLabel_serverPassword.setForeground(new Color(51,51,51));
        jLabel_serverPassword.setText("Server Pwd");
        jLabel_serverPassword.setMaximumSize(new Dimension(80,20));
        jLabel_serverPassword.setMinimumSize(new Dimension(80,20));
        jLabel_serverPassword.setPreferredSize(new Dimension(80,20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);

        add(jLabel_serverPassword, gridBagConstraints);

        jPasswordField_serverPassword.setMaximumSize(new Dimension(100, 20));
        jPasswordField_serverPassword.setMinimumSize(new Dimension(100, 20));
        jPasswordField_serverPassword.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jPasswordField_serverPassword, gridBagConstraints);

        // The combo sits in column 4 of row 2, below the port field, while its fetch button is in
        // column 2 beside the server type field.
        jComboBox_cabinet.setMaximumSize(new Dimension(100, 20));
        jComboBox_cabinet.setMinimumSize(new Dimension(100, 20));
        jComboBox_cabinet.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jComboBox_cabinet, gridBagConstraints);

        jButton_cabinet.setBorder(null);
        jButton_cabinet.setMaximumSize(new Dimension(20, 20));
        jButton_cabinet.setMinimumSize(new Dimension(20, 20));
        jButton_cabinet.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;

        add(jButton_cabinet, gridBagConstraints);

        // The note panel has a preferred and minimum height of 65 and a maximum height of 100.
        jPanel_Information.setMaximumSize(new Dimension(400, 100));
        jPanel_Information.setMinimumSize(new Dimension(400, 65));
        jPanel_Information.setPreferredSize(new Dimension(400, 65));
        jPanel_Information.setLayout(new BorderLayout());

        jScrollPane1.setBorder(null);
        jScrollPane1.setPreferredSize(new Dimension(160, 40));

        // Read-only with a light grey background; rows and columns are set, but the explicit 400
        // by 25 preferred size set below takes precedence for layout.
        jTextArea_Information.setBackground(new Color(241, 241, 240));
        jTextArea_Information.setColumns(20);
        jTextArea_Information.setEditable(false);
        jTextArea_Information.setRows(5);
        jTextArea_Information.setBorder(null);
        jTextArea_Information.setMaximumSize(new Dimension(400, 25));
        jTextArea_Information.setMinimumSize(new Dimension(400, 25));
        jTextArea_Information.setPreferredSize(new Dimension(400, 25));
        jScrollPane1.setViewportView(jTextArea_Information);

        jPanel_Information.add(jScrollPane1, BorderLayout.CENTER);

        // gridwidth 6 spans columns 0 to 5 and fill BOTH stretches the panel over that whole cell.
        // Its weighty of 1.0 is the largest in row 0, while rows 1 to 5 each peak at 0.5, so row 0
        // receives 1.0 / (1.0 + 5 x 0.5), about 29 percent, of any extra height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);

        add(jPanel_Information, gridBagConstraints);

        jToggleButton_username.setBorder(null);
        jToggleButton_username.setMaximumSize(new Dimension(20, 20));
        jToggleButton_username.setMinimumSize(new Dimension(20, 20));
        jToggleButton_username.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;

        add(jToggleButton_username, gridBagConstraints);

        jToggleButton_serverusername.setBorder(null);
        jToggleButton_serverusername.setMaximumSize(new Dimension(20, 20));
        jToggleButton_serverusername.setMinimumSize(new Dimension(20, 20));
        jToggleButton_serverusername.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;

        add(jToggleButton_serverusername, gridBagConstraints);

        jLabel_httpPort.setFont(new Font("Tahoma", 0, 12));
        jLabel_httpPort.setForeground(new Color(51,51,51));
        jLabel_httpPort.setText("Http Port");
        jLabel_httpPort.setMaximumSize(new Dimension(80,20));
        jLabel_httpPort.setMinimumSize(new Dimension(80,20));
        jLabel_httpPort.setPreferredSize(new Dimension(80,20));

        // The HTTP port sits alone in the last row, 5, with nothing in columns 3 to 5.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);

        add(jLabel_httpPort, gridBagConstraints);

        jTextField_httpPort.setMaximumSize(new Dimension(100, 20));
        jTextField_httpPort.setMinimumSize(new Dimension(100, 20));
        jTextField_httpPort.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;

        add(jTextField_httpPort, gridBagConstraints);

        jToggleButton_httpPort.setBorder(null);
        jToggleButton_httpPort.setMaximumSize(new Dimension(20, 20));
        jToggleButton_httpPort.setMinimumSize(new Dimension(20, 20));
        jToggleButton_httpPort.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;

        add(jToggleButton_httpPort, gridBagConstraints);
    }
    
    /**
     * Fetch button; its listener refreshes jComboBox_cabinet through the helper.
     */
    private JButton jButton_cabinet;
    /**
     * Filled only by the fetch listener and emptied by loadPanel; its selected item becomes the
     * stored cabinet name, or null when the combo is empty.
     */
    private JComboBox jComboBox_cabinet;
    private JLabel jLabel_cabinet;
    private JLabel jLabel_password;
    private JLabel jLabel_serverIP;
    private JLabel jLabel_serverPassword;
    private JLabel jLabel_serverPort;
    private JLabel jLabel_serverType;
    private JLabel jLabel_serverUser;
    private JLabel jLabel_user; 
    private JPanel jPanel_Information;
    /**
     * Both password fields stay editable and are cleared on every loadPanel call.
     */
    private JPasswordField jPasswordField_password;
    private JPasswordField jPasswordField_serverPassword;
    private JScrollPane jScrollPane1;
    /**
     * Read-only area inside jScrollPane1 that shows the note text set in loadPanel.
     */
    private JTextArea jTextArea_Information;
    private JTextField jTextField_serverIP;
    private JTextField jTextField_serverPort;
    /**
     * Filled with the default server type and never made editable again by this class.
     */
    private JTextField jTextField_serverType;
    private JTextField jTextField_serverUser;
    private JTextField jTextField_user;
    /**
     * Each toggle pairs with one field: serverIP and serverPort with their fields, username with
     * jTextField_user and serverusername with jTextField_serverUser; the HTTP port pair is
     * declared last.
     */
    private JToggleButton jToggleButton_serverIP;
    private JToggleButton jToggleButton_serverPort;
    private JToggleButton jToggleButton_serverusername;
    private JToggleButton jToggleButton_username;
    private JLabel jLabel_httpPort;
    private JTextField jTextField_httpPort;
    private JToggleButton jToggleButton_httpPort;
}
