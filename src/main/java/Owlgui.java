/*
 * A desktop window, built with SWT, for recording a patient's history and reading guideline
 * recommendations through an OWLHandler that owns the patient data. Menu items create, load and
 * save a patient. Three tabs show the current-session events with explicitly answered
 * preconditions, the past events, and the recommended diagnoses and measures with their status and
 * guideline sections. Static fields hold lists whose positions match table rows, so listeners turn
 * a selected row index into a Constraint, precondition or recommendation; every fill method
 * rebuilds both a table and its list together. Pop-up dialogs run their own event loop, so the
 * caller resumes only after the dialog closes and then refreshes its table.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Owlgui {
	/**
	 * Assigned in the asyncExec runnable at the end of main. Every listener and fill method
	 * reaches the patient data through it.
	 */
	private static OWLHandler handler;
	private static Display display;
	private static Shell shell;
	/**
	 * Rebuilt by each fillHistoryTable call with the current-session constraints in sorted order,
	 * so position i is row i of the recent table.
	 */
	private static ArrayList<Constraint> currentconstraints;
	/**
	 * Rebuilt alongside currentconstraints with the remaining constraints, so position i is row i
	 * of the past table.
	 */
	private static ArrayList<Constraint> pastconstraints;
	/**
	 * Replaced in constraintMenu by the measure, symptom or diagnosis class list, then sorted
	 * before the combo is filled.
	 */
	private static ArrayList<String> classes; // Content of combo box if used
	/**
	 * Rebuilt in constraintMenu. If two classes share a label, the later put wins, and the combo
	 * still shows the label twice.
	 */
	private static Map<String,String> maplabel; // Map from labels to class name in combo box
	/**
	 * Label-to-IRI map for the rows of the membership check table in constraintMenu. It is cleared
	 * each time that table is rebuilt.
	 */
	private static Map<String, String> checkMembershipLabels = new HashMap<String, String>();
	/**
	 * Keyed by precondition class IRI. Replaced by fillRecommendationsTable and read by
	 * fillRecTableHelper and preconditionMenu, so it reflects the last refresh of the assistant
	 * tab.
	 */
	private static Map<String, ArrayList<String[]>> checkPreconditions; // precondition iri and yes/no/unknown
	/**
	 * Holds one entry per row of the recommendations table, in row order, so the selected row
	 * index picks the instance passed to preconditionMenu.
	 */
	private static ArrayList<String> recommendation; // recommendations listed in the guideline assistant
	/**
	 * Replaced with each fill of the additional-information table; entry i backs row i and
	 * supplies the IRI and flag when that row is removed.
	 */
	private static ArrayList<Pair<String,Boolean>> preconditions; // preconditions as table in recenttab

	/**
	 * Launch the GUI
	 */
	public static void main(String[] args) {
		display = new Display();
		shell = new Shell(display);

		// Five columns, so the tab folder and the status label each span the full width.
		GridLayout everything = new GridLayout();
		everything.numColumns = 5;
		shell.setLayout(everything);
		shell.setMinimumSize(600, 800);
		shell.setText("CGM/F20");
		// center
		Rectangle bds = display.getPrimaryMonitor().getBounds();
		Rectangle shellBds = shell.getBounds();
		// Centers the shell on the primary monitor. For example, a 1920x1080 monitor at 0,0 and an
		// 800x600 shell give (560, 240).
		int x = bds.x + (bds.width - shellBds.width) / 2;
		int y = bds.y + (bds.height - shellBds.height) / 2;
		shell.setLocation(x, y);

		// Loaded from the working directory and disposed in the asyncExec runnable once the main
		// window opens.
		Image im = new Image(display, "bigdoctor.png");
		// The splash is an always-on-top shell placed at the same top-left corner as the main
		// window.
		final Shell splashShell = new Shell(SWT.ON_TOP );
		Label label = new Label(splashShell, SWT.NONE);
		label.setImage(im);
		splashShell.setLayout(new FormLayout());
		splashShell.pack();
		splashShell.setLocation(x, y);
		splashShell.open();

		Menu menuBar = new Menu(shell, SWT.BAR);

		MenuItem patient = new MenuItem(menuBar, SWT.CASCADE);
		patient.setText("Patient");
		Menu patient_menu = new Menu(shell, SWT.DROP_DOWN);
		patient.setMenu(patient_menu);
		MenuItem newpatient = new MenuItem(patient_menu, SWT.PUSH);
		newpatient.setText("New patient");
		MenuItem loadpatient = new MenuItem(patient_menu, SWT.PUSH);
		loadpatient.setText("Load patient");
		MenuItem savepatient = new MenuItem(patient_menu, SWT.PUSH);
		savepatient.setText("Save patient");

		shell.setMenuBar(menuBar);

		// Tab order matters: index 0 is recent history, 1 is past history and 2 is the guideline
		// assistant, and the tab listener branches on these indexes.
		TabFolder tabfolder = new TabFolder(shell, SWT.BORDER);
		GridData tabfdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabfdata.horizontalSpan = 5;
		tabfolder.setLayoutData(tabfdata);

		TabItem recenttab = new TabItem(tabfolder, SWT.PUSH);
		recenttab.setText("Recent history");
		TabItem pasttab = new TabItem(tabfolder, SWT.PUSH);
		pasttab.setText("Past history");
		TabItem rectab = new TabItem(tabfolder, SWT.PUSH);
		rectab.setText("Guideline assistant");

		// GUIDELINE ASSISTANT
		final Composite rectabcomp = new Composite(tabfolder, SWT.NONE);
		GridLayout rectabgrid = new GridLayout();
		rectabgrid.numColumns = 1;
		final Table recTable = new Table(rectabcomp, SWT.BORDER);
		GridData recdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		recdata.horizontalSpan = 1;
		recTable.setLayoutData(recdata);
		recTable.setLinesVisible(true);
		recTable.setHeaderVisible(true);
		// Button to show the missing information of the selected recommendation
		final Button newinfo = new Button(rectabcomp, SWT.PUSH);
		newinfo.setText("Show missing info");
		newinfo.setEnabled(false); // disabled until a recommendation is selected
		// Columns are filled per row by fillRecTableHelper: type plus label, status text, and the
		// cited guideline sections.
		TableColumn tcol1 = new TableColumn(recTable, SWT.NONE);
		TableColumn tcol2 = new TableColumn(recTable, SWT.NONE);
		TableColumn tcol3 = new TableColumn(recTable, SWT.NONE);
		tcol1.setText("Matched recommendation");
		tcol2.setText("Status");
		tcol3.setText("Guideline sections");
		
		
		rectabcomp.setLayout(rectabgrid);

		rectab.setControl(rectabcomp);

		Composite recenttabcomp = new Composite(tabfolder, SWT.NONE);
		GridLayout everything2 = new GridLayout();
		// Seven columns, so the seven buttons created next sit on one row under the table.
		everything2.numColumns = 7;
		recenttabcomp.setLayout(everything2);
		// SWT.SINGLE keeps getSelectionIndex to a single row, which the edit and remove handlers
		// use as a list index.
		final Table recentTable = new Table(recenttabcomp, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		GridData gdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdata.horizontalSpan = 7;
		// Used only by remove_prec, which is placed bottom-left across all seven columns.
		GridData dataremove = new GridData(SWT.BEGINNING, SWT.END, false, false);
		dataremove.horizontalSpan = 7;
		recentTable.setLayoutData(gdata);
		recentTable.setLinesVisible(true);
		recentTable.setHeaderVisible(true);
		TableColumn col1 = new TableColumn(recentTable, SWT.NONE);
		TableColumn col2 = new TableColumn(recentTable, SWT.NONE);
		TableColumn col3 = new TableColumn(recentTable, SWT.NONE);
		TableColumn col4 = new TableColumn(recentTable, SWT.NONE);
		col1.setText("Event");
		col2.setText("Type");
		col3.setText("Start date");
		col4.setText("End date");
		Button addsymptom = new Button(recenttabcomp, SWT.PUSH);
		addsymptom.setText("Record symptom");
		Button adddiagnosis = new Button(recenttabcomp, SWT.PUSH);
		adddiagnosis.setText("Record diagnosis");
		Button addmeasure = new Button(recenttabcomp, SWT.PUSH);
		addmeasure.setText("Record measure");
		Button addsuspected = new Button(recenttabcomp, SWT.PUSH);
		addsuspected.setText("Add suspected diagnosis");
		Button edit = new Button(recenttabcomp, SWT.PUSH);
		edit.setText("Edit selection");
		Button remove = new Button(recenttabcomp, SWT.PUSH);
		remove.setText("Remove selection");
		Button endsession = new Button(recenttabcomp, SWT.PUSH);
		endsession.setText("Release patient");
		
		
		// Preconditions table
		Label rectableInfo = new Label(recenttabcomp, SWT.NONE);
		// With null layout data the label takes one grid cell at its preferred size.
		rectableInfo.setLayoutData(null);
		rectableInfo.setText("Additional information:");
		
		final Table prec_table = new Table(recenttabcomp, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		// Each control gets its own GridData, because the layout caches sizes in it
		GridData precdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		precdata.horizontalSpan = 7;
		prec_table.setLayoutData(precdata);
		prec_table.setLinesVisible(true);
		prec_table.setHeaderVisible(true);
		TableColumn pcol1 = new TableColumn(prec_table, SWT.NONE);
		TableColumn pcol2 = new TableColumn(prec_table, SWT.NONE);
		pcol1.setText("Question");
		pcol2.setText("Answer");
		
		// Removes the selected row of the additional-information table.
		final Button remove_prec = new Button(recenttabcomp, SWT.PUSH);
		remove_prec.setText("Remove selection");
		remove_prec.setLayoutData(dataremove);

		recenttab.setControl(recenttabcomp);
		
		Composite pasttabcomp = new Composite(tabfolder, SWT.NONE);
		// The past tab uses the same seven-column layout as the recent tab.
		pasttabcomp.setLayout(everything2);
		final Table pastTable = new Table(pasttabcomp, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		GridData pastdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		pastdata.horizontalSpan = 7;
		pastTable.setLayoutData(pastdata);
		pastTable.setLinesVisible(true);
		pastTable.setHeaderVisible(true);
		TableColumn pastcol1 = new TableColumn(pastTable, SWT.NONE);
		TableColumn pastcol2 = new TableColumn(pastTable, SWT.NONE);
		TableColumn pastcol3 = new TableColumn(pastTable, SWT.NONE);
		TableColumn pastcol4 = new TableColumn(pastTable, SWT.NONE);
		pastcol1.setText("Event");
		pastcol2.setText("Type");
		pastcol3.setText("Start date");
		pastcol4.setText("End date");
		Button setendtime = new Button(pasttabcomp, SWT.PUSH);
		setendtime.setText("Set end date");
		
		pasttab.setControl(pasttabcomp);

		// Status line across the bottom. It changes to the patient name once a patient is created
		// or loaded.
		final Label notpatientloaded = new Label(shell, SWT.BORDER | SWT.BOTTOM);
		notpatientloaded.setText("No patient loaded");
		GridData labdata = new GridData(SWT.FILL, GridData.END, false, false);
		labdata.horizontalSpan = 5;
		notpatientloaded.setLayoutData(labdata);

		remove_prec.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				// The selection index maps straight to preconditions because
				// fillPreconditionsTable builds the rows and that list in one pass.
				int selection = prec_table.getSelectionIndex();
				if (selection == -1) {
					return;
				}
				else {
					// Passes both the IRI and its yes/no flag, so the handler removes the matching
					// assertion; the table is then rebuilt from the handler.
					handler.removeType(preconditions.get(selection).fst,preconditions.get(selection).snd);
					fillPreconditionsTable(prec_table);

				}
			}
		});
		
		recTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Once any row is selected, the button stays enabled until a tab change or a
				// refill disables it again.
				newinfo.setEnabled(true); // enable if a recommendation is selected
			}
		});

		// Each tab switch reloads that tab's table from the handler, but only when a patient is
		// loaded.
		tabfolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tabfolder.getSelectionIndex() == 1) {
					newinfo.setEnabled(false); // disabled by default
					if (handler.patientLoaded()) {
						fillHistoryTable(pastTable, false);
					}
				} else if (tabfolder.getSelectionIndex() == 2) {
					if (handler.patientLoaded()) {
						if (32 == 32) {
							// The patient is saved first, then the recommendation queries run and
							// the assistant table is rebuilt.
							handler.savePatient();
							fillRecommendationsTable(recTable);
						} else {
							tabfolder.setSelection(0);
						}
					}
				} else if (tabfolder.getSelectionIndex() == 0) {
					// Returning to recent history reloads both the event table and the
					// additional-information table.
					if (handler.patientLoaded()) {
						newinfo.setEnabled(false); // disabled by default
						fillHistoryTable(recentTable, true);
						fillPreconditionsTable(prec_table);
					}

				}
			}
		});

		newpatient.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// A save-mode dialog lets the user name a new file; open returns null on
					// cancel, and the method returns at once.
					FileDialog dialog = new FileDialog(shell, SWT.SAVE);
					dialog.setText("Patient Location");

					String loc = dialog.open();

					if (loc == null)
						return;

					// A false result from addPatient leaves the window as it was and shows an
					// error.
					if (!handler.addPatient(loc)) {
						error("Did not create patient");
						return;
					}
					else if (handler.patientLoaded()) {
						// The tables are filled only when the handler reports a loaded patient
						// after creation.
						notpatientloaded.setText("Current patient: " + handler.getPatientName());
						tabfolder.setSelection(0);
						fillHistoryTable(recentTable, true);
						fillPreconditionsTable(prec_table);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					error("Exception: " + ex.getMessage());
				}
			}
		});

		setendtime.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The button sits on the past tab, so the index is normally 1 and the past table's
				// selection is used.
				int index = tabfolder.getSelectionIndex();

				int selection = index == 0?recentTable.getSelectionIndex():pastTable.getSelectionIndex();
				if (selection == -1) {
					System.out.println("No constraint selected");
					return;
				} else {
					Constraint edit = pastconstraints.get(selection);
					// dateMenu blocks in its own event loop until the dialog closes, so the
					// refresh below sees the new end date.
					dateMenu("end date",edit);
					fillHistoryTable(pastTable,false);
				}
			}
		});

		edit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The button sits on the recent tab, so the recent table's selection indexes
				// currentconstraints.
				int index = tabfolder.getSelectionIndex();

				int selection = index == 0?recentTable.getSelectionIndex():pastTable.getSelectionIndex();
				if (selection == -1) {
					System.out.println("No constraint selected");
					return;
				} else {
					Constraint edit = currentconstraints.get(selection);
					// constraintMenu blocks until its dialog closes; an accepted edit adds the new
					// constraint and removes this one.
					constraintMenu(edit);
					fillHistoryTable(recentTable, true);
				}
			}
		});

		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = tabfolder.getSelectionIndex();

				int selection = index == 0?recentTable.getSelectionIndex():pastTable.getSelectionIndex();
				if (selection == -1) {
					System.out.println("No constraint selected");
					return;
				} else {
					Constraint remove = currentconstraints.get(selection);
					// The recent table is rebuilt from the handler, which also rebuilds both
					// constraint lists.
					handler.removeConstraint(remove);
					fillHistoryTable(recentTable, true);
				}
			}
		});

		loadpatient.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// loadMenu returns false on cancel or when the handler fails to load the file,
					// and nothing is changed then.
					boolean loaded = loadMenu();
					if (loaded) {
						notpatientloaded.setText("Current patient: " + handler.getPatientName());
						tabfolder.setSelection(0);
						fillHistoryTable(recentTable,true);
						fillPreconditionsTable(prec_table);
						// Repacks the shell so it fits the filled tables.
						shell.pack();
					}
				} catch (Exception ex) {
					error("Exception: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});

		savepatient.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					if (handler.patientLoaded()) {
						handler.savePatient();
					}
					// Switches back to the first tab whether or not a patient was loaded.
					tabfolder.setSelection(0);
				} catch (Exception ex) {
					error("Exception: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});

		addsymptom.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					if (!handler.patientLoaded()) {
						error("No patient selected.");
					} else {
						// A blank constraint carries only the super type, empty modifier maps and
						// the current-session flag. Its object is null, so the dialog's OK handler
						// adds a new constraint and removes nothing.
						Constraint newconstraint = new Constraint(Misc.STR_SCHIZO + "#Symptom",null,null,new HashMap<String,Boolean>(),new HashMap<String,Integer>(),true);
						boolean valid = constraintMenu(newconstraint);
						if (!valid) {
							error("Could not add symptom.");
						}
						fillHistoryTable(recentTable, true);
					}
				} catch (Exception ex) {
					error("Exception: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});

		adddiagnosis.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					if (!handler.patientLoaded()) {
						error("No patient selected.");
					} else {
						// Same as the symptom button, with the Diagnosis super type;
						// constraintMenu lists diagnoses for it.
						Constraint newconstraint = new Constraint(Misc.STR_SCHIZO + "#Diagnosis",null,null,new HashMap<String,Boolean>(),new HashMap<String,Integer>(),true);
						boolean valid = constraintMenu(newconstraint);
						if (!valid) {
							error("Could not add diagnosis.");
						}
						fillHistoryTable(recentTable, true);
					}
				} catch (Exception ex) {
					error("Exception: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});

		addmeasure.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					if (!handler.patientLoaded()) {
						error("No patient selected.");
					} else {
						// Same as the symptom button, with the Measure super type; constraintMenu
						// lists measures for it.
						Constraint newconstraint = new Constraint(Misc.STR_SCHIZO + "#Measure",null,null,new HashMap<String,Boolean>(),new HashMap<String,Integer>(),true);
						boolean valid = constraintMenu(newconstraint);
						if (!valid) {
							error("Could not add measure.");
						}
						fillHistoryTable(recentTable, true);
					}
				} catch (Exception ex) {
					error("Exception: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});

		addsuspected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					if (!handler.patientLoaded()) {
						error("No patient selected.");
					} else {
						// The SuspectedDiagnosis super type also falls into constraintMenu's
						// diagnosis branch, so the dialog lists diagnoses.
						Constraint newconstraint = new Constraint(Misc.STR_SCHIZO + "#SuspectedDiagnosis",null,null,new HashMap<String,Boolean>(),new HashMap<String,Integer>(),true);
						boolean valid = constraintMenu(newconstraint);
						if (!valid) {
							error("Could not add suspected diagnosis.");
						}
						fillHistoryTable(recentTable, true);
					}
				} catch (Exception ex) {
					error("Exception: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});

		endsession.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					if (!handler.patientLoaded()) {
						error("No patient selected.");
					} else {
						// A false result shows an error; the recent table is refreshed either way.
						boolean valid = handler.endSession();
						if (!valid) {
							error("Could not end session.");
						}
						fillHistoryTable(recentTable, true);
					}
				} catch (Exception ex) {
					error("Exception: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});

		newinfo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Make sure a selection was made.
				int selection = recTable.getSelectionIndex();
				if (selection == -1) {
					System.out.println("No recommendation selected");
					return;
				}
				// preconditionMenu blocks until Done, with answers written to the handler as they
				// are given. The patient is then saved and the table refilled so the new statuses
				// show.
				preconditionMenu(recommendation.get(selection));
				handler.savePatient();
				fillRecommendationsTable(recTable);
				// The refill clears the row selection, so the button is disabled again.
				newinfo.setEnabled(false); // disabled by default
			}
		});

		// Load the handler, then replace the splash screen by the main window
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				handler = new OWLHandler();
				splashShell.close();
				im.dispose();
				shell.pack();
				shell.open();
			}
		});

		// Event listen loop for GUI
		while (!shell.isDisposed()) {
			if (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		display.dispose();
	}


	/**
	 *  Fill the preconditions table on recent history.
	 *  Information will appear as question answer pairs (use position as pair)
	 * @param prec_table Table to be filled
	 */
	private static void fillPreconditionsTable(Table prec_table) {
		// The boolean is kept with the IRI to decide on the answer and on removal
		preconditions = handler.getExplicitPreconditions();
		prec_table.removeAll();
		String precondition;
		boolean answer;

		for (Pair<String,Boolean> raw : preconditions) {

			TableItem item = new TableItem(prec_table, SWT.NONE);

			// Question (convert IRI to label if available)
			precondition = handler.getLabel(raw.fst);
			item.setText(0, precondition);
			// Answer is the boolean
			answer = raw.snd;
			// A true flag means the precondition was confirmed, so it is shown as "yes".
			// A false flag means its complement was recorded and is shown as "no".
			if (answer) {
				// Only the flag decides the answer text, so each row reads yes or no and never
				// unknown.
				item.setText(1,"yes");
			} else {
				item.setText(1, "no");
			}
		}
		// Go by size of the question
		prec_table.getColumn(0).pack();
		prec_table.getColumn(1).pack();
		// The fixed width replaces the packed width of the question column.
		prec_table.getColumn(0).setWidth(500);
	}


	/**
	 * Pop up menu for the user to select a file to be loaded into the system
	 * 
	 * @return true if the menu was succesful and finished, false otherwise
	 * @throws Exception
	 */
	private static boolean loadMenu() throws Exception {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText("Load patient");
		// open returns null when the dialog is cancelled.
		String loc = dialog.open();
		if (loc == null)
			return false;
		// The result of loadPatient is returned unchanged.
		if (handler.loadPatient(loc))
			return true;
		return false;
	}
	
	/**
	 * Pop up menu to display an error message.
	 */
	private static void error(String message) {
		// open shows the modal box and returns when it is dismissed.
		MessageBox dialog = new MessageBox(shell);
		dialog.setText("Error");
		dialog.setMessage(message);
		dialog.open();
		return;
	}

	/**
	 * Process the TBox (constraints and classes) to a row for either the recent or past history table.
	 * @param table Table to be filled
	 * @param current True if current session data is considered, otherwise past data will be used
	 */
	private static void fillHistoryTable(Table table, boolean current) {
		// Sorted by the natural ordering of Constraint, so rows appear in that order.
		ArrayList<Constraint> constraints = handler.getAllConstraints();
		// Sort and fill according to current session or not.
		Collections.sort(constraints);
		// Both lists are rebuilt on every call, whichever table is filled, so each stays aligned
		// with its table's last fill.
		currentconstraints = new ArrayList<>();
		pastconstraints = new ArrayList<>();
		table.removeAll();
		int begin;
		int end;
		Calendar beg;
		Calendar en;
		String startdate;
		String enddate;
		for (Constraint c : constraints) {
			if (c.isCurrentSession()) {
				currentconstraints.add(c);
			} else {
				pastconstraints.add(c);
			}

			// Constraints from the other session are still kept in their list, but they get no row
			// here.
			if (c.isCurrentSession() != current) {
				continue;
			}

			begin = c.getBegin();
			end = c.getEnd();

			// Pattern "00" pads day and month to two digits. Calendar months start at 0, hence the
			// +1: day 5 with month index 2 formats as "05.03." followed by the year.
			DecimalFormat dformat = new DecimalFormat("00");
			beg = Misc.intToCalendar(begin);
			en = Misc.intToCalendar(end);
			startdate = dformat.format(beg.get(Calendar.DAY_OF_MONTH)) + "." + dformat.format(beg.get(Calendar.MONTH) + 1)
					+ "." + beg.get(Calendar.YEAR);
			// An end of -1 means the event has no end date and gives an empty cell.
			enddate = end == -1 ? "":
					dformat.format(en.get(Calendar.DAY_OF_MONTH)) + "." + dformat.format(en.get(Calendar.MONTH) + 1)
					+ "." + en.get(Calendar.YEAR);

			TableItem item = new TableItem(table, SWT.NONE);
			// Only the last part of the super type IRI is shown; "SuspectedDiagnosis" is respaced
			// for display.
			String type = Misc.baseName(c.getObjectSuperType());
			if (type.equals("SuspectedDiagnosis")) {
				type = "Suspected diagnosis"; // This is a minor tweak for better readability
			}
			item.setText(0, type);
			item.setText(1, c.getObjectLabel());
			item.setText(2, startdate);
			item.setText(3, enddate);

		}
		// Each column is packed and then set to a fixed width.
		table.getColumn(0).pack();
		table.getColumn(1).pack();
		table.getColumn(2).pack();
		table.getColumn(3).pack();
		table.getColumn(0).setWidth(150);
		table.getColumn(1).setWidth(300);
		table.getColumn(2).setWidth(110);
		table.getColumn(3).setWidth(110);
	}

	/**
	 * Fill the recommendations table.
	 * @param recTable Table to be filled
	 */
	private static void fillRecommendationsTable(Table recTable) {
		recTable.removeAll(); // Need to always remove old recommendations.
		// Replaced before any row is added, so it grows in step with the table.
		recommendation = new ArrayList<>();
		ArrayList<String> matchedRecommendations = handler.queryForRecommendedDiagnosis();
		// Must be refreshed before the helper calls below, which read it for every precondition
		// class.
		checkPreconditions = handler.queryForPatientInPreconditionClass();
		for (String rd : matchedRecommendations) {
			fillRecTableHelper(rd,recTable,"Diagnosis");
		}

		ArrayList<String> matchedMeasures = handler.queryForRecommendedMeasure();
		// fillRecTableHelper appends each recommendation that gets a row to recommendation, so
		// the list follows the rows (diagnoses first, then measures), and the "Show missing info"
		// button indexes into it by the selected row.
		for (String rm : matchedMeasures) {
			fillRecTableHelper(rm,recTable,"Measure");
		}

		// Each column is packed and then set to a fixed width.
		recTable.getColumn(0).pack();
		recTable.getColumn(1).pack();
		recTable.getColumn(2).pack();
		recTable.getColumn(0).setWidth(500);
		recTable.getColumn(1).setWidth(300);
		recTable.getColumn(2).setWidth(100);
	}


	/**
	 * Builds one row for a recommended instance, or no row at all. Each precondition class is
	 * judged by its questions: any "no" answer drops the class, and any "unknown" answer
	 * makes it incomplete. If at least one class has neither, the row says "Recommended" and cites
	 * only those classes. If none does, it says "Possible (missing information)" and cites every
	 * class that is not excluded. For example, A with no questions and B with an unknown answer
	 * gives Recommended, citing A. B (unknown) with C (excluded) gives Possible, citing B. When
	 * every class is excluded, no row is added.
	 */
	private static void fillRecTableHelper(String annotatedInstance, Table recTable, String type) {
		// Precondition classes of the instance. This list is changed below when excluded classes
		// are removed.
		ArrayList<String> preClass = handler.getRecommendationClass(annotatedInstance);
		ArrayList<String> removeList = new ArrayList<>();
		boolean simple;
		// Stays true unless some class has neither a "no" nor an "unknown" answer.
		boolean missing = true;
		String reason = "";
		for (String preclassIRI : preClass) {
			simple = true;

			// A class absent from checkPreconditions has no questions and counts as fully
			// satisfied.
			if (checkPreconditions.get(preclassIRI) != null) {
				for (String[] question : checkPreconditions.get(preclassIRI)) {
					// One "no" answer is enough to discard the whole class, so its remaining
					// questions are not read.
					if (question[1].equals("no")) {
						removeList.add(preclassIRI);
						simple = false;
						break;
					}

					if (question[1].equals("unknown")) {
						simple = false;
					}
				}
			}
			// A precondition class without open questions makes the recommendation apply
			if (simple) {
				missing = false;
				// Each satisfied class's sections are added to the reason with a trailing ", "
				// that is trimmed at the end.
				ArrayList<String> info = handler.getGuidelineAnnotation(preclassIRI);
				for (String ref: info) {
					reason += ref + ", ";
				}
			}
		}

		// Remove excluded information regardless (even if unknown precondition)
		for (String exclude : removeList) {
			// Removes by value, so an IRI listed twice in preClass loses one occurrence per entry
			// in removeList.
			preClass.remove(exclude);
		}

		// No class was fully satisfied, so every class still listed is cited.
		if (missing) {
			for (String preclassIRI : preClass) {
				ArrayList<String> info = handler.getGuidelineAnnotation(preclassIRI);
				for (String ref: info) {
					reason += ref + ", ";
				}
			}
		}

		// An empty list means every class was excluded, so neither a row nor a recommendation
		// entry is added.
		if (!preClass.isEmpty()) {
			recommendation.add(annotatedInstance);
			TableItem item = new TableItem(recTable,SWT.NONE);
			item.setText(0,type+": "+handler.getLabel(annotatedInstance));
			if (missing) {
				item.setText(1,"Possible (missing information)");
			}
			else {
				item.setText(1,"Recommended");
			}
			// Drops the final ", ": a reason of "S1, S2, " becomes "S1, S2".
			item.setText(2, reason.substring(0,  reason.length()-2));
		}
	}

	/**
	 * Menu to edit the end date of a constraint
	 * @param title Title of the window
	 * @param edit The constraint to be edited
	 */
	private static void dateMenu(String title, Constraint edit) {
		// A separate top-level shell; the nested loop below makes this method wait for it.
		final Shell newshell = new Shell(display, SWT.SHEET);

		GridLayout everything3 = new GridLayout();
		everything3.numColumns = 1;
		newshell.setLayout(everything3);
		newshell.setMinimumSize(500, 300);
		newshell.setText(title);
		// Centered using the main shell's size, the same way as the main window.
		Rectangle bds = display.getPrimaryMonitor().getBounds(); 
		Rectangle shellBds = shell.getBounds();
		int x = bds.x + (bds.width - shellBds.width) / 2;
		int y = bds.y + (bds.height - shellBds.height) / 2; 
		newshell.setLocation(x, y);


		final DateTime date = new DateTime(newshell, SWT.CALENDAR);
		final Button ok = new Button(newshell, SWT.PUSH);
		final Button cancel = new Button(newshell, SWT.PUSH);
		ok.setText("OK");
		cancel.setText("Cancel");
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newshell.dispose();
			}
		});
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// DateTime months start at 0, like GregorianCalendar's, so the month is passed
				// unchanged.
				GregorianCalendar greg = new GregorianCalendar(date.getYear(),date.getMonth(), date.getDay());
				// The end date goes to the handler as the integer form from calendarToInt.
				handler.endConstraint(edit,Misc.calendarToInt(greg));
				newshell.dispose();
			}
		});

		newshell.pack();
		newshell.open();

		// Returns only after OK or Cancel disposes the shell.
		while (!newshell.isDisposed()) {
			if (!newshell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}

	}

	/**
	 * Show popup window to input data into a constraint.
	 * Constraint c will be replaced if correct information is specified by the user
	 * and the new data does not cause any inconsistency.
	 * @param c The constraint to be edited
	 * @return always true
	 */
	private static boolean constraintMenu(Constraint c) {
		final Shell newshell = new Shell(display, SWT.SHEET);
		GridLayout everything1 = new GridLayout();
		everything1.numColumns = 3;
		newshell.setLayout(everything1);
		newshell.setMinimumSize(200, 200);
		// Center window
		Rectangle bds = display.getPrimaryMonitor().getBounds(); 
		Rectangle shellBds = shell.getBounds();
		int x = bds.x + (bds.width - shellBds.width) / 2;
		int y = bds.y + (bds.height - shellBds.height) / 2; 
		newshell.setLocation(x, y);

		// Read-only, so the text is either empty or one of the added labels; maplabel.get then
		// gives null for an empty choice.
		final Combo combo = new Combo(newshell, SWT.DROP_DOWN | SWT.READ_ONLY);

		// tdata is for the check table across all three columns; tdata1 lets the start label span
		// two columns beside its calendar.
		GridData tdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		tdata.horizontalSpan = 3;
		GridData tdata1 = new GridData();
		tdata1.horizontalSpan = 2;
		GridData combodata = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		combodata.horizontalSpan = 3;
		combo.setLayoutData(combodata);

		final Label startlabel = new Label(newshell, SWT.PUSH);
		startlabel.setText("Start date:");
		DateTime btime = new DateTime(newshell, SWT.CALENDAR);
		// Ticking this checkbox enables the end date and marks the event as completed when OK is
		// pressed.
		final Button completed = new Button(newshell, SWT.CHECK);
		completed.setText("End date:");
		final DateTime etime = new DateTime(newshell, SWT.CALENDAR);
		etime.setEnabled(false); // greyed out by default
		startlabel.setLayoutData(tdata1);
		GridData tdata2 = new GridData();
		tdata2.horizontalSpan = 2;
		completed.setLayoutData(tdata2);

		// Hidden until the chosen type has classes to check membership for.
		final Table table = new Table(newshell, SWT.V_SCROLL | SWT.CHECK);
		table.setLayoutData(tdata);
		table.setVisible(false); // hidden initially
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn col1 = new TableColumn(table, SWT.NONE);
		col1.setText("Symptom description");

		final Button ok = new Button(newshell, SWT.PUSH);
		ok.setText("OK");
		final Button cancel = new Button(newshell, SWT.PUSH);
		cancel.setText("Cancel");

		// Measure and Symptom super types pick their own lists; any other super type, including
		// SuspectedDiagnosis, gets the diagnoses.
		String title = c.getObjectSuperType();

		if (title.equals(Misc.STR_SCHIZO + "#Measure")) {
			classes = handler.getMeasures();
			newshell.setText("Record measure");
		} else if (title.equals(Misc.STR_SCHIZO + "#Symptom")) {
			classes = handler.getSymptoms();
			newshell.setText("Record symptom");
		} else {
			classes = handler.getDiagnoses();
			newshell.setText("Record diagnosis");
		}
		Collections.sort(classes);

		maplabel = new HashMap<>();
		// Each label is both shown in the combo and mapped back to its class IRI for the OK
		// handler.
		for (String singleclass : classes) {
			combo.add(handler.getLabel(singleclass));
			maplabel.put(handler.getLabel(singleclass), singleclass);
		}

		// Resize the window when another type is selected
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newshell.pack();
			}
		});
		completed.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (completed.getSelection()) {
					etime.setEnabled(true);
				} else {
					etime.setEnabled(false);
				}
			}
		});
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newshell.dispose();
			}
		});
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String superType = c.getObjectSuperType();
				// null when no type is chosen; the dialog stays open so the user can pick one.
				String objectType = maplabel.get(combo.getText());
				if (objectType == null) {
					error("Please select type");
					return;
				}
				boolean allowed = true;
				boolean completeform = true;

				Map<String, Boolean> bool_mods = new HashMap<>();
				Map<String, Integer> int_mods = new HashMap<>();
				// Every row of the checklist is recorded, ticked rows as true and the rest as
				// false, keyed by the class IRI behind its label.
				for (int i = 0; i < table.getItemCount(); i++) {
					if (table.getItem(i).getChecked()) {
						bool_mods.put(checkMembershipLabels.get(table.getItem(i).getText()), true);
					} else {
						bool_mods.put(checkMembershipLabels.get(table.getItem(i).getText()), false);
					}
				}

				// An open event is marked CurrentEvent; a completed one is marked CompletedEvent
				// and also gets an end date.
				if (!completed.getSelection()) {
					bool_mods.put(Misc.STR_TIME + "#CurrentEvent", true);
				} else {
					bool_mods.put(Misc.STR_TIME + "#CompletedEvent", true);
					int eval = Misc.calendarToInt(new GregorianCalendar(etime.getYear(), etime.getMonth(),
							etime.getDay()));
					int_mods.put(Misc.IRI_TIME + "#hasEnd", eval);
				}
				// The start date is always stored.
				int val = Misc.calendarToInt(new GregorianCalendar(btime.getYear(), btime.getMonth(),
						btime.getDay()));
				int_mods.put(Misc.IRI_TIME + "#hasBeginning", val);

				// The replacement is always built fresh and flagged as current-session.
				Constraint newconstraint = new Constraint(superType, objectType, null, bool_mods, int_mods,
						true);
				try {
					if (superType != "" && objectType != "")
						allowed = handler.addConstraint(newconstraint);
					else
						completeform = false;
				} catch (Exception e1) {
					allowed = false;
					error("Exception: " + e1.getMessage());
					e1.printStackTrace();
				}

				if (!allowed)
					error("Could not save changes because they would cause inconsistencies.");

				// The old constraint is removed only after its replacement was accepted, so a
				// refused edit keeps the original. A blank constraint with a null object is never
				// removed.
				if (allowed && completeform && c.getObject() != null) {
					handler.removeConstraint(c);
				}
				// The dialog closes even when the handler refused the change.
				if (completeform)
					newshell.dispose();
			}
		});

		// Refresh the check list for the selected type
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				table.removeAll();
				table.setVisible(true);
				checkMembershipLabels.clear();
				ArrayList<String> checkMembershipClasses = handler.getCheckMembershipClasses(maplabel.get(combo.getText()));
				if (checkMembershipClasses == null) {
					table.setVisible(false);
				} else {

					for (String checkMembershipClass : checkMembershipClasses) {
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(handler.getLabel(checkMembershipClass));
						checkMembershipLabels.put(handler.getLabel(checkMembershipClass),checkMembershipClass);
					}
					table.getColumn(0).pack();
					table.pack();
					newshell.pack();
				}
			}
		});

		// For an edit, the combo starts on the constraint's current object.
		if (c.getObjectType() != null) {
			combo.setText(c.getObjectLabel());
		}

		// Classes that need to checked for membership (if being matched)
		table.removeAll();
		table.setVisible(true);
		checkMembershipLabels.clear();
		ArrayList<String> checkMembershipClasses = handler.getCheckMembershipClasses(maplabel.get(combo.getText()));
		if (checkMembershipClasses == null) {
			table.setVisible(false);
		} else {

		for (String checkMembershipClass : checkMembershipClasses) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(handler.getLabel(checkMembershipClass));
			checkMembershipLabels.put(handler.getLabel(checkMembershipClass),checkMembershipClass);
			// Check boxes that were modified previously
			for (String modIRI : c.getBoolMods().keySet()) {
				// Only this row's membership, if previously recorded as true, ticks its box.
				// Everything else starts unticked.
				if (modIRI.equals(checkMembershipClass)) {
					boolean modValue = c.getBoolMods().get(modIRI);
					if (modValue) {
						item.setChecked(true);
					}
				}
			}
		}
		table.getColumn(0).pack();
		table.pack();
		}
		// Restores the completed checkbox from a true CompletedEvent modifier.
		for (String bmods : c.getBoolMods().keySet()) {
			if (bmods.equals(Misc.STR_TIME + "#CompletedEvent") && c.getBoolMods().get(bmods)) {
				completed.setSelection(true);
			}
		}
		for (String imods : c.getIntMods().keySet()) {
			// A stored end date ticks the checkbox, enables the end calendar and shows that date.
			if (imods.equals(Misc.STR_TIME + "#hasEnd")) {
				completed.setSelection(true);
				etime.setEnabled(true);
				// intToCalendar gives a Calendar whose months start at 0, the same as
				// DateTime.setDate expects.
				etime.setDate(Misc.intToCalendar(c.getIntMods().get(imods)).get(Calendar.YEAR), Misc.intToCalendar(c.getIntMods().get(imods)).get(Calendar.MONTH), Misc.intToCalendar(c.getIntMods().get(imods)).get(Calendar.DAY_OF_MONTH));
			}
			if (imods.equals(Misc.STR_TIME + "#hasBeginning")) {
				// A stored start date replaces the calendar's default date.
				btime.setDate(Misc.intToCalendar(c.getIntMods().get(imods)).get(Calendar.YEAR), Misc.intToCalendar(c.getIntMods().get(imods)).get(Calendar.MONTH), Misc.intToCalendar(c.getIntMods().get(imods)).get(Calendar.DAY_OF_MONTH));
			}
		}

		newshell.pack();
		newshell.open();

		// Event loop for pop-up
		while (!newshell.isDisposed()) {
			if (!newshell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		return true;
	}

	
	/**
	 * Shows one row per distinct question of the recommendation's precondition classes, with its
	 * answer and guideline sections. Yes, No and Unknown change the selected answer in the handler
	 * at once; Done only closes the window. It reads checkPreconditions, so
	 * fillRecommendationsTable must have run first, and it blocks until closed.
	 */
	private static void preconditionMenu(String annotatedInstance) {
		final Shell newshell = new Shell(display, SWT.SHEET);
		GridLayout everything = new GridLayout();
		everything.numColumns = 4;
		newshell.setLayout(everything);
		newshell.setMinimumSize(500, 300);
		newshell.setText("Missing information");
		// Center window
		Rectangle bds = display.getPrimaryMonitor().getBounds(); 
		Rectangle shellBds = shell.getBounds();
		int x = bds.x + (bds.width - shellBds.width) / 2;
		int y = bds.y + (bds.height - shellBds.height) / 2; 
		newshell.setLocation(x, y);

		final Table prec_table = new Table(newshell, SWT.BORDER);
		GridData gdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdata.horizontalSpan = 4;
		prec_table.setLayoutData(gdata);
		prec_table.setLinesVisible(true);
		prec_table.setHeaderVisible(true);
		TableColumn col1 = new TableColumn(prec_table, SWT.NONE);
		TableColumn col2 = new TableColumn(prec_table, SWT.NONE);
		TableColumn col3 = new TableColumn(prec_table, SWT.NONE);
		col1.setText("Question");
		col2.setText("Answer");
		col3.setText("Guideline section");
		
		final Button yes = new Button(newshell, SWT.PUSH);
		yes.setText("Yes");
		final Button no = new Button(newshell, SWT.PUSH);
		no.setText("No");
		final Button unknown = new Button(newshell, SWT.PUSH);
		unknown.setText("Unknown");
		final Button ok = new Button(newshell, SWT.PUSH);
		ok.setText("Done");
		
		
		Map<String,String[]> question_info = new HashMap<String,String[]>(); //question string pair for 0: answer, 1: source
		// Filled in the same loop that adds rows, so row i's question IRI is
		// entrylist.get(i).getKey().
		ArrayList<Entry<String,String[]>> entrylist = new ArrayList<Entry<String,String[]>>();
		
		
		for (String preclassIRI : handler.getRecommendationClass(annotatedInstance)) {
			// Classes with no questions add no rows.
			if (checkPreconditions.get(preclassIRI) == null) {
				continue;					 
			}

			ArrayList<String> info = handler.getGuidelineAnnotation(preclassIRI);

			for (String[] question : checkPreconditions.get(preclassIRI)) {
				String[] data;
				// A question shared by several classes gets one row. Its answer comes from the
				// first class seen, and the sections of later classes are appended: Q in A (S1)
				// and B (S2) gives "S1, S2".
				if (question_info.containsKey(question[0])) {
					data = question_info.get(question[0]);
					
		    		for (String s: info) {
		    			data[1] += ", " + s;
		    		}
				}
				else {
					data = new String[2];
					data[1] = "";
					data[0] = question[1];
		    		// Joins the first class's sections with ", " and no trailing separator.
		    		for (Iterator<String> i = info.iterator(); i.hasNext();) {
		    			data[1] += i.next();
		    			if (i.hasNext()) {
		    				data[1] += ", ";
		    			}
		    		}
				}
				question_info.put(question[0], data);
		        }
			}

		// HashMap order decides the row order; entrylist records that same order.
		for (Entry<String, String[]> e: question_info.entrySet()) {
		    entrylist.add(e);
			TableItem item = new TableItem(prec_table, SWT.NONE);
			item.setText(0,handler.getLabel(e.getKey()));
			item.setText(1,e.getValue()[0]);
			item.setText(2,e.getValue()[1]);	
		}

					
		prec_table.getColumn(0).pack();
		prec_table.getColumn(1).pack();
		prec_table.getColumn(2).pack();
		// The columns are packed, then set to fixed widths.
		prec_table.getColumn(0).setWidth(500);
		prec_table.getColumn(1).setWidth(100);
		prec_table.getColumn(2).setWidth(150);
		
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
					newshell.dispose();
			}
		});

		yes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Make sure a selection was made.
				int selection = prec_table.getSelectionIndex();
				if (selection == -1) {
					System.out.println("No precondition selected");
					return;
				}
				else {
					// The first letter of the answer text picks the case. An answer of no first
					// has its negative type removed, then falls into the unknown case, which
					// asserts the positive type. Only trivial preconditions the handler accepts
					// become "yes".
					switch (prec_table.getItem(selection).getText(1).charAt(0)) {
					case 'n':
						handler.removeType(entrylist.get(selection).getKey(), false);
					case 'u':
						if (handler.isTrivial(entrylist.get(selection).getKey())
								&& handler.addType(entrylist.get(selection).getKey(), true)) {
							prec_table.getItem(selection).setText(1, "yes");
						}
						else {
							error("This precondition is too complex, please confirm it manually.");
						}
						break;
					case 'y':
						break;
					}
				}
			}
		});

		no.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selection = prec_table.getSelectionIndex();
				if (selection == -1) {
					System.out.println("No precondition selected");
					return;
				}
				else {
					// The mirror of Yes: a yes answer has its positive type removed, then falls
					// into the unknown case, which asserts the negative type.
					switch (prec_table.getItem(selection).getText(1).charAt(0)) {
					case 'y':
						handler.removeType(entrylist.get(selection).getKey(), true);
					case 'u':
						if (handler.isTrivial(entrylist.get(selection).getKey())
								&& handler.addType(entrylist.get(selection).getKey(), false)) {
							prec_table.getItem(selection).setText(1, "no");
						}
						else {
							error("This precondition is too complex, please exclude it manually.");
						}
						break;
					case 'n':
						break;
					}
				}
			}
		});
		unknown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selection = prec_table.getSelectionIndex();
				if (selection == -1) {
					System.out.println("No precondition selected");
					return;
				}
				else {
					// Removes whichever type the current answer stands for, then always shows
					// "unknown", even if it already did.
					switch (prec_table.getItem(selection).getText(1).charAt(0)) {
					case 'y':
						handler.removeType(entrylist.get(selection).getKey(), true);
						break;
					case 'n':
						handler.removeType(entrylist.get(selection).getKey(), false);
						break;
					}
						prec_table.getItem(selection).setText(1, "unknown");
				}
			}
		});
		newshell.pack();
		newshell.open();

		// Blocks until Done disposes the dialog, after which the caller saves and refills.
		while (!newshell.isDisposed()) {
			if (!newshell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
	}
}
