import com.aquaminds.notetaker.NTAppletHost;
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTNotebook;
import com.aquaminds.notetaker.NTPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Properties;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stand-in for the notebook host, not the host itself: the start. It loads Calc into an entry of a
 * page, shows the entry's children as text fields (Enter sets a child's text) and has menus for
 * the notebook's Save, Revert, Copy and Select All and for the page's children and background.
 * Given a code base URL and an "appletData" parameter as arguments, it loads Calc outside any
 * entry instead.
 */
public class CalcHost implements ActionListener {
	NTNotebook notebook = new NTNotebook();
	NTPage page = new NTPage(notebook);
	NTEntry entry = new NTEntry(page, "");
	JFrame frame = new JFrame("Calc");
	JPanel childPanel = new JPanel(new GridLayout(0, 1));

	public static void main(String[] args) throws Exception {
		CalcHost host = new CalcHost();
		Calc calc = new Calc();
		host.frame.getContentPane().add(calc, BorderLayout.NORTH);

		if (args.length == 2) {
			Properties parameters = new Properties();
			parameters.setProperty("appletData", args[1]);
			new NTAppletHost(null, new URL(args[0]), parameters).load(calc);
		}
		else {
			host.showEntry();
			new NTAppletHost(host.entry, null, new Properties()).load(calc);
		}

		host.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		host.frame.pack();
		host.frame.setVisible(true);
	}

	void showEntry() {
		addChild("2 apples");
		addChild("3");
		addChild("4 pears");
		frame.getContentPane().add(childPanel, BorderLayout.CENTER);

		// Notebook items carry the notebook event type as their action command.
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Notebook");
		addItem(menu, "Save", "1");
		addItem(menu, "Revert", "2");
		addItem(menu, "Copy", "11");
		addItem(menu, "Select All", "13");
		menuBar.add(menu);

		menu = new JMenu("Page");
		addItem(menu, "Add Child Entry", "add");
		addItem(menu, "Remove Child Entry", "remove");
		addItem(menu, "Background...", "background");
		menuBar.add(menu);
		frame.setJMenuBar(menuBar);

		page.addPropertyChangeListener("edited", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				frame.setTitle("Calc (page edited)");
			}
		});
	}

	void addItem(JMenu menu, String title, String command) {
		JMenuItem item = new JMenuItem(title);
		item.setActionCommand(command);
		item.addActionListener(this);
		menu.add(item);
	}

	void addChild(String text) {
		final NTEntry child = entry.addChildEntry(text);
		final JTextField field = new JTextField(text, 20);

		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				child.setText(field.getText());
			}
		});
		childPanel.add(field);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		NTEntry[] children = entry.getChildEntries();

		if (command.equals("add")) {
			addChild("");
		}
		else if (command.equals("remove")) {
			if (children.length > 0) {
				entry.removeChildEntry(children[children.length - 1]);
				childPanel.remove(children.length - 1);
			}
		}
		else if (command.equals("background")) {
			Color c = JColorChooser.showDialog(frame, "Page Background", page.getBackground());
			if (c != null) {
				page.setBackground(c);
			}
		}
		else {
			notebook.fireNotebookEvent(Integer.parseInt(command));
		}
		frame.pack();
	}
}
