/*
 * A JDialog wizard that steps through configuration pages in the order given by the shared
 * singleton's first, next, previous and last panel names. Pages are created lazily by name and
 * cached in panelMap under upper-cased keys, so returning to a page reuses the same instance and
 * the data entered in it. Next copies the shown page's fields into the shared structure and
 * validates them, and it swaps in the following page only on success. Back swaps pages without
 * validating. currentPanelKey names the shown page, and getCurrentPanel finds that page in the
 * map. Exit is refused while the processing page reports that it is not complete.
 */
package com.garlevel.omni.saparclink.config;

import com.garlevel.omni.saparclink.data.NGValidationResponse;
import com.garlevel.omni.saparclink.util.NGArcLinkSingleton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class NGConfigMainFrame extends JDialog {

    /**
     * Page cache keyed by upper-cased panel name. It is a raw HashMap whose values are
     * NGConfigAbstractPanel instances.
     */
    private HashMap panelMap = new HashMap();
    /**
     * Key of the page on screen. init sets it from the singleton's first panel name, and the Back
     * and Next handlers then move it.
     */
    private String currentPanelKey = null;
    /**
     * Page last returned by getPanelForName. The runnable that defers callEveryTime reads this
     * field when it runs and keeps no copy.
     */
    private NGConfigAbstractPanel new_Panel=null;
    
    
    /**
     * Order matters here. init adds the first page into jPanel_top and sets the button icons, so
     * it needs the components built by initComponents. Listeners are attached last.
     */
    public NGConfigMainFrame() {
        initComponents();
        init();
        this.installListener();
    }
    
    /**
     * jPanel_main's GridBagLayout puts the page area, jPanel_top, in row 0 and the button bar in
     * row 1. The bar holds refresh, Back, Next and Exit in columns 0 to 3.
     */
    private void initComponents() {
        
        jPanel_main = new JPanel();
        jPanel_top = new JPanel();
        jPanel_button = new JPanel();
        jButton_next = new JButton();
        jButton_exit = new JButton();
        jButton_Back = new JButton();
        jButton_refresh = new JButton();
        
        // The close box does nothing by itself. The window listener sends it to the exit handler,
        // which asks for confirmation.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        jPanel_main.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12), new java.awt.Color(102, 102, 102)));
        jPanel_main.setForeground(new java.awt.Color(51, 51, 51));
        jPanel_main.setPreferredSize(new Dimension(400, 300));
        jPanel_main.setLayout(new GridBagLayout());
        
        // The page area prefers 475x315, which is more than jPanel_main's 400x300. The final
        // window size comes from setBounds in init.
        jPanel_top.setMinimumSize(new Dimension(475, 315 ));
        jPanel_top.setPreferredSize(new Dimension(475, 315 ));
        jPanel_top.setLayout(new BorderLayout());
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        // Weighty is 1.0 here and 0.1 for the button bar, so extra height goes to the page area
        // and the bar in a ratio of 10 to 1.
        gridBagConstraints.weighty = 1.0;
        jPanel_main.add(jPanel_top, gridBagConstraints);
        
        
        jPanel_button.setMinimumSize(new Dimension(380, 30));
        jPanel_button.setPreferredSize(new Dimension(380, 30));
        jPanel_button.setLayout(new GridBagLayout());
        
        jButton_next.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jButton_next.setForeground(new java.awt.Color(51, 51, 51));
        jButton_next.setActionCommand("jButton_Next");
        jButton_next.setBorder(null);
        jButton_next.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButton_next.setMaximumSize(new java.awt.Dimension(30, 25));
        jButton_next.setMinimumSize(new java.awt.Dimension(30, 25));
        jButton_next.setPreferredSize(new java.awt.Dimension(30, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jPanel_button.add(jButton_next, gridBagConstraints);
        
        jButton_exit.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jButton_exit.setForeground(new java.awt.Color(51, 51, 51));
        jButton_exit.setText("Exit");
        jButton_exit.setActionCommand("jButton_Cancel");
        jButton_exit.setBorder(null);
        jButton_exit.setMaximumSize(new java.awt.Dimension(55, 25));
        jButton_exit.setMinimumSize(new java.awt.Dimension(55, 25));
        jButton_exit.setPreferredSize(new java.awt.Dimension(55, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jPanel_button.add(jButton_exit, gridBagConstraints);
        
        jButton_Back.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jButton_Back.setForeground(new java.awt.Color(51, 51, 51));
        jButton_Back.setBorder(null);
        jButton_Back.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButton_Back.setMaximumSize(new java.awt.Dimension(30, 25));
        jButton_Back.setMinimumSize(new java.awt.Dimension(30, 25));
        jButton_Back.setPreferredSize(new java.awt.Dimension(30, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jPanel_button.add(jButton_Back, gridBagConstraints);
          
        
        jButton_refresh.setForeground(new java.awt.Color(51, 51, 51));
        jButton_refresh.setBorder(null);
        jButton_refresh.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButton_refresh.setMaximumSize(new java.awt.Dimension(30, 25));
        jButton_refresh.setMinimumSize(new java.awt.Dimension(30, 25));
        jButton_refresh.setPreferredSize(new java.awt.Dimension(30, 25));       

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // Only this cell has weightx, so column 0 takes all the spare width. Because the refresh
        // button is anchored EAST, all four buttons end up grouped at the right edge.
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jPanel_button.add(jButton_refresh, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.1;
        jPanel_main.add(jPanel_button, gridBagConstraints);
        
        getContentPane().add(jPanel_main, BorderLayout.CENTER);
        
        // pack sizes the dialog from the preferred sizes, but setBounds in init later replaces
        // this with a fixed 480x340.
        pack();
    }
    
    
 

    // Variables declaration - do not modify
    private JButton jButton_Back;
    private JButton jButton_exit;
    private JButton jButton_next;
    private JButton jButton_refresh;
    private JPanel jPanel_button;
    private JPanel jPanel_main;
    private JPanel jPanel_top;
    
    /**
     * @param args the command line arguments
     */
  
    public static void main(String args[]) {
        // Builds and shows the dialog on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                NGConfigMainFrame mainFrame = new NGConfigMainFrame();
                mainFrame.setVisible(true);
                
            }
        });
    }
    
    private void init(){
        this.setTitle("Newgen Archive Link Quick Configurator");
        // The key comes from the singleton. It is upper-cased only for this first lookup, and
        // currentPanelKey keeps its original case because every later lookup upper-cases it again.
        currentPanelKey = NGArcLinkSingleton.getSharedInstance().getFirstPanelName();
        // processFlag is false, so callEveryTime does not run for the first page.
        jPanel_top.add(getPanelForName(currentPanelKey.toUpperCase(),false));
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        // Centres a 480x340 window at left = screen width/2 - 240 and top = screen height/2 - 170.
        // On a 1920x1080 screen that is (720, 370).
        setBounds((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()/2-240,(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()/2-170, 480, 340);
        
        // Icons load from an images folder under the singleton's user directory. A missing file
        // leaves the button without an image instead of throwing.
        String user_dir = NGArcLinkSingleton.getSharedInstance().getUserDir();
        jButton_next.setIcon(new ImageIcon(user_dir+File.separator+"images"+File.separator+"nexticon.gif"));
        jButton_Back.setIcon(new ImageIcon(user_dir+File.separator+"images"+File.separator+"prevIcon.gif"));
        jButton_refresh.setIcon(new ImageIcon(user_dir+File.separator+"images"+File.separator+"refresh_icon.png"));
        
        jButton_next.setToolTipText("Proceed");
        jButton_Back.setToolTipText("Go back");
        jButton_refresh.setToolTipText("Reload default configuration");
        jButton_exit.setToolTipText("Exit from configuration module");
       
        // Back starts disabled because the first page is shown. getPanelForName applies the same
        // rule.
        jButton_Back.setEnabled(false);
        
    }
    
    /**
     * Does nothing on the first page. Otherwise it removes the shown page and moves
     * currentPanelKey to the previous name. It then adds that page later on the event queue with
     * processFlag false, so no validation happens and callEveryTime is skipped.
     */
    private void jButton_Back_ActionPerformed(){
        if (!NGArcLinkSingleton.getSharedInstance().isFirstPanel(currentPanelKey)){
            
            // The page must be removed before currentPanelKey changes, because getCurrentPanel
            // looks the page up by the current key.
            jPanel_top.remove(getCurrentPanel());
            String newPanelName = NGArcLinkSingleton.getSharedInstance().getPrevPanelName(currentPanelKey);
            currentPanelKey = newPanelName;
            
            // The runnable reads currentPanelKey when it runs, and by then the key already holds
            // the previous name. revalidate and repaint make the newly added child lay out and
            // appear.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    jPanel_top.add(getPanelForName(currentPanelKey,false),BorderLayout.CENTER);
                    jPanel_top.revalidate();
                    jPanel_top.repaint();
                    repaint();
                }
            });
            
        }
    }
    
    /**
     * Does nothing on the last page.
     */
    private void jButton_Next_ActionPerformed(){
        // Read data from the panel structure and set in the data structure
        if (!NGArcLinkSingleton.getSharedInstance().isLastPanel(currentPanelKey)){
            // The copy into the shared structure runs before validateData and is kept even when
            // validation then fails.
            getCurrentPanel().setDataInStructure();
            // Validate data & control navigation
            NGValidationResponse response = getCurrentPanel().validateData();
            NGArcLinkSingleton.getSharedInstance().writeOut("[NGConfigMainFrame] jButton_Next_ActionPerformed() response.validated "+response.isValidated());
            NGArcLinkSingleton.getSharedInstance().writeOut("[NGConfigMainFrame] jButton_Next_ActionPerformed() response.message "+response.getMessage());
            // Only a passing response moves forward. The next page is added with processFlag true,
            // so its callEveryTime runs, with a confirmation prompt first for the processing page.
            if (response.isValidated()){
                jPanel_top.remove(getCurrentPanel());
                String newPanelName = NGArcLinkSingleton.getSharedInstance().getNextPanelName(currentPanelKey);
                currentPanelKey = newPanelName;
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        jPanel_top.add(getPanelForName(currentPanelKey,true),BorderLayout.CENTER);
                        jPanel_top.revalidate();
                        jPanel_top.repaint();
                        repaint();
                    }
                });
            } else {
                // On failure the page stays where it is and the response message is shown.
                JOptionPane.showMessageDialog(this, response.getMessage());
            }
        }
    }
    
    
    /**
     * Exit is allowed when the processing page has never been created or its isComplete returns
     * true. Even then, the user must confirm with OK.
     */
    private void jButton_Exit_ActionPerformed() {
        NGProcessingPanel processingPanel = null;
        // The processing page is in the map only after it has been entered once.
        if(panelMap.containsKey(NGConfigConstants.CONST_PROCESSING_PANEL_NAME.toUpperCase()))
        {
            // Read from the map, so the buttons of the page shown keep their states.
            processingPanel = (NGProcessingPanel)panelMap.get(NGConfigConstants.CONST_PROCESSING_PANEL_NAME.toUpperCase());
        }
        
        if(processingPanel==null || processingPanel.isComplete())
        {
            int option = JOptionPane.showConfirmDialog(this,"Do you want to Exit?","",JOptionPane.OK_CANCEL_OPTION);
            if(option == JOptionPane.OK_OPTION)
            {
                this.dispose();
                // The dialog is disposed first, and then the JVM ends with status 1.
                System.exit(1);
            }
        }else
            JOptionPane.showMessageDialog(this,"Can't exit as operation in progress.");
    }
        
    /**
     * Returns the cached page for the name, or creates one from the five known names and caches
     * it, then sets the button states. With processFlag true it also runs the page's
     * callEveryTime. A name that matches none of the constants leaves new_Panel null, and null is
     * put in the map.
     */
    private NGConfigAbstractPanel getPanelForName(String panelName,boolean processFlag) {
        if(panelName != null)
        {
            new_Panel = (NGConfigAbstractPanel)panelMap.get(panelName.toUpperCase());
            if (new_Panel == null){
                if(panelName.equalsIgnoreCase(NGConfigConstants.CONST_WELCOME_PANEL_NAME))
                    new_Panel = new NGConfigWelcomePanel();
                else if(panelName.equalsIgnoreCase(NGConfigConstants.CONST_OMNIDOCS_PANEL_NAME))
                    new_Panel = new NGConfigOmniDocsPanel();
                else if(panelName.equalsIgnoreCase(NGConfigConstants.CONST_SAP_PANEL_NAME))
                    new_Panel = new NGConfigSAPPanel();
                else if(panelName.equalsIgnoreCase(NGConfigConstants.CONST_ARCHIVELINK_PANEL_NAME))
                    new_Panel = new NGConfigArchiveLinkPanel();
                else if(panelName.equalsIgnoreCase(NGConfigConstants.CONST_PROCESSING_PANEL_NAME))
                    new_Panel = new NGProcessingPanel();
                
                NGArcLinkSingleton.getSharedInstance().writeOut("[NGConfigMainFrame] getPanelForName() new_Panel >> "+new_Panel);
                NGArcLinkSingleton.getSharedInstance().writeOut("[NGConfigMainFrame] getPanelForName() panelName >> "+panelName);
                panelMap.put(panelName.toUpperCase(), new_Panel);
                NGArcLinkSingleton.getSharedInstance().writeOut("[NGConfigMainFrame] getPanelForName() panelMap >> "+panelMap);
            }
        }
        // Enable/Disable buttons if first/last panel
        if (NGArcLinkSingleton.getSharedInstance().isFirstPanel(panelName)){
            jButton_Back.setEnabled(false);
        } else {
            jButton_Back.setEnabled(true);
            jButton_refresh.setEnabled(true);
            jButton_next.setEnabled(true);
        }
        if (NGArcLinkSingleton.getSharedInstance().isLastPanel(panelName)){
            jButton_next.setEnabled(false);
            jButton_Back.setEnabled(false);
            jButton_refresh.setEnabled(false);
        } else {
            jButton_next.setEnabled(true);
            jButton_refresh.setEnabled(true);
        }
        
        if(processFlag)
        {
            // Entering the processing page asks for confirmation. OK runs callEveryTime later on
            // the event queue. Cancel re-enables Back, which the last-page rule may have turned
            // off, so the user can still leave.
            if(panelName.equalsIgnoreCase(NGConfigConstants.CONST_PROCESSING_PANEL_NAME))
            {
                int option = JOptionPane.showConfirmDialog(this,"Processing will start, continue?","",JOptionPane.OK_CANCEL_OPTION);
                if(option == JOptionPane.OK_OPTION)
                {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            // Reads the new_Panel field at run time rather than a value captured
                            // when the runnable was created.
                            new_Panel.callEveryTime();
                        }
                    });
                }
                else
                    jButton_Back.setEnabled(true);
            }else
                new_Panel.callEveryTime();
        }
        
        return new_Panel;
    }


    /**
     * Upper-cases currentPanelKey to match how getPanelForName stores its keys. It returns null
     * for a page that was never put in the map.
     */
    private NGConfigAbstractPanel getCurrentPanel() {
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGConfigMainFrame] getCurrentPanel() currentPanelKey >> "+currentPanelKey);
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGConfigMainFrame] getCurrentPanel() panelMap >> "+panelMap);
        NGArcLinkSingleton.getSharedInstance().writeOut("[NGConfigMainFrame] getCurrentPanel() panelMap.size >> "+panelMap.size());
        return (NGConfigAbstractPanel)panelMap.get(currentPanelKey.toUpperCase());
    }
    
   private void installListener(){
       
       
       // Refresh reloads the shown page through loadPanel. No data is copied or validated.
       jButton_refresh.addActionListener(new ActionListener(){

           public void actionPerformed(ActionEvent ae) {
                getCurrentPanel().loadPanel();
           }
           
       });
        
        jButton_Back.addActionListener(new ActionListener(){
            
            public void actionPerformed(ActionEvent ae){
                jButton_Back_ActionPerformed();
            }
            
        });
        
        jButton_next.addActionListener(new ActionListener(){
            
            public void actionPerformed(ActionEvent ae){
                jButton_Next_ActionPerformed();
            }
            
        });
        
        jButton_exit.addActionListener(new ActionListener(){
            
            public void actionPerformed(ActionEvent ae){
                jButton_Exit_ActionPerformed();
            }
            
        });
        // Both closing and closed events go through the exit handler. With DO_NOTHING_ON_CLOSE the
        // dialog is disposed only by the exit handler, which then ends the JVM.
        this.addWindowListener(new WindowListener(){

            public void windowOpened(WindowEvent e) {
              
            }

            public void windowClosing(WindowEvent e) {
                jButton_Exit_ActionPerformed();
            }

            public void windowClosed(WindowEvent e) {
                jButton_Exit_ActionPerformed();
            }

            public void windowIconified(WindowEvent e) {
              
            }

            public void windowDeiconified(WindowEvent e) {
               
            }

            public void windowActivated(WindowEvent e) {
               
            }

            public void windowDeactivated(WindowEvent e) {
               
            }
        
        });
        
    }
    
}
