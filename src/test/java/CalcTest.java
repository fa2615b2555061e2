import com.aquaminds.notetaker.NTAppletHost;
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTNotebook;
import com.aquaminds.notetaker.NTPage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Each test loads Calc as the host does, into an entry whose children read "2 apples", "3",
 * "no number here" and "4".
 */
public class CalcTest {
	/**
	 * Gives restoresOutsideEntryFromCodeBase a real directory for its code base URL. It is deleted
	 * after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	NTNotebook notebook = new NTNotebook();
	NTPage page = new NTPage(notebook);
	NTEntry entry = new NTEntry(page, "");
	/**
	 * This host has an entry and no code base, so Calc is hosted in an entry.
	 */
	NTAppletHost host = new NTAppletHost(entry, null, new Properties());
	NTEntry[] children;
	Calc calc;

	@Before
	public void load() {
		entry.addChildEntry("2 apples");
		entry.addChildEntry("3");
		entry.addChildEntry("no number here");
		entry.addChildEntry("4");
		children = entry.getChildEntries();
		// Expected sums come from each child's first number, so 2 + 3 + 4 = 9.0. "no number here"
		// adds nothing.
		calc = load(host);
	}

	Calc load(NTAppletHost appletHost) {
		Calc applet = new Calc();
		// Runs setStub, init and start in that order, so Calc can reach its entry and saved stream
		// during init.
		appletHost.load(applet);
		return applet;
	}

	/**
	 * Finds an operator button by its label. It returns null for an unknown label, so a mistyped
	 * title fails with a NullPointerException.
	 */
	AbstractButton button(Calc applet, String title) {
		for (Enumeration e = applet.buttonGroup.getElements(); e.hasMoreElements(); ) {
			AbstractButton button = (AbstractButton)e.nextElement();
			if (button.getText().equals(title)) {
				return button;
			}
		}
		return null;
	}

	String result() {
		return calc.resultField.getText();
	}

	/**
	 * Builds the stream Calc restores from: an int 0, then the operator index. Index 3 restores
	 * Min and 4 restores Max, as the tests below show.
	 */
	byte[] saved(int operator) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(operator);
		return bytes.toByteArray();
	}

	@Test
	public void loadingSumsFirstNumbers() {
		assertTrue(button(calc, "+").isSelected());
		assertEquals("9.0", result());
	}

	@Test
	public void operatorsCalculate() {
		String[] titles = { "x", "Avg", "Min", "Max" };
		// Worked from 2, 3 and 4: product 24, average 9 / 3 = 3, minimum 2, maximum 4.
		String[] results = { "24.0", "3.0", "2.0", "4.0" };

		for (int i = 0; i < titles.length; i++) {
			button(calc, titles[i]).doClick();
			assertEquals(titles[i], results[i], result());
		}
		for (int i = 0; i < children.length; i++) {
			children[i].setText("none");
		}
		// With no number in any child, the result field is emptied rather than showing 0.
		assertEquals("", result());
	}

	@Test
	public void followsChildren() {
		children[1].setText("about 5 or 6");
		// Only the first number of "about 5 or 6" counts: 2 + 5 + 4 = 11.
		assertEquals("11.0", result());
		entry.addChildEntry("10");
		assertEquals("21.0", result());
		entry.removeChildEntry(children[0]);
		// Removing "2 apples" leaves 5 + 4 + 10 = 19.
		assertEquals("19.0", result());
		children[0].setText("100");
		// A removed child is no longer followed, so its new text changes nothing.
		assertEquals("19.0", result());
	}

	@Test
	public void pickingOperatorMarksPageEdited() {
		assertFalse(page.isEdited());
		// Events 1 (save) and 2 (revert) alone must not mark the page edited.
		notebook.fireNotebookEvent(1);
		notebook.fireNotebookEvent(2);
		assertFalse(page.isEdited());
		button(calc, "Max").doClick();
		assertTrue(page.isEdited());
	}

	@Test
	public void saveRevertAndReload() throws Exception {
		button(calc, "Min").doClick();
		notebook.fireNotebookEvent(1);
		button(calc, "Max").doClick();
		// Revert restores the Min saved by event 1 and discards the later Max.
		notebook.fireNotebookEvent(2);
		assertTrue(button(calc, "Min").isSelected());
		assertEquals("2.0", result());

		Calc reloaded = load(host);
		assertTrue(button(reloaded, "Min").isSelected());
		assertEquals("2.0", reloaded.resultField.getText());

		// An unknown stored operator leaves the selection as it is.
		host.setStream("appletData", new ByteArrayInputStream(saved(9)));
		notebook.fireNotebookEvent(2);
		assertTrue(button(calc, "Min").isSelected());

		// Restoring closes the stream that it reads.
		final boolean[] closed = { false };
		final byte[] bytes = saved(4);
		load(new NTAppletHost(entry, null, new Properties()) {
			public InputStream getStream(String key) {
				return new ByteArrayInputStream(bytes) {
					public void close() {
						closed[0] = true;
					}
				};
			}
		});
		assertTrue(closed[0]);
	}

	@Test
	public void selectAllAndCopy() throws Exception {
		notebook.fireNotebookEvent(13);
		// Event 13 selects the whole result text, and event 11 copies it to the system clipboard.
		// This needs a non-headless toolkit.
		assertEquals("9.0", calc.resultField.getSelectedText());
		notebook.fireNotebookEvent(11);
		assertEquals("9.0", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	public void toolbarTakesPageBackground() {
		assertEquals(Color.white, calc.toolbar.getBackground());
		page.setBackground(Color.yellow);
		assertEquals(Color.yellow, calc.toolbar.getBackground());
	}

	@Test
	public void helpButtonShowsHelp() throws Exception {
		Component[] items = calc.toolbar.getComponents();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof JButton) {
				final JButton help = (JButton)items[i];
				// The click goes through invokeLater because a modal help dialog would block this
				// thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						help.doClick();
					}
				});
			}
		}

		// Polls for up to 100 × 50 ms, about five seconds, for the dialog to show.
		for (int tries = 0; tries < 100; tries++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing()) {
					JOptionPane pane = (JOptionPane)((JDialog)windows[i]).getContentPane().getComponent(0);
					// The dialog is disposed before the assert so a failure does not leave it
					// open.
					windows[i].dispose();
					assertTrue(((String)pane.getMessage()).startsWith("This applet performs"));
					return;
				}
			}
			Thread.sleep(50);
		}
		fail("no help dialog");
	}

	@Test
	public void restoresOutsideEntryFromCodeBase() throws Exception {
		Properties parameters = new Properties();
		parameters.setProperty("appletData", "saved-");
		// With no entry, Calc reads "saved-" + "appletData" from the code base directory.
		NTAppletHost outside = new NTAppletHost(null, folder.getRoot().toURI().toURL(), parameters);

		// With nothing saved yet, loading still goes on with "+".
		assertTrue(button(load(outside), "+").isSelected());

		// Without the file, it restores from the applet context instead.
		outside.setStream("appletData", new ByteArrayInputStream(saved(3)));
		assertTrue(button(load(outside), "Min").isSelected());

		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "saved-appletData"));
		out.write(saved(4));
		out.close();
		// The file is read in preference to the stream still held by the context.
		assertTrue(button(load(outside), "Max").isSelected());
	}
}
