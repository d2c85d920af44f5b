package com.obvevia.player;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

// handle register foms
public class WebRegistrator implements CommandListener {
    ObveVia mApp;
    Form mHasIDForm;
    Form mNewReqForm;

    ChoiceGroup cgCoutnries;
    TextField mMail;

    Command yesCommand = new Command("yes", Command.OK, 1);
    Command noCommand = new Command("no", Command.CANCEL, 1);
    Command submitCommand = new Command("submit", Command.OK, 1);
    Command cancelCommand = new Command("cancel", Command.CANCEL, 1);

    public WebRegistrator(ObveVia app) {
        mApp = app;
    }

    public void register() {
        showHasID();
    }

    /**
     * Both forms send their commands here, so the source form decides which flow a command belongs
     * to; any command other than yes on the first form, and other than cancel on the second,
     * counts as no or submit.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == mHasIDForm) {
            if (command == yesCommand) {
                mApp.showForm(mApp.getRegistrationForm(Strings.getString("Please enter your obveVia ID")));
            } else {
                showNewRequest();
            }
        } else if (displayable == mNewReqForm) {
            if (command == cancelCommand) {
                mApp.showForm(mApp.getMainForm());
            } else {
                // Checked before sending because SendingThread indexes Countries.mCodes with this
                // selection.
                if (cgCoutnries.getSelectedIndex() == -1) {
                    mApp.showErrInfo("please select coutnry");
                    return;
                }

                String mail = mMail.getString();
                // Only a minimal check for a non-empty text containing '@'.
                if (mail == null || mail.length() == 0 || mail.indexOf("@") == -1) {
                    mApp.showErrInfo("please enter valid email address");
                    return;
                }

                sendNewRequest();
            }
        }
    }

    void showHasID() {
        mHasIDForm = new Form("obveVia register");
        mHasIDForm.append("Do you have already obveVia ID?(" + "(If your ID is invalid or expired, answer NO)" + ")");
        mHasIDForm.addCommand(yesCommand);
        mHasIDForm.addCommand(noCommand);
        mHasIDForm.setCommandListener(this);
        mApp.showForm(mHasIDForm);
    }

    void showNewRequest() {
        mNewReqForm = new Form("requesting ID");
        cgCoutnries = new ChoiceGroup("please select your country:", ChoiceGroup.POPUP);
        cgCoutnries.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        for (int i = 0; i < Countries.mCodes.length; i++) {
            // Column 1 of each mCodes row is the text shown, and column 0 is the code sent in the
            // request, so list positions must match the rows of mCodes.
            cgCoutnries.append(Countries.mCodes[i][1], null);
        }

        mMail = new TextField("email address", "", 256, TextField.EMAILADDR);

        mNewReqForm.append(cgCoutnries);
        mNewReqForm.append(mMail);
        mNewReqForm.addCommand(submitCommand);
        mNewReqForm.addCommand(cancelCommand);
        mNewReqForm.setCommandListener(this);
        mApp.showForm(mNewReqForm);
    }

    /**
     * Network work runs off the UI event thread, and every result path, including failure, shows a
     * message before returning to the main form.
     */
    static class SendingThread extends Thread {
        private final WebRegistrator registrator;

        SendingThread(WebRegistrator registrator) {
            this.registrator = registrator;
        }

        public void run() {
            try {
                RBServerClient2 client = new RBServerClient2();
                String res = client.RequestCode(registrator.mMail.getString(),
                        Countries.mCodes[registrator.cgCoutnries.getSelectedIndex()][0]);

                // Any reply not starting with "succ" is shown as an invalid or expired ID.
                if (res.startsWith("succ"))
                    registrator.mApp.showInfo("The obveVia ID is sent to your e-mail. Please read it.", registrator.mApp.getMainForm());
                else
                    registrator.mApp.showErrInfo("Your obveVia ID is expired or invalid. Go to REGISTER again and request a new ID", registrator.mApp.getMainForm());
            } catch (Exception Ex) {
                registrator.mApp.showErrInfo("Can not connect the obveVia server, please try again", registrator.mApp.getMainForm());
            }
        }
    }

    void sendNewRequest() {
        Form f = new Form("sending reques");
        // An indefinite running gauge, since the request gives no progress.
        Gauge g = new Gauge("contacting obvevia server", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        f.append(g);
        mApp.showForm(f);

        SendingThread m_SendingThread = new SendingThread(this);
        m_SendingThread.start();
    }
}
