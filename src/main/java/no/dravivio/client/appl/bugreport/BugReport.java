/*
 * Bug reporting window that discovers BugModule plugins, lets each one gather diagnostic data,
 * shows each module's UI beside a checkbox, and saves the gathered modules into one zip file named
 * by time. initUI builds the frame and defers plugin loading; the deferred step sorts the plugins
 * and queues getModules. initComponents first lays out a two-row slot per supported plugin, then
 * gathers data and swaps each placeholder label for the module's component. saveOp writes one zip
 * entry per gathered module. Component changes go through the invoke-later processor, while
 * gathering and saving run as AppOperations queued on the application context.
 */
package no.dravivio.client.appl.bugreport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.AxxHyperlink;
import no.dravivio.client.gui.AxxParagraph;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.Env;
import no.dravivio.common.Globals;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.PluginContainer;
import no.dravivio.common.PluginManager;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.resource.ResourceService;

public class BugReport extends DesktopWindow implements IEnvParam
{
    /**
     * Bold and four points larger than the desktop font; for example, a 12 point base font gives
     * 16.
     */
    public static final Font TITLE_FONT = new Font(DesktopWindow.getFont().getName(), 
            Font.BOLD, DesktopWindow.getFont().getSize() + 4);
    
    /**
     * Holds only modules whose gatherData returned true, in sorted plugin order; saveOp writes
     * exactly these.
     */
    private List <Module> bugModules = new ArrayList <Module> ();
	/**
	 * A single space keeps the label's height reserved before any message is shown, so the layout
	 * does not jump when text first appears.
	 */
	private JLabel messageLabel = new JLabel(" ");
	private AxxHyperlink saveLink;
	/**
	 * Fixed once in initUI and shared through appContext as ReportTime. It also names the zip, so
	 * saving twice from the same window writes the same file again.
	 */
	private Date reportTime;
	private JPanel bugPanels = new JPanel();
	private List plugins;
	/**
	 * Uses only digits, dashes and an underscore, so the formatted time can be used directly as a
	 * file name.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	private AxxScrollPane scrollPane;


    public void initUI()
    {
        setTitle("Bug Reporting Tool");
        
        setSize(400, 500);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setOpaque(true);
        mainPanel.setBackground(Color.white);
        mainPanel.setLayout(new BorderLayout(10, 10));

        AxxParagraph header = new AxxParagraph(ResourceService.getInstance().getImage("64x64/SNCP.gif"), "Bug Report", "This application will gather up some system information and bundle them into a zipped bug report that can be stored and sent to customer support. You can choose which data to submit by clicking the checkboxes. Please give as detailed a description as possible for what caused the error.");
        mainPanel.add(header, BorderLayout.NORTH);
        header.setTitleFont(TITLE_FONT);
        
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        bugPanels.setOpaque(true);
        bugPanels.setBackground(Color.white);
        bugPanels.setLayout(new GridBagLayout());
        
        scrollPane = new AxxScrollPane(bugPanels);
        scrollPane.setBorder(null);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        
        saveLink = new AxxHyperlink("Save", ResourceService.getInstance().getImage("Save.gif"));
        saveLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Queues saveOp on the application context instead of writing the zip inside the
                // listener.
                appContext.addOp(saveOp);
            }
        });
        
        AxxHyperlink closeLink = new AxxHyperlink("Close", ResourceService.getInstance().getImage("Exit.gif"));
        closeLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        
        JPanel bottomPanel = new JPanel(new BorderLayout());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 5));
        
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        bottomPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        
        bottomPanel.add(messageLabel, BorderLayout.NORTH);
        
        saveLink.setPreferredSize(new Dimension(100, 25));
        closeLink.setPreferredSize(new Dimension(100, 25));
        
        buttonPanel.add(saveLink);
        buttonPanel.add(closeLink);
        
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        setContentPane(mainPanel);
        
        long time = System.currentTimeMillis();
        reportTime = new Date(time);
        
        // Published in the shared context, which is also passed to every module through
        // setApplicationContext.
        appContext.add("ReportTime", reportTime);
        
        // Plugin discovery and gathering are deferred until after initUI returns. getModules is
        // queued only after initPlugins has filled plugins, which initComponents reads.
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
            public void run() {
                initPlugins();
                appContext.addOp(getModules);
            }
        });
                
    }
    
    /**
     * Returns SUCCESS once initComponents completes; gatherData and getUI failures are caught per
     * module inside it.
     */
    AppOperation getModules = new AppOperation() {
        public Object execute() {
            initComponents();
            return SUCCESS;
        }
    };

    private void initPlugins() {
        
        // Must be set before any module calls getMode, because BugAdapter unboxes this value. This
        // window always runs modules in client mode.
        appContext.add(BugAdapter.MODULE_MODE, new Integer(BugAdapter.MODULE_CLIENT));
        PluginContainer ctr = PluginManager.getInstance().getPluginContainer("BugModules", 
                BugModule.class.getName(), this.getClass().getName(), "no.dravivio.client.appl.bugreport.modules");
        
        plugins = ctr.getPlugins();
        plugins.size();
        
        // Requires every plugin to be Comparable; BugAdapter subclasses compare by getOrder, so
        // the list ends in ascending order.
        Collections.sort(plugins);
    }

    /**
     * Three parallel lists, indexed by a plugin's position in plugins after unsupported ones are
     * removed; the second loop in initComponents depends on that alignment.
     */
    List <AxxGroupLabel> headers = new ArrayList <AxxGroupLabel> ();
    List <JCheckBox> checks = new ArrayList <JCheckBox> ();
    List <JLabel> panels = new ArrayList <JLabel> ();
    
    private void initComponents() {

        // Grid row of the next plugin's checkbox and header. Each plugin takes two rows, and its
        // info label or module UI goes in row y + 1.
        int y = 0;

        for (Iterator iter = plugins.iterator(); iter.hasNext();) {

            final BugModule plugin = (BugModule) iter.next();
            plugin.setApplicationContext(appContext);

            // Unsupported plugins are removed from plugins itself, so the list stays aligned with
            // headers, checks and panels for the second loop.
            if (!plugin.isSupported()) {
                iter.remove();
                continue;
            }
            
            AxxGroupLabel header = new AxxGroupLabel(plugin.getPluginId());
            headers.add(header);
            
            final JCheckBox check = new JCheckBox();
            checks.add(check);
            check.setHorizontalAlignment(SwingConstants.RIGHT);
            check.setOpaque(false);
            check.setSelected(false);
            
            // Copied into a final local because the Runnable below captures it while y keeps
            // advancing.
            final int pos = y;
            
            final JLabel infoLabel = new JLabel("Retrieving information...");
            panels.add(infoLabel);
            
            // Components are added to bugPanels through the invoke-later processor rather than
            // directly from this operation.
            ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                public void run() {
                    bugPanels.add(check, new GridBagConstraints(0, pos, 1, 1, 0.0, 0.0
                            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 4), 60, 0));
                    bugPanels.add(header, new GridBagConstraints(1, pos, 1, 1, 1.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
                    bugPanels.add(infoLabel, new GridBagConstraints(1, pos + 1, 1, 1, 1.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    bugPanels.doLayout();
                    bugPanels.repaint();
                }
            });
            
            // Two rows per plugin: with three supported plugins the rows are 0 to 5, and the
            // filler lands in row 6.
            y+=2;
            
        }

        // filler that takes up the remaining space
        bugPanels.add(new JLabel(), new GridBagConstraints(0, y, 2, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        // Runs parallel to the plugins iterator; the indexes match because unsupported plugins
        // were already removed.
        int pos = 0;
        
        for (Iterator iter = plugins.iterator(); iter.hasNext();) {

            final BugModule plugin = (BugModule) iter.next();
            
            final JLabel l = panels.get(pos);
            
            final AxxGroupLabel header = headers.get(pos);
            
            JCheckBox check = checks.get(pos);

            try {

                // Only a true result ticks the box and creates a Module, so only these are saved.
                // False shows "Module not supported" and disables the box.
                if (plugin.gatherData()) {

                    JComponent c = null;

                    c = plugin.getUI();

                    check.setSelected(true);

                    final Component comp = c;
                    
                    // Row of this plugin's info label, matching y + 1 from the first loop; for
                    // example, the plugin at index 2 sits in row 5.
                    final int pos2 = pos * 2 + 1;
                    
                    // replace the info label with the module's component
                    ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                        public void run() {

                            bugPanels.remove(l);
                            bugPanels.add(comp, new GridBagConstraints(1, pos2, 1, 1, 1.0, 0.0
                                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

                        }
                    });
                    
                    // Records the plugin for saveOp, and as the checkbox listener it enables the
                    // header and shows the UI to match the box.
                    Module cl = new Module(plugin, header, c);
                    
                    bugModules.add(cl);
                    
                    check.addActionListener(cl);
                    
                } else {

                    l.setText("Module not supported");
                    check.setEnabled(false);
                    
                    l.repaint();

                }
            
            } catch (Exception ex) {
                
                // An exception from gatherData or getUI disables only this module's checkbox; the
                // loop goes on with the next plugin. The box is still unticked at this point,
                // because setSelected comes after getUI.
                l.setText("Module failed!");
                check.setEnabled(false);
                l.repaint();
                log.error("Module failed!", ex);
            }

            pos++;
            
        }

        // Queued after all the row changes above, so the scroll pane lays out the finished panel.
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
            public void run() {
                scrollPane.doLayout();
            }
        });
    }

    /**
     * Read by each message Runnable when it runs, not when it was queued, so a label update may
     * already show more dots than existed at queue time.
     */
    String msgText = null;

    AppOperation saveOp = new AppOperation() {

        public Object execute() {
            
            // Re-enabled on both the success path and the failure path below.
            saveLink.setEnabled(false);
        
        	String name = format.format(reportTime);
        	File dir =  Globals.getProductStorageDir("bugreports");
        	// Joins the storage directory, the formatted report time and the .bug.zip suffix.
        	File filename = new File(dir + "/" + name + ".bug.zip");
        	
        	try {

        	    FileOutputStream file = new FileOutputStream(filename);
        	    ZipOutputStream zip = new ZipOutputStream(file);
        	    
        	    final int num = bugModules.size();
        	    msgText = "Saving bug file";

                for (int i = 0; i < num; i++) {
            
                    // Posts the progress text before each module is written.
                    ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                        public void run() {
                            messageLabel.setText(msgText);
                        }
                    });
                    
                    Module module = bugModules.get(i);
                    
                    BugModule plugin = module.getPlugin();

                    // A module that fails to save is logged and skipped, and the zip keeps the
                    // other entries. Two modules returning the same getFilename make putNextEntry
                    // throw ZipException, which is caught here.
                    try {
                        ZipEntry e = new ZipEntry(plugin.getFilename());
                        zip.putNextEntry(e);
                        plugin.save(zip);
                        zip.closeEntry();
                    } catch (Exception e) {
                        log.error("Module save failed: " + plugin.getPluginId(),e);
                    }

                    // One dot per processed module; after three modules the text reads "Saving bug
                    // file...".
                    msgText += ".";
                    
                }
                
        		// Writes the zip's central directory. A failure here, or in opening the file, goes
        		// to the outer catch and reports the save as failed.
        		zip.close();
        		
        		final String fn = filename.toString();
        		
                ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                    public void run() {
                        messageLabel.setText("Bug report saved in: " + fn.toString());
                    }
                });

                saveLink.setEnabled(true);
        		
        		return SUCCESS;
        		
        	} catch (Exception e) {
        		showErrorDialog("Unable to write file!");
        		ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                    public void run() {
                        messageLabel.setText("Failed saving bug report!");
                    }
                });
        		saveLink.setEnabled(true);

        		return ERROR;
        	}
            
        }
        
    };
    

    /**
     * Pairs a gathered plugin with its header and UI component so the checkbox can toggle them
     * together.
     */
    class Module implements ActionListener {
        
        AxxGroupLabel header;
        JComponent comp;
        BugModule plugin;

        public Module(BugModule plugin, AxxGroupLabel header, JComponent comp) {
            this.plugin = plugin;
            this.header = header;
            this.comp = comp;
        }
        
        public BugModule getPlugin() {
            return plugin;
        }

        public void actionPerformed(ActionEvent e) {
            
            // The event source is always the checkbox this listener was added to in
            // initComponents.
            boolean val = ((JCheckBox) e.getSource()).isSelected();
            header.setEnabled(val);
            comp.setVisible(val);
        }
    }


    public void setParams(Env params)
    {
        // Records which application opened the report, defaulting to "Desktop" when no app
        // parameter is given.
        String fromApp = params.getString("app", "Desktop");
        appContext.add("FromApp", fromApp);
    }

    public Env getParams(Env params)
    {
        return params;
    }

}
