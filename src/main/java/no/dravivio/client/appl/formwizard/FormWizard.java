/*
 * Runs a multi-step form wizard in a desktop window: step hyperlinks in a sidebar, the current
 * step's form in a scroll pane, and Refresh, Previous, Next, Finish and Cancel buttons below it.
 * setParams clears the state of any earlier document and passes the "address" parameter to
 * handleAddress, which loads a FormWizardModel inside an application operation. The model reports
 * step changes through modelListener, which adds sidebar links and routes current-step changes to
 * handleCurrentChanged. That method builds each step's form container once, caches it, and fetches
 * its values. Edited steps are committed either when each step is left (always_save) or all
 * together at finish.
 */
package no.dravivio.client.appl.formwizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.appl.formwizard.cmd.CancelAction;
import no.dravivio.client.appl.formwizard.cmd.FinishAction;
import no.dravivio.client.appl.formwizard.cmd.NextAction;
import no.dravivio.client.appl.formwizard.cmd.PreviousAction;
import no.dravivio.client.appl.formwizard.cmd.RefreshAction;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.AxxContextBar;
import no.dravivio.client.gui.AxxContextList;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.EntryBorder;
import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.JFrameWrapper;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.elements.Table;
import no.dravivio.client.gui.plaf.form.AxxFormWizardUI;
import no.dravivio.client.gui.wfwizard.ActivityHyperlink;
import no.dravivio.client.gui.wfwizard.VerticalViewport;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.OSUtil;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

public class FormWizard extends DesktopWindow implements
		IEnvParam {

	private static final String DIVIDER = "FormWizard.Divider";
	private static final int MARGIN = 10;

	/**
	 * Form container for each step model, created by createPage on the first visit and reused
	 * after that; setParams empties it.
	 */
	private Map<AxxFormModel, AxxFormContainer> pages = new HashMap<AxxFormModel, AxxFormContainer>();
	private SplitPane splitPane;

	private JButton next;
	private JButton previous;
	private JButton refresh;
	private JButton finish;
	private JButton cancel;

	private FormWizardModel model;
	private AxxContextBar sidebar;
	/**
	 * Step model shown now; null until the first step is made current.
	 */
	private AxxFormModel current;
	private AxxContextList list;
	private MouseListener glassPaneMouseListener;
	private JScrollPane scrollPane;
	private VerticalViewport viewport;
	/**
	 * Hyperlink marked as the current step, unmarked on the next switch; clicks on this link are
	 * ignored.
	 */
	private ActivityHyperlink prev;
	private Map<AxxFormModel, ActivityHyperlink> links = new HashMap<AxxFormModel, ActivityHyperlink>();
	private AxxFormContainer currentForm;

	public FormWizard() {
		super();
	}

	/**
	 * setParams and setConfig use list, scrollPane and splitPane, so this must run before them.
	 */
	public void initUI() {
		JPanel right = new JPanel(new BorderLayout());

		list = new AxxContextList(null, 0);
		list.setSimple();
		sidebar = new AxxContextBar();
		sidebar.addContext(list);

		JScrollPane sideBarScroll = new JScrollPane();
		// This viewport is held only by the sidebar's scroll pane; the field is assigned again
		// below to the form area's viewport.
		viewport = new VerticalViewport();
		sideBarScroll.setViewport(viewport);
		sideBarScroll.setViewportView(sidebar);
		sideBarScroll.setBorder(null);

		splitPane = new SplitPane(SplitPane.HORIZONTAL_SPLIT, sideBarScroll,
				right);
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

		JPanel panel = new JPanel(new GridBagLayout());
		next = new JButton(appContext.getAction(NextAction.class));
		previous = new JButton(appContext.getAction(PreviousAction.class));
		refresh = new JButton(appContext.getAction(RefreshAction.class));
		finish = new JButton(appContext.getAction(FinishAction.class));
		cancel = new JButton(appContext.getAction(CancelAction.class));

		// Refresh sits in column 0, and the spacer in column 1 takes all extra width (weight 1.0),
		// which pushes Previous, Next, Finish and Cancel to the right edge.
		panel.add(refresh, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(MARGIN, MARGIN, MARGIN, MARGIN), 0, 0));
		panel.add(new AxxSpace(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(previous, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(MARGIN, MARGIN, MARGIN, 0), 0, 0));
		panel.add(next, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						MARGIN, 0, MARGIN, 0), 0, 0));
		panel.add(finish, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						MARGIN, 0, MARGIN, MARGIN), 0, 0));

		panel.add(cancel, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						MARGIN, 0, MARGIN, MARGIN), 0, 0));

		Color bg = UIManager.getColor("Table.background");

		panel.setBackground(bg);
		splitPane.setBackground(bg);

		scrollPane = new JScrollPane();

		// Linux, HP-UX and Windows with the Metal look and feel get an EntryBorder; every other
		// platform reuses a plain scroll pane's default border for the split pane.
		if (OSUtil.isLinux()
				|| OSUtil.isHPUX()
				|| (OSUtil.isWindows() && UIManager.getLookAndFeel().getClass()
						.getName().equals(
								"javax.swing.plaf.metal.MetalLookAndFeel"))) {
			splitPane.setBorder(new EntryBorder());
		} else {
			splitPane.setBorder(scrollPane.getBorder());
		}
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		viewport = new VerticalViewport();
		scrollPane.setViewport(viewport);
		viewport.setBackground(bg);
		scrollPane.setBackground(bg);
		right.add(scrollPane, BorderLayout.CENTER);
		right.add(panel, BorderLayout.SOUTH);

		GUIUtil.adjustWidest(new JComponent[] { next, previous, refresh,
				finish, cancel }, 0);

		// Only Cancel starts enabled; updateGUI and handleCurrentChanged enable the rest once
		// steps and a current step exist.
		appContext.setActionEnabled(new Class[] { NextAction.class,
				PreviousAction.class, FinishAction.class, RefreshAction.class },
				false);

		// The listener receives MOID context changes, but its handler has an empty body.
		appContext.addContextChangeListener(contextListener,
				new Object[] { MOID.class });
	}

	private IContextChangeListener contextListener = new IContextChangeListener() {
		public void contextChanged(ContextChangeEvent e) {
		}
	};

	/**
	 * The wait cursor set here is cleared inside the operation on both the success path and the
	 * failure path. A new model replaces the old one on each call, and the listener is attached
	 * before load runs so that any events fired while loading reach the window.
	 */
	public Address handleAddress(final Address newAddress) {
		super.handleAddress(newAddress);
		setCursor(Cursor.WAIT_CURSOR);
		appContext.addOp(new AppOperation() {
			public Object execute() {
				try {
					appContext.setActive(MOID.class, newAddress.getMOID());
					model = new FormWizardModel();
					model.addModelListener(modelListener);
					model.load(newAddress);
					// The window icon and the Cancel button's visibility come from the document's
					// "icon" and "cancel" properties. A property that is missing leaves the
					// current setting as it is.
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(
							new Runnable() {
								public void run() {
									String icon = (String) model
											.getProperty("icon");
									if (icon != null) {
										getFrame()
												.setIcon(
														ResourceService
																.getInstance()
																.getImage(icon));
									}

									String tmp = (String) model
											.getProperty("cancel");
									if (tmp != null) {
										cancel.setVisible(FormUtil
												.getBoolean(tmp));
									}
								}
							});
					setCursor(null);
					return null;
				} catch (Exception e) {
					setCursor(null);
					throw new ApplicationException("Unable to load document\n"
							+ "'" + newAddress.toString() + "'", e);
				}
			}
		});
		return newAddress;
	}

	public Env getConfig() {
		Env env = super.getConfig();
		// The divider position is saved under the DIVIDER key so that setConfig can restore it;
		// 210 is used when no value was saved.
		env.set(DIVIDER, new Integer(splitPane.getDividerLocation()));
		return env;
	}

	public void setConfig(Env env) {
		super.setConfig(env);
		splitPane.setDividerLocation(env.getInt(DIVIDER, 210));
	}

	public Env getParams(Env env) {
		return null;
	}

	/**
	 * Clears the steps, links, sidebar entries and shown form of any earlier document before
	 * loading the new one.
	 */
	public void setParams(Env env) {

		final String addressValue = env.getString("address");

		current = null;
		prev = null;

		pages.clear();
		links.clear();
		list.removeAll();

		Component center = scrollPane.getViewport().getView();
		if (center != null) {
			scrollPane.getViewport().remove(center);
		}

		final Address addressFromEnv;
		if (addressValue == null || addressValue.contains("://")) {
			addressFromEnv = new Address(addressValue);
		} else {
			// Assume file
			addressFromEnv = new Address("file://" + addressValue);
		}

		ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

			public void run() {
				handleAddress(addressFromEnv);
			}
		});
	}

	/**
	 * The current step's action, if it has one, gets the current form before the model moves to
	 * the next step.
	 */
	public void next() {
		FormWizardStepAction action = model
				.getStepAction(model.getCurrentStep());
		if (action != null) {
			action.onNext(currentForm, appContext);
		}
		model.next();
	}

	public void previous() {
		model.previous();
	}

	/**
	 * Runs as an application operation, and the window is disposed only when every commit
	 * succeeded.
	 */
	public void finish() {
		appContext.addOp(new AppOperation() {

			public Object execute() {

				// With always-save on, earlier steps were already committed when leaving them, so
				// only the current step is saved; the other mode commits all edited models here.
				boolean close = model.isAlwaysSave() ? save() : saveAll();

				if (close) {
					dispose();
				}

				return null;
			}

		});
	}

	/**
	 * Fetches the current step's values in an application operation; current must be set. Next is
	 * disabled while fetching and enabled again afterwards only when a later step exists. A fetch
	 * error is logged and shown, and the cursor is still reset.
	 */
	private void load() {
		setCursor(Cursor.WAIT_CURSOR);
		appContext.addOp(new AppOperation() {
			public Object execute() {
				try {
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(
							new Runnable() {
								public void run() {
									appContext.getAction(NextAction.class)
											.setEnabled(false);
								}
							});
					current.fetch(appContext);
				} catch (Exception e) {
					String msg = "Unable to load form values";
					Logger.getLogger().error(msg, e);
					appContext.showExceptionDialog(msg, e);
				}
				ApplicationRunner.getInvokeLaterProcessor().invokeLater(
						new Runnable() {

							public void run() {
								if (model.hasNext()) {
									appContext.getAction(NextAction.class)
											.setEnabled(true);
								}
								setCursor(null);
							}
						});
				return null;
			}
		});
	}

	/**
	 * Commits only the current step. With no current step nothing is committed and the result is
	 * true.
	 */
	public boolean save() {
		return commitEdited(new AxxFormModel[] {current});
	}

	/**
	 * Commits every edited step; returns false when a commit throws.
	 */
	private boolean saveAll() {
		return commitEdited(model.toArray(new AxxFormModel[] {}));
	}

	/**
	 * Null entries and unedited models are skipped. The first commit that throws ends the loop, so
	 * later models stay uncommitted and the result is false. The window is always enabled again
	 * afterwards, even after a failure.
	 */
	private boolean commitEdited(AxxFormModel[] models) {
		boolean ok = true;
		try {
			setEnabled(false);
			for (int i = 0; i < models.length; i++) {
				if (models[i] != null && models[i].isEdited()) {
					models[i].commit(appContext);
				}
			}
		} catch (Exception e) {
			ok = false;
			Logger.getLogger().error("Unable to save changes", e);
			appContext.showExceptionDialog(null, e);
		}
		setEnabled(true);
		return ok;
	}

	/**
	 * Only when askSaveChanges allows it, clears the edited flags of all steps and shows the
	 * current step again.
	 */
	public void refresh() {
		if (askSaveChanges()) {
			model.clearUserChanges();
			handleCurrentChanged(current);
		}
	}

	/**
	 * Finish is enabled only on the last step, where Next is disabled. With current at index 1 of
	 * 4 steps, the title reads "Step 2 of 4".
	 */
	private void updateGUI() {

		boolean hasNext = model.hasNext();

		appContext.setActionEnabled(PreviousAction.class, model.hasPrevious());
		appContext.setActionEnabled(NextAction.class, hasNext);
		appContext.setActionEnabled(FinishAction.class, !hasNext);

		setTitle(
				"Step " + (model.indexOf(current) + 1) + " of "
						+ model.size(),
				(String) model.getProperty("title"));
	}

	public void cleanUp() {
		super.cleanUp();
		model.cleanUp();
	}

	/**
	 * Returns true when the caller may go on. Cells being edited in any table are stopped first,
	 * so unsaved cell input is included before the edited check. The user is asked only when the
	 * current step is edited. Yes saves and returns the result of the save, No goes on without
	 * saving, and Cancel or closing the dialog returns false.
	 */
	private boolean askSaveChanges() {

		if (currentForm == null) {
			return true;
		}

		Collection<JComponent> comps = currentForm.getFormComponents();
		Iterator<JComponent> iter = comps.iterator();
		while (iter.hasNext()) {
			Object comp = iter.next();
			if (comp instanceof Table) {
				Table tab = (Table) comp;
				if (tab.getTable().isEditing()) {
					tab.getTable().editingStopped(null);
				}
			}
		}

		if (model.isEdited() && current != null && current.isEdited()) {
			String msg = "The document has changed.\nDo you want to save the changes?";
			if (!model.isAlwaysSave()) {
				msg = "One of the documents have changed.\n"
						+ "Do you want to save all the changes you have done up until now?";
			}

			// A closing window can't be kept open, so it is asked without Cancel.
			int result = appContext.showWarningDialog(msg, windowClosingCalled ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_CANCEL_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				return model.isAlwaysSave() ? save() : saveAll();
			} else if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Step-added and step-removed events update the sidebar later through the invoke-later
	 * processor.
	 */
	private WizardModelListener modelListener = new WizardModelListener() {

		public void stepAdded(final Object step) {
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(
					new Runnable() {

						public void run() {
							final AxxFormModel addedStep = (AxxFormModel) step;
							FormActivityItem activity = new FormActivityItem(
									addedStep, model.getIcon(addedStep));
							ActivityHyperlink link = new ActivityHyperlink(
									activity);

							links.put(addedStep, link);
							list.add(link);

							link.addActionListener(new ActionListener() {

								public void actionPerformed(ActionEvent e) {
									ActivityHyperlink hyperLink = (ActivityHyperlink) e
											.getSource();

									// A click on the link that is already current does nothing;
									// any other link makes its step current in the model.
									if (hyperLink != prev) {
										model.setCurrent(addedStep);
										prev = hyperLink;
									}
								}
							});
							updateGUI();
						}
					});

		}

		public void stepRemoved(final Object step) {
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(
					new Runnable() {

						public void run() {
							ActivityHyperlink link = links.get(step);
							list.remove(link);
							updateGUI();
						}
					});
		}

		public void currentChanged(final Object step) {

			// On an AppThread, the change is run on the Swing event thread, and this thread waits
			// for it to finish; errors are logged. On any other thread it runs directly.
			if (Thread.currentThread() instanceof AppThread) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							handleCurrentChanged(step);
						}

					});
				} catch (Throwable t) {
					Logger.getLogger().error("Unable to set current step", t);
				}
			} else {
				handleCurrentChanged(step);
			}
		}

	};

	/**
	 * With always_save, the step being left is committed first. When that commit fails, the switch
	 * is dropped and the old step's page stays shown.
	 */
	private void handleCurrentChanged(Object step) {
		boolean doit = true;
		boolean loaded = false;

		if (prev != null) {
			prev.setCurrent(false);
		}

		if (model.isAlwaysSave()) {
			doit = save();
		}

		if (doit) {
			
			current = (AxxFormModel) step;
			AxxFormContainer form = pages.get(current);
			// The first visit builds the page and fetches its values. Later visits reuse the
			// cached container and only tell the model which step is current.
			if (form == null) {
				createPage(current);
				load();
				loaded = true;
			} else {
				currentForm = form;
				model.setCurrent(current, false);
			}

			form = pages.get(current);
			scrollPane.setViewportView(form);

			ActivityHyperlink link = links.get(step);
			link.setCurrent(true);
			link.setState("OK");
			prev = link;
			
			updateGUI();
			
			// With always_load, a revisited step fetches its values again; a first visit has
			// already fetched them above.
			if (!loaded && model.isAlwaysLoad()) {
				load();
			}
		}

		appContext.getAction(RefreshAction.class)
				.setEnabled(current != null);
	}

	/**
	 * The container is made current and cached before the form is built, and the step takes the
	 * MOID now active in the context. The component is created on the calling thread. From an
	 * AppThread it is installed on the Swing event thread, and this thread waits until that is
	 * done.
	 */
	private void createPage(AxxFormModel step) {

		final AxxFormContainer form = new AxxFormContainer();
		currentForm = form;
		form.setApplicationContext(appContext);
		pages.put(step, form);
		form.setUI(new AxxFormWizardUI());

		step.setMOID(appContext.get(MOID.class));
		form.setModel(step, false);

		final JComponent comp = form.createForm();

		if (Thread.currentThread() instanceof AppThread) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						form.setFormComponent(comp);
					}
				});
			} catch (Throwable t) {
				Logger.getLogger().error("Unable to create GUI", t);
			}
		} else {
			form.setFormComponent(comp);
		}
	}

	/**
	 * Asks about unsaved changes, then removes every cached form before the base class closes the
	 * window.
	 */
	public void windowClosing() {
		askSaveChanges();
		Iterator<AxxFormContainer> iter = pages.values().iterator();
		while (iter.hasNext()) {
			AxxFormContainer form = iter.next();
			form.removeForm();
			currentForm = null;
		}
		super.windowClosing();
	}

	/**
	 * Disabling shows a translucent glass pane with a wait cursor over the frame, and enabling
	 * hides it again. Adding a mouse listener, even an empty MouseAdapter, makes the glass pane
	 * receive mouse events, so clicks do not reach the components under it. The change runs later
	 * through the invoke-later processor.
	 */
	private void setEnabled(final boolean enabled) {
		ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

			public void run() {
				if (glassPaneMouseListener == null) {
					((JFrameWrapper) getFrame())
							.setGlassPane(new JComponent() {
								protected void paintComponent(Graphics g) {
									Graphics2D g2 = (Graphics2D) g;
									// White at alpha 100 of 255 dims the window while it is
									// disabled.
									g2.setColor(new Color(255, 255, 255, 100));
									g2.fillRect(0, 0, getWidth(), getHeight());
								}
							});
				}
				IFrame frame = getFrame();
				Component glassPane = ((JFrameWrapper) frame).getGlassPane();
				glassPane.setVisible(!enabled);
				glassPane.setCursor(!enabled ? Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor
						.getDefaultCursor());
				if (!enabled) {

					if (glassPaneMouseListener == null) {
						glassPaneMouseListener = new MouseAdapter() {
						};
					}
					((JFrameWrapper) frame).getGlassPane().addMouseListener(
							glassPaneMouseListener);
				}
			}
		});
	}
	
	public AxxFormModel getCurrent() {
		return current;
	}

}
