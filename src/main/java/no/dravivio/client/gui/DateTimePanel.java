/*
 * Edits one combined date and time through a year spinner, a month-name spinner, a grid of day
 * labels and a time spinner. setDate stores the given value and pushes it into every control while
 * isAdjusting is set, so the controls' change handlers fire no events, and then clears edited. Any
 * later user change sets edited and notifies registered ActionListeners through
 * fireActionPerformed. getDate returns the stored value untouched unless edited is set; otherwise
 * it builds a new Date from the year, the month, the selected day and the time of day. Year and
 * month changes rebuild the day grid and keep the selected day, cut down to the month's length.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.dravivio.common.ICallback;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

/**
 * This class provides a panel for combined date and time. The date part
 * consists of a small grid of day numbers with up/down selectors for year and
 * month. The time is edited in a single spinner.
 * 
 */
public class DateTimePanel extends JPanel {
	static Logger log = Logger.getLogger("DateTimePanel");

	ImageIcon todayIcon = ResourceService.getInstance().getImage("tiny/Calendar.gif");
	/**
	 * The entries are the month spinner's list items, and getMonth maps a name back to its index,
	 * so each index equals the 0-based Calendar.MONTH value.
	 */
	String[] MONTHS = { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel datePanel = new JPanel();
	JPanel timePanel = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * MONTHS must stay declared above this field because instance initializers run in textual
	 * order; below it, MONTHS would still be null here.
	 */
	JSpinner monthField = new JSpinner(new SpinnerListModel(MONTHS));
	/**
	 * Its constructor builds a 31-day grid with day 1 selected, until setDate lays out the real
	 * month.
	 */
	CalendarPanel calendarPanel = new CalendarPanel();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JButton todayButton = new JButton();
	/**
	 * Called with getDate() on a double left-button press in the day grid.
	 */
	private ICallback doubleClickListener;
	private JSpinner yearField = new JSpinner();
	private JSpinner timeField = new JSpinner();
	private String timeFormatPattern;
	private JLabel timeLabel;
	/**
	 * Set by any user change or setter and cleared by setDate; getDate uses it to choose between
	 * rebuilding a Date and returning orgDate.
	 */
	private boolean edited;
	/**
	 * The last value passed to setDate, which may be null.
	 */
	private Date orgDate;
	/**
	 * True only inside setDate, so the change handlers fired by its programmatic updates do not
	 * notify listeners.
	 */
	private boolean isAdjusting;
	/**
	 * When false, getDate zeroes the milliseconds of a rebuilt Date.
	 */
	private boolean addMilliseconds;

	/**
	 * Creates the panel with titled borders.
	 */
	public DateTimePanel() {
		this(true);
	}

	/**
	 * Without title borders, a label goes into column 0 of the time row and the time spinner stays
	 * in column 1.
	 */
	public DateTimePanel(boolean showTitleBorders) {
		// Set default parameters
		addMilliseconds = false;
		timeLabel = new JLabel("Time:");

		timeFormatPattern = TranslationManager.getInstance().getString(
				"$DATE_TIME_PANEL_FORMAT");

		try {
			jbInit();
			if (showTitleBorders) {
				datePanel.setBorder(new TitledBorder("Date"));
				timePanel.setBorder(new TitledBorder("Time"));
			} else {
				// Add a label for the time field:
				timePanel.add(timeLabel, new GridBagConstraints(0, 0, 1, 1,
						0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 2, 3, 5), 0, 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The month is chosen with the spinner buttons only
		setUneditable(monthField);
		// The starting value 2004 is replaced by setDate at the end of the constructor; the
		// pattern "####" shows years without a grouping separator.
		yearField.setModel(new SpinnerNumberModel(2004, 1971, 9999, 1));
		yearField.setEditor(new JSpinner.NumberEditor(yearField, "####"));

		// Create a time editor:
		timeField.setModel(new SpinnerDateModel(new Date(), null, null,
				Calendar.HOUR_OF_DAY));
		timeField.setEditor(new JSpinner.DateEditor(timeField,
				timeFormatPattern));
		// The listener sits on the model, so it also sets edited during setDate, but setDate
		// clears edited again afterwards.
		timeField.getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				edited = true;
				if (!isAdjusting) {
					fireActionPerformed();
				}
			}
		});

		// Initialize to now...
		setDate(new Date());
	}

	/**
	 * Use this method to set the format of the time editor (allowing
	 * localization)
	 * 
	 * @param timeformatPattern
	 *            Pattern for SimpleDateFormat
	 */
	public void setTimeFieldFormat(String timeformatPattern) {
		timeField.setEditor(new JSpinner.DateEditor(timeField,
				timeformatPattern));
		// Setting edited makes getDate rebuild its result from the controls instead of returning
		// the stored date.
		edited = true;
	}

	public void setAddMilliseconds(boolean addMilliseconds) {
		this.addMilliseconds = addMilliseconds;
		edited = true;
	}

	/**
	 * Casts the editor to DefaultEditor; the month spinner's list editor is one. The background is
	 * set to the normal text field colour so the read-only field does not look disabled.
	 */
	private void setUneditable(JSpinner spinner) {
		JSpinner.DefaultEditor ed = (JSpinner.DefaultEditor) spinner.getEditor();
		JFormattedTextField field = ed.getTextField();
		field.setEditable(false);
		field.setBackground(UIManager.getColor("TextField.background"));
	}

	/**
	 * Set the date into the panel
	 * 
	 * @param date
	 *            The date in question
	 */
	public void setDate(Date date) {
		// The year and month updates below each rebuild the grid while keeping the old selection;
		// the explicit setYearMonthDay afterwards then selects the right day. With a null date,
		// only orgDate changes, so getDate returns null until the user edits something.
		isAdjusting = true;
		orgDate = date;
		if (date != null) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(date);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DATE);

			// Set fields:
			yearField.setValue(new Integer(year));
			monthField.getModel().setValue(MONTHS[month]);
			calendarPanel.setYearMonthDay(year, month, day);
			timeField.setValue(date);
		}
		edited = false;
		isAdjusting = false;
	}

	/**
	 * Retrieve the date from the form
	 * 
	 * @return the date in question
	 */
	public Date getDate() {
		// Example: year 2024, month "March" (index 2), selected day 15 and a time of 14:30:05.123
		// give 2024-03-15 14:30:05.000, or .123 when addMilliseconds is set.
		if (edited) {
			int year = ((Integer) yearField.getValue()).intValue();
			int month = getMonth();
			int date = calendarPanel.getSelectedDay();
			int hour = 0;
			int minute = 0;
			int second = 0;

			// Get the time from the time field
			Date d = (Date) timeField.getValue();
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(d);
			hour = gc.get(Calendar.HOUR_OF_DAY);
			minute = gc.get(Calendar.MINUTE);
			second = gc.get(Calendar.SECOND);

			GregorianCalendar cal = new GregorianCalendar();
			cal.set(year, month, date, hour, minute, second);
			int millisecond;
			if (addMilliseconds) {
				millisecond = gc.get(Calendar.MILLISECOND);
			} else {
				millisecond = 0;
			}
			cal.set(Calendar.MILLISECOND, millisecond);

			return cal.getTime();
		} else {
			return orgDate;
		}
	}

	/**
	 * Lays out the controls: the month, year and today controls go in row 2 of the date panel, the
	 * day grid in a scroll pane spans three columns in row 3, and the time panel sits below the
	 * date panel.
	 */
	private void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		datePanel.setLayout(gridBagLayout2);
		timePanel.setLayout(gridBagLayout3);
		yearField.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				yearField_actionPerformed();
			}
		});

		monthField.getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				month_actionPerformed(e);
			}
		});

		todayButton.setMargin(new Insets(1, 1, 1, 1));
		todayButton.setIcon(todayIcon);
		todayButton.setToolTipText("Today");
		todayButton.setFocusPainted(false);
		todayButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				todayButton_actionPerformed(e);
			}
		});
		add(datePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		timePanel.add(timeField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 3, 5), 0, 0));
		datePanel.add(new JScrollPane(calendarPanel), new GridBagConstraints(0,
				3, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
		datePanel.add(monthField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 3, 3), 0, 0));
		datePanel.add(yearField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 3, 3), 0, 0));
		datePanel.add(todayButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 3, 0), 0, 0));
		add(timePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(3, 0, 0, 0), 0, 0));
		timePanel.setOpaque(false);
		datePanel.setOpaque(false);
		setOpaque(false);
	}

	/**
	 * Returns 0 (January) if the spinner value matches no month name.
	 */
	private int getMonth() {
		Object monthName = monthField.getValue();
		for (int i = 0; i < MONTHS.length; i++) {
			if (monthName.equals(MONTHS[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Passing day -1 keeps the current selection. Example: with day 31 selected, moving from
	 * January to February 2023 (28 days) selects day 28.
	 */
	void month_actionPerformed(ChangeEvent e) {
		edited = true;
		int month = getMonth();
		int year = ((Integer) yearField.getValue()).intValue();
		calendarPanel.setYearMonthDay(year, month, -1);
		if (!isAdjusting) {
			fireActionPerformed();
		}
	}

	void yearField_actionPerformed() {
		edited = true;
		int month = getMonth();
		int year = ((Integer) yearField.getValue()).intValue();
		calendarPanel.setYearMonthDay(year, month, -1);
		if (!isAdjusting) {
			fireActionPerformed();
		}
	}

	/**
	 * setDate clears edited and isAdjusting, so this fires exactly once, and getDate then returns
	 * the stored current instant with its milliseconds.
	 */
	void todayButton_actionPerformed(ActionEvent e) {
		edited = true;
		setDate(new Date());
		if (!isAdjusting) {
			fireActionPerformed();
		}
	}

	public void setDoubleClickListener(ICallback cb) {
		this.doubleClickListener = cb;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		timeField.setEnabled(enabled);
		monthField.setEnabled(enabled);
		yearField.setEnabled(enabled);
		todayButton.setEnabled(enabled);
		calendarPanel.setEnabled(enabled);
		timeLabel.setEnabled(enabled);
	}

	/**
	 * The grid has 7 columns: a Monday-first header row, blank cells before day 1, the day labels,
	 * and then blanks up to 42 cells (6 rows).
	 */
	class CalendarPanel extends JPanel {
		String[] dayStrings = { "M", "T", "W", "T", "F", "S", "S" };
		JLabel selected;
		/**
		 * On a double click, the first press has already selected the label, so the callback's
		 * getDate() includes that day. Presses are ignored while the panel is disabled.
		 */
		MouseListener clickListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (isEnabled()) {
					if (doubleClickListener != null
							&& (e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0
							&& e.getClickCount() == 2) {
						doubleClickListener.call(getDate());
					}
					if (selected != null) {
						selected.setBackground(Color.white);
						selected.setForeground(Color.black);
						selected.repaint();
					}
					selected = (JLabel) e.getSource();
					selected.setBackground(SystemColor.textHighlight);
					selected.setForeground(Color.white);
					selected.repaint();
					edited = true;
					if (!isAdjusting) fireActionPerformed();
				}
			}
		};

		public CalendarPanel() {
			setBackground(Color.white);
			setLayout(new GridLayout(0, 7, 0, 0));
			layoutGrid(0, 31, 1);
		}

		public void setYearMonthDay(int year, int month, int day) {
			Calendar cal = new GregorianCalendar(year, month, 1);
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 makes Monday 0.
			// Example: a month starting on Wednesday (4) gives 2 leading blanks; Sunday gives -1,
			// which becomes 6.
			int ofs = cal.get(Calendar.DAY_OF_WEEK) - 2;
			if (log.isDebugEnabled()) {
				log.debug("Day of week: " + cal.get(Calendar.DAY_OF_WEEK));
				log.debug("First day of week: " + cal.getFirstDayOfWeek());
			}
			if (ofs < 0) {
				ofs += 7; // Sunday goes last in the Monday-first grid
			}
			// The month's real length, e.g. 29 for February 2024.
			int days = cal.getActualMaximum(Calendar.DATE);
			int sel = day;
			if (day < 1)
				sel = getSelectedDay();
			layoutGrid(ofs, days, sel);
			// Force redraw
			doLayout();
			repaint();
		}

		/**
		 * Returns 1 when no day label has been selected.
		 */
		public int getSelectedDay() {
			if (selected != null) {
				return Integer.parseInt(selected.getText());
			} else {
				return 1;
			}
		}

		/**
		 * Rebuilds every cell, so selected always points to a label in the current grid; the
		 * shared clickListener is attached to each day label.
		 */
		private void layoutGrid(int ofs, int days, int sel) {
			removeAll();
			JLabel l;
			for (int i = 0; i < 7; i++) {
				l = new JLabel(dayStrings[i]);
				l.setHorizontalAlignment(SwingConstants.CENTER);
				l.setBackground(Color.gray);
				l.setForeground(Color.lightGray);
				l.setOpaque(true);
				add(l);
			}
			// Fill with empty grids
			for (int i = 0; i < ofs; i++) {
				l = new JLabel("");
				l.setBackground(Color.white);
				l.setForeground(Color.black);
				l.setOpaque(true);
				add(l);
			}
			// Clamping keeps the selection inside the month, so a day label is always selected
			// after a rebuild.
			if (sel > days)
				sel = days;
			for (int i = 1; i <= days; i++) {
				l = new JLabel("" + i);
				l.setHorizontalAlignment(SwingConstants.CENTER);
				if (i == sel) {
					selected = l;
					selected.setBackground(SystemColor.textHighlight);
					selected.setForeground(Color.white);
				} else {
					l.setBackground(Color.white);
					l.setForeground(Color.black);
				}
				l.setOpaque(true);
				l.addMouseListener(clickListener);
				add(l);
			}
			// Fill to 6 rows
			for (int i = 0; i < (42 - ofs - days); i++) {
				l = new JLabel("");
				l.setBackground(Color.white);
				l.setForeground(Color.black);
				l.setOpaque(true);
				add(l);
			}
		}

		/**
		 * Only the selected label changes colour, using the inactive text colour while the panel
		 * is disabled.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (selected != null) {
				selected.setBackground(enabled ? SystemColor.textHighlight
						: SystemColor.textInactiveText);
				selected.setForeground(Color.white);
				selected.repaint();
			}
		}
	}

	public void addActionListener(ActionListener l) {
		// Uses JComponent's shared listenerList, which keys entries by listener class.
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Listeners are called synchronously on the calling thread, each with the same event, whose id
	 * is 0.
	 */
	protected void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, 0, "actionPerformed");
		EventListener[] listeners = listenerList
				.getListeners(ActionListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((ActionListener) listeners[i]).actionPerformed(e);
		}
	}

}
