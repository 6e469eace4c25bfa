/*
 * Builds the main window once the terms are accepted. Its constructor starts the web server held
 * in Bamboo.ws and a RegistrationWorker, then lays out four status labels above the recent-log
 * list. Other threads change the window only through refreshStatus and refreshLog, which queue
 * their work on the Swing event thread. Closing the window stops the server and ends the process.
 */
package Bamboo;

import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The status window: starts the web server and the upload worker, shows their state and the
 * recent log, and stops the server when closed.
 */
public class StatusWindow extends JFrame {

    private final JLabel serverLabel = new JLabel();
    private final JLabel addressLabel = new JLabel();
    private final JLabel networkLabel = new JLabel();
    private final JLabel backgroundLabel = new JLabel();
    private final JList<Object> logList = new JList<Object>(CLog.recentLog);

    public StatusWindow() {
        super("Bamboo " + Config.VERSION);
        // Bamboo.start assigns ws before it builds this window, so ws is already set here.
        // serverRunning is set before the first update so that the label reads running.
        Bamboo.ws.start();
        Bamboo.serverRunning = true;
        new RegistrationWorker().execute();

        JButton backgroundButton = new JButton("Background...");
        backgroundButton.addActionListener(e -> new EditBackgroundDialog(this, true));

        JPanel labels = new JPanel(new GridLayout(0, 1));
        labels.add(serverLabel);
        labels.add(addressLabel);
        labels.add(networkLabel);
        labels.add(backgroundLabel);
        JPanel top = new JPanel(new BorderLayout());
        top.add(labels, BorderLayout.CENTER);
        top.add(backgroundButton, BorderLayout.EAST);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(logList), BorderLayout.CENTER);

        // The default close would only hide the frame. Doing nothing here and handling the event
        // in the listener instead makes closing stop the server and exit.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Bamboo.ws.stop();
                Bamboo.serverRunning = false;
                System.exit(0);
            }
        });
        // This is called directly because Bamboo.sw stays null until this constructor returns, so
        // refreshStatus would do nothing yet.
        update();
        setSize(640, 420);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Reads the shared flags and preferences at call time. It must run on the Swing thread, as
     * refreshStatus arranges.
     */
    private void update() {
        serverLabel.setText("Server: " + (Bamboo.serverRunning ? "running" : "stopped"));
        addressLabel.setText("Address: http://" + CNetwork.getIPAddress() + ":" + CPrefs.getStringPref(Config.PREF_PORT) + "/");
        networkLabel.setText("Network: " + (Bamboo.networkOnline ? "online" : "offline"));
        backgroundLabel.setText("Background: " + CPrefs.getStringPref(Config.PREF_BACKGROUND));
    }

    /**
     * Updates the labels of the open status window; does nothing when there is none.
     */
    public static void refreshStatus() {
        // This is null before the window exists, including while its constructor is still running.
        if (Bamboo.sw != null) {
            SwingUtilities.invokeLater(Bamboo.sw::update);
        }
    }

    /**
     * Keeps the newest log line in view.
     */
    public void refreshLog() {
        // Queued on the Swing thread so that it runs after list updates already waiting there,
        // then scrolls to the last row of the log.
        SwingUtilities.invokeLater(() -> logList.ensureIndexIsVisible(CLog.recentLog.size() - 1));
    }
}
