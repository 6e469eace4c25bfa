/*
 * A modal dialog for viewing, choosing, saving or clearing the background image path kept in the
 * preferences under the background key. The constructor builds the widgets, copies the stored path
 * into the text field, previews it as an icon unless it equals the not-set marker, and then shows
 * the dialog. Browse copies a chosen file's path into the field only if its type is in the
 * semicolon-separated allowed list. Save writes the field and Delete writes the not-set marker,
 * each then refreshing the status window and disposing; Cancel disposes without writing.
 */
package Bamboo;

import Common.CLog;
import Common.CPrefs;
import Common.CSource;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class EditBackgroundDialog extends JDialog {
    /**
     * Being static, one chooser is reused by every dialog in the process, so the folder last
     * browsed carries over to the next opening.
     */
    private static final JFileChooser fc = new JFileChooser();
    
    private JLabel backgroundIcon;
    private JButton browseButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JLabel errorLabel;
    private JLabel titleLabel;
    private JButton saveButton;
    /**
     * Holds the path that Save stores; it can also be typed into directly.
     */
    private JTextField backgroundField;
    
    public EditBackgroundDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Passing null centres the dialog on the screen; it relies on initComponents having
        // already called pack, so the final size is known.
        this.setLocationRelativeTo(null);
        String backgroundPath = CPrefs.getStringPref(Config.PREF_BACKGROUND);
        backgroundField.setText(backgroundPath);
        
        //loads the background image into the icon box, unless not set is displayed
        if(backgroundPath.equalsIgnoreCase(Config.PREF_NOTSET) == false){
            // The path text set just below shows beneath the image because of the text positions
            // set in initComponents.
            backgroundIcon.setIcon(new ImageIcon(CPrefs.getStringPref(Config.PREF_BACKGROUND)));
            backgroundIcon.setText(backgroundPath);
        }
        // This must come last: on a modal dialog this call blocks until the dialog is disposed, so
        // the field and preview have to be filled first.
        setVisible(true);
    }

    /**
     * With DISPOSE_ON_CLOSE set, closing from the title bar ends the same way as Cancel, with
     * nothing written.
     */
    private void close(){
        dispose();
    }

    /**
     * Stores the field text as it stands. The type check in browseFile applies only to files
     * chosen through Browse, not to typed paths.
     */
    private void saveField(){
        CPrefs.setStringPref(Config.PREF_BACKGROUND, backgroundField.getText());
        StatusWindow.refreshStatus();
        close();
    }
    private void deleteField(){
        // The marker is written rather than the key being removed, because the constructor
        // compares against this marker to skip the preview on the next opening.
        CPrefs.setStringPref(Config.PREF_BACKGROUND, Config.PREF_NOTSET);
        StatusWindow.refreshStatus();
        close();
    }
    /**
     * The file's type is first read through getFileType, falling back to its extension when that
     * gives null; either way it is accepted only if it exactly matches an entry of the allowed
     * list, so "image/png" passes and "image/gif" is refused.
     */
    private void browseFile(){
        // Restricting selection to files keeps a directory from being approved.
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        //Handle open button action.
        int returnVal = fc.showOpenDialog(this);

        // Any other result, such as the user cancelling, leaves the field and preview unchanged
        // and only logs.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            String filetype = CSource.getFileType(file.getAbsolutePath());
            // Null means no type could be determined from the file, so the extension is tried
            // instead.
            if(filetype==null){
                //unable to determine filetype. Just check extension
                filetype=CSource.getFileTypeFromExtension(file.getAbsolutePath());
                // Splitting on ";" gives the exact strings "image/png" and "image/jpeg", and
                // contains compares them case-sensitively.
                if(filetype==null || !Arrays.asList(Config.ALLOWED_BANNER_TYPE.split(";")).contains(filetype)){
                    //check failed, give up
                    backgroundIcon.setIcon(null);
                    backgroundIcon.setText("Invalid FileType!");                
                }else{
                    backgroundIcon.setIcon(new ImageIcon(file.getAbsolutePath()));
                    backgroundIcon.setText("");
                    // The field changes only for an accepted file, which is what Save later
                    // writes.
                    backgroundField.setText(file.getAbsolutePath());
                    CLog.log("File Selected: " + file.getAbsolutePath());
                }
            }else{
                if(Arrays.asList(Config.ALLOWED_BANNER_TYPE.split(";")).contains(filetype)){
                    backgroundIcon.setIcon(new ImageIcon(file.getAbsolutePath()));
                    backgroundIcon.setText("");
                    backgroundField.setText(file.getAbsolutePath());
                    CLog.log("File Selected: " + file.getAbsolutePath());
                }else{
                    backgroundIcon.setIcon(null);
                    backgroundIcon.setText("Invalid FileType!");
                }
            }
        } else {
            CLog.log("operation cancelled");
        }
    }
    
    /**
     * Creates every widget, wires each button to its handler and lays them out with GroupLayout;
     * the constructor calls it before reading any preference, since the field and icon label must
     * exist first.
     */
    private void initComponents() {

        titleLabel = new JLabel();
        backgroundField = new JTextField();
        browseButton = new JButton();
        cancelButton = new JButton();
        saveButton = new JButton();
        errorLabel = new JLabel();
        deleteButton = new JButton();
        backgroundIcon = new JLabel();

        // Disposing rather than hiding means a closed dialog is not reused; each opening
        // constructs a new one.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Background Image");

        backgroundField.setToolTipText("");

        browseButton.setText("Browse");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // Dark red text, centred in its own 22-pixel row of the layout.
        errorLabel.setForeground(new Color(153, 0, 0));
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        backgroundIcon.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
        backgroundIcon.setHorizontalAlignment(SwingConstants.CENTER);
        // This placeholder stays when the stored path is the not-set marker, since the constructor
        // replaces the text only otherwise.
        backgroundIcon.setText("(Not Set)");
        // Text centred horizontally and placed below the image lets the path read as a caption
        // under the preview.
        backgroundIcon.setHorizontalTextPosition(SwingConstants.CENTER);
        backgroundIcon.setVerticalTextPosition(SwingConstants.BOTTOM);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the path field is 451 pixels next to a 119-pixel Browse button, the
        // preview is 580 wide, and the three buttons sit after a 93-pixel gap with stretchable
        // gaps between them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(errorLabel, GroupLayout.PREFERRED_SIZE, 471, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(93, 93, 93)
                                .addComponent(cancelButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(deleteButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(saveButton)))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(backgroundField, GroupLayout.PREFERRED_SIZE, 451, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(backgroundIcon, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // Vertically the order is title at 39 pixels, preview at 215, error row at 22, a
        // stretchable gap, the field and Browse on one baseline, then the three buttons on
        // another.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(backgroundIcon, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(errorLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(backgroundField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(deleteButton))
                .addContainerGap())
        );

        // Sizing to preferred sizes here gives the window the dimensions the layout asks for, as
        // it is not resizable.
        pack();
    }
    private void browseButtonActionPerformed(ActionEvent evt) {
        browseFile();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        close();
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        saveField();
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        deleteField();
    }

    /**
     * Standalone launcher that shows the dialog on its own, outside the rest of the application.
     */
    public static void main(String args[]) {
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // The loop stops at the first look and feel named Nimbus; if none is installed the
            // default stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each of these four failures is only logged, and the dialog is still shown with
            // whatever look and feel is in effect.
            Logger.getLogger(EditBackgroundDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(EditBackgroundDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(EditBackgroundDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(EditBackgroundDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The new JFrame is never shown; it only serves as the owner that the constructor
                // requires.
                EditBackgroundDialog dialog = new EditBackgroundDialog(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // The modal constructor has already returned when this is added; the exit
                        // below is what ends the process once the dialog is closed.
                        System.exit(0);
                    }
                });
                // The modal constructor returns only once the dialog has closed, so the process ends.
                System.exit(0);
            }
        });
    }

}
