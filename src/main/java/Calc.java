/*
 * Shows the sum, product, average, minimum or maximum of numbers taken from the child entries of
 * the notebook entry that hosts this applet, using the first number in each child's text, in a
 * read-only toolbar field. start() runs the setup once: it attaches listeners to the host entry
 * and page, restores the saved operator, registers text listeners on the current children and
 * computes once. The selected toggle button's action command carries the operator code;
 * calculate() reads it back through getOperator(), save() writes it as two ints and restore()
 * reads them back. The children set is shared by updateChildren() and calculate(), and calculate()
 * does nothing while it is still null.
 */
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTNotebookEventAdapter;
import com.aquaminds.notetaker.NTPage;
import com.aquaminds.notetaker.NoteTakerException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Calc extends JApplet {
	JTextField resultField;
	ButtonGroup buttonGroup;
	JToolBar toolbar;
	NTEntry hostEntry;
	NTPage hostPage;
	/**
	 * Child entries that currently carry textChangeListener; stays null until updateChildren()
	 * first runs with a host entry, and calculate() treats null as nothing to compute.
	 */
	HashSet children;
	/**
	 * Guards start() so its setup runs once, and keeps setEdited() from marking the page until
	 * restore() has finished.
	 */
	boolean restored;

	private static Color toolbarBackground = new Color(0xd0, 0xd0, 0xd8);
	private static Dimension preferredSize = new Dimension(300, 30);

	/**
	 * These codes are the buttons' action commands and the int written by save(), so changing a
	 * value would make restore() select a different button for data saved earlier.
	 */
	private static final int ADD = 0;
	private static final int MUL = 1;
	private static final int AVG = 2;
	private static final int MIN = 3;
	private static final int MAX = 4;

	public void initGUI() {
		String lfClassName = UIManager.getSystemLookAndFeelClassName();

		try {
			UIManager.setLookAndFeel(lfClassName);
		}
		catch (UnsupportedLookAndFeelException exc) {
			System.err.println("Warning: UnsupportedLookAndFeel: " + lfClassName);
		}
		catch (Exception exc) {
			System.err.println("Error loading " + lfClassName + ": " + exc);
		}

		setSize(preferredSize);
		
		JComponent contentPane = (JComponent)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.setPreferredSize(new Dimension(1000, 1000));
		contentPane.setSize(new Dimension(1000, 1000));

		toolbar = new JToolBar(); // default is JToolBar.HORIZONTAL
		toolbar.setBorderPainted(false);
		toolbar.setFloatable(false);
		toolbar.setBackground(toolbarBackground);

		Font font = new Font("Lucida Grande", Font.BOLD, 11);
		buttonGroup = new ButtonGroup();

		// One listener is shared by all five toggles: it recomputes with the newly selected
		// operator, then marks the page edited so the choice is saved.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
				setEdited();
			}
		};

		Dimension dim = new Dimension(26, 22);

		JToggleButton addButton = new JToggleButton("+");
		addButton.setSelected(true);
		// The command is the decimal code, "0" here; getOperator() parses it and setOperator()
		// matches it by string.
		addButton.setActionCommand("" + ADD);
		buttonGroup.add(addButton);
		addButton.setFont(font);
		addButton.addActionListener(al);
		addButton.setToolTipText("Sum the first numbers found in each child entry");

		Insets m = new Insets(3, 3, 4, 3);
		addButton.setMargin(m);
		// The same dim object takes the "+" button's natural height and is reused for "x", so both
		// are 26 wide; the wider text buttons keep their natural size.
		dim.height = addButton.getPreferredSize().height;
		addButton.setPreferredSize(dim);
		addButton.setMinimumSize(dim);
		addButton.setBackground(null);
		toolbar.add(addButton);

		JToggleButton mulButton = new JToggleButton("x");
		buttonGroup.add(mulButton);
		mulButton.setActionCommand("" + MUL);
		mulButton.setFont(font);
		mulButton.addActionListener(al);
		mulButton.setToolTipText("Multiply the first numbers found in each child entry");

		mulButton.setMargin(m);
		mulButton.setPreferredSize(dim);
		mulButton.setMinimumSize(dim);
		mulButton.setBackground(null);
		toolbar.add(mulButton);

		JToggleButton avgButton = new JToggleButton("Avg");
		buttonGroup.add(avgButton);
		avgButton.setActionCommand("" + AVG);
		avgButton.setFont(font);
		avgButton.addActionListener(al);
		avgButton.setToolTipText("Average the first numbers found in each child entry");

		avgButton.setMargin(m);
		avgButton.setBackground(null);
		toolbar.add(avgButton);

		JToggleButton minButton = new JToggleButton("Min");
		buttonGroup.add(minButton);
		minButton.setActionCommand("" + MIN);
		minButton.setFont(font);
		minButton.addActionListener(al);
		minButton.setToolTipText("Find the minimum of the first numbers found in each child entry");

		minButton.setMargin(m);
		minButton.setBackground(null);
		toolbar.add(minButton);

		JToggleButton maxButton = new JToggleButton("Max");
		buttonGroup.add(maxButton);
		maxButton.setActionCommand("" + MAX);
		maxButton.setFont(font);
		maxButton.addActionListener(al);
		maxButton.setToolTipText("Find the maximum of the first numbers found in each child entry");

		maxButton.setMargin(m);
		maxButton.setBackground(null);
		toolbar.add(maxButton);

		toolbar.addSeparator(new Dimension(8, 8));
		
		JLabel resultLabel = new JLabel("Result: ");
		resultLabel.setFont(font);
		resultLabel.setAlignmentY(0.5f);
		toolbar.add(resultLabel);
		
		resultField = new JTextField();
		resultField.setFont(font);
		resultField.setEditable(false);
		resultField.setPreferredSize(new Dimension(200, 22));
		resultField.setMaximumSize(new Dimension(1000, 22));
		toolbar.add(resultField);

		toolbar.addSeparator(new Dimension(6, 8));
		
		JButton helpButton = new JButton(" ? ");
		helpButton.setFont(font);
		helpButton.setMargin(new Insets(0, 0, 0, 0));
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(Calc.this,
						"This applet performs the indicated calculation based on the first number found in each child entry",
						"Calc Applet", JOptionPane.PLAIN_MESSAGE);
			}
		});
		helpButton.setBackground(null);
		toolbar.add(helpButton);

		toolbar.addSeparator(new Dimension(2, 8));
		contentPane.add(toolbar, BorderLayout.NORTH);
	}

	public void connectToNoteTaker() {
		try {
			// If a NoteTakerException is thrown, it is printed and any listeners below that are
			// not yet registered are skipped.
			hostEntry = NTEntry.getHostEntry(this);
			hostPage = hostEntry.getPage();

			hostPage.getNotebook().addNotebookEventListener(new NTNotebookEventAdapter(this) {
				public void notebookEvent (NTEvent e) {
					// event types: 1 = save, 2 = revert, 11 = copy, 13 = select all
					switch (e.getType()) {
					case 1:
						save();
						break;
					case 2:
						revert();
						break;
					case 11:
						resultField.copy();
						break;
					case 13:
						resultField.selectAll();
						break;
					}
				}
			});

			// The listener set is resynced before recomputing because calculate() iterates
			// children.
			hostEntry.addPropertyChangeListener("children", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChildren();
					calculate();
				}
			});
			
			// The toolbar takes the page colour now and again on each later background change.
			Color c = hostPage.getBackground();
			toolbar.setBackground(c);
			hostPage.addPropertyChangeListener("background", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Color newColor = hostPage.getBackground();
					toolbar.setBackground(newColor);
				}
			});
		}
		catch (NoteTakerException e) {
			System.err.println(e);
		}
	}

	public void init() {
		initGUI();
	}

	public Dimension getPreferredSize() {
		return preferredSize;
	}
	
	/**
	 * A single instance is used so that removePropertyChangeListener in updateChildren() detaches
	 * the same object it attached.
	 */
	private PropertyChangeListener textChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			calculate();
		}
	};

	/**
	 * Diffs the current children against the previous set: each child still present is removed
	 * from the old set as it is seen, so whatever is left afterwards has gone and loses its
	 * listener. Example: old {A, B}, current [B, C] gives C a new listener, leaves B alone,
	 * detaches A, and children becomes {B, C}.
	 */
	private void updateChildren() {
		if (hostEntry != null) {
			NTEntry[] entries = hostEntry.getChildEntries();
			HashSet newChildren = new HashSet();
			
			for (int i = 0; i < entries.length; i++) {
				if (children == null || ! children.contains(entries[i])) {
					entries[i].addPropertyChangeListener("text", textChangeListener);
				}
		
				newChildren.add(entries[i]);
				
				if (children != null) {
					children.remove(entries[i]);
				}
			}
			
			if (children != null) {
				for (Iterator it = children.iterator(); it.hasNext(); ) {
					NTEntry removedChild = (NTEntry)it.next();
					removedChild.removePropertyChangeListener("text", textChangeListener);
				}
				children.clear();				
			}
			
			children = newChildren;
		}		
	}

	/**
	 * Order matters: connecting first sets hostEntry for getInputStream() and updateChildren();
	 * the calculate() triggered inside restore() returns early because children is still null, so
	 * the explicit calculate() after updateChildren() produces the first result.
	 */
	public void start() {
		if (!restored) {
			connectToNoteTaker();
			restore();
			restored = true;
			updateChildren();
			calculate();
		}
	}

	/**
	 * An unparsable command writes a message into the result field and returns -1, which matches
	 * no operator case, so calculate() then leaves the total at 0.
	 */
	private int getOperator () {
		String actionCommand = buttonGroup.getSelection().getActionCommand();
		int result = -1;

		try {
			result = Integer.parseInt(actionCommand);
		}
		catch (Exception e) {
			resultField.setText("Unknown operator id " + actionCommand);
		}

		return result;
	}

	/**
	 * Selecting through the ButtonGroup deselects the previous button; a code with no matching
	 * button changes nothing and does not recompute.
	 */
	private void setOperator (int operator) {
		String actionCommand = "" + operator;

		for (Enumeration e = buttonGroup.getElements(); e.hasMoreElements(); ) {
			JToggleButton button = (JToggleButton)e.nextElement();

			if (button.getActionCommand().equals(actionCommand)) {
				button.setSelected(true);
				calculate();
				break;
			}
		}
	}

	/**
	 * Shared default-locale number parser; parse(String) reads a leading number, so a token such
	 * as "12kg" yields 12.
	 */
	private static NumberFormat format = NumberFormat.getNumberInstance();

	/**
	 * Each child contributes at most one value: the first whitespace-separated token that parses.
	 * With ADD, texts "cost 3 apples" and "4.5 kg" give 3 + 4.5 = 7.5.
	 */
	private void calculate() {
		if (children == null) {
			return;
		}

		resultField.setText("");
		double nextValue = 0.0, result = 0.0;
		int childCount = 0;
		String text;

		int operator = getOperator();

		// Starting at the infinities lets the first found value always replace the start value.
		if (operator == MIN) result = Double.POSITIVE_INFINITY;
		else if (operator == MAX) result = Double.NEGATIVE_INFINITY;
		
		for (Iterator it = children.iterator(); it.hasNext(); ) {
			NTEntry entry = (NTEntry)it.next();
			text = entry.getText();
			// Repeated whitespace yields empty tokens; these fail to parse and are skipped like
			// any non-number.
			String[] tokens = (text != null) ? text.split("[ \t\n\r]", 0) : null;
			
			boolean foundNumber = false;

			if (tokens != null) {
				for (int t = 0; t < tokens.length; t++) {
					try {
						Number n = format.parse(tokens[t]);
						foundNumber = (n != null);
						
						if (foundNumber) {
							nextValue = n.doubleValue();	
							childCount++;
							break;
						}
					}
					catch (ParseException e) {
						// just ignore --- continue looking for a number in the string
					}
				}
			}

			if (foundNumber) {
				switch (operator) {
				case ADD:
				case AVG:
					result += nextValue;
					break;
				case MUL:
					// The product starts at 0, so the first value replaces it instead of
					// multiplying; values 2, 3, 4 give 2, then 6, then 24.
					result = (childCount == 1) ? nextValue : result * nextValue;
					break;
				case MIN:
					result = (nextValue < result) ? nextValue : result;
					break;
				case MAX:
					result = (nextValue > result) ? nextValue : result;
					break;
				}
			}
		}

		// Values 2, 4, 9 give 15 / 3 = 5.0; with no values this is 0/0 = NaN, which the line below
		// never shows.
		if (operator == AVG) {
			result /= childCount;
		}

		// Uses Double's own string form, e.g. "24.0", not the locale format.
		resultField.setText((childCount > 0) ? ("" + result) : "");
	}

	protected void setEdited() {
		if (restored && hostPage != null) {
			hostPage.setEdited();
		}
	}

	/**
	 * Writes two big-endian ints, version 0 then the operator code, and hands the bytes to the
	 * applet context under "appletData", the key restore() asks for.
	 */
	public void save() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(stream);

			// write out save file version 
			dout.writeInt(0);  

			// write out operator.
			dout.writeInt(getOperator());

			// pass the save data stream to the applet context.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
			getAppletContext().setStream("appletData", inputStream);
		}
		catch (IOException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Without a host entry, first tries a URL built from the code base, the "appletData" parameter
	 * and the key; otherwise, or if that gives nothing, falls back to the applet context stream
	 * that save() stores.
	 */
	protected InputStream getInputStream(String keyName)  throws IOException {
		InputStream inputStream = null;

		if (hostEntry == null) { 
			// Without a host entry, attempt to restore from
			// a URL relative to the code base.
			try {
				inputStream = new URL(getCodeBase(), getParameter("appletData") + keyName).openStream();
			} 
			catch (IOException e) {
				System.err.println(e);
			} 
		}

		// try to retrieve from the AppletContext instead.
		if (inputStream == null) { 
			inputStream = getAppletContext().getStream(keyName);
		}

		return inputStream;
	}

	public void restore() {
		// Held false while the saved state is applied, so setEdited() does not mark the page.
		restored = false;

		try {
			InputStream inputStream = getInputStream("appletData");		
			if (inputStream != null) {
				DataInputStream dataIn = new DataInputStream(inputStream);
				try {
					// Too few bytes raise an EOFException, which is printed below; with no stream
					// at all, the current selection stays.
					dataIn.readInt(); // save file version, expect 0
					setOperator(dataIn.readInt());
				}
				finally {
					dataIn.close();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		restored = true;
	}

	/**
	 * Reverting simply reapplies the last stream stored for "appletData".
	 */
	public void revert() {
		restore();
	}
}
