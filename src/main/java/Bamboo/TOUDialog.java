/*
 * Shown by Bamboo.main when the stored acceptance does not match Config.VERSION. The dialog is not
 * modal, and the program moves on only through Accept, which hands control to Bamboo.start.
 */
package Bamboo;

import Common.CPrefs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Terms of use. Accept stores Config.VERSION under PREF_TERMSOFUSE and starts the program;
 * Decline or the close box ends it.
 */
public class TOUDialog extends JDialog {

    private static final String TERMS = "Terms of Use\n\n"
        + "This software is provided as is, without warranty of any kind. You are responsible for "
        + "the photos and the registration data that you collect with it, and for telling the "
        + "people you photograph how their data is kept and sent.\n\n"
        + "Choose Accept to agree to these terms and start the server, or Decline to quit.";

    public TOUDialog() {
        // The owner is null because no frame exists yet, and the title carries the version that is
        // being accepted.
        super((Frame) null, "Bamboo " + Config.VERSION + " - Terms of Use");
        JTextArea text = new JTextArea(TERMS, 10, 50);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);

        JButton decline = new JButton("Decline");
        // Quits without storing anything, so the next launch shows the terms again.
        decline.addActionListener(e -> System.exit(0));
        JButton accept = new JButton("Accept");
        accept.addActionListener(e -> {
            // The version is stored before the server starts, so a later launch of the same
            // version goes straight to Bamboo.start. The dialog is disposed first, so only the
            // status window remains.
            CPrefs.setStringPref(Config.PREF_TERMSOFUSE, Config.VERSION);
            dispose();
            Bamboo.start();
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(decline);
        buttons.add(accept);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        // The close box must quit rather than hide the dialog, since a hidden dialog would leave
        // the process running with no window to show.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // Sizes the dialog to the 10-row by 50-column text area and the button row.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
