/*
 * Drives the obveVia ID request through three forms, all handled by one commandAction. register
 * shows the has-ID question: yes goes to the midlet's registration form, and any other command
 * goes to the country and email form. That form's input is checked and then echoed on a
 * confirmation form. Confirming shows an indefinite gauge and starts SendingThread, which sends
 * the email and country code and reports the result before returning to the main form. Declining
 * the confirmation reopens the same request form, so the chosen country and typed email stay in
 * place.
 */
package com.obvevia.player;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Runs the obveVia ID flow: ask whether an ID already exists, else collect a country and an
 * email, confirm them, then send the request on a background thread.
 */
public class WebRegistrator implements CommandListener
{

	ObveVia	mApp;
	Form	mHasIDForm, mNewReqForm, mMailConfirm;
	/**
	 * Entries are appended in the order of Countries.mCodes, so a selected index maps straight
	 * back to the row whose code is sent.
	 */
	ChoiceGroup	cgCoutnries;
	TextField	mMail;

	/**
	 * The same Command objects are shared by all forms; commandAction tells the forms apart by the
	 * Displayable, not by the command.
	 */
	Command yesCommand = new Command("yes", Command.OK, 1);
	Command noCommand = new Command("no", Command.CANCEL, 1);
	Command submitCommand = new Command("submit", Command.OK, 1);
	Command cancelCommand = new Command("cancel", Command.CANCEL, 1);
	
	public WebRegistrator( ObveVia app)
	{
		mApp = app;
	}
	/**called to show 
	 *   "do you have already obveVia ID? NO will request new one" form
	 */
	public void register()
	{
		showHasID();
	}
	
	public void commandAction(Command cmd, Displayable d)
	{
		// Identity checks against the stored forms: each show method builds a new form and
		// overwrites its field, so only the latest instance of each is recognized.
		if( d == mHasIDForm)
		{
			// Any command other than yes, including no, leads to requesting a new ID.
			if( cmd == yesCommand)
			{
				mApp.showForm(mApp.getRegistrationForm(Strings.getString("Please enter your obveVia ID")));
			}
			else
				showNewRequest();
		}
		else if( d == mNewReqForm)
		{
			// Every command other than cancel is handled as submit.
			if(cmd == cancelCommand)
			{
				mApp.showForm(mApp.getMainForm());
				return;
			}
			
			if( cgCoutnries.getSelectedIndex() == -1)
			{
				mApp.showErrInfo("please select coutnry");
				return;
			}
			
			// A failed check shows an error and leaves the form as it is for another try.
			if(!isValid_eMail(mMail.getString()))
			{
				mApp.showErrInfo("please enter valid email address");
				return;
			}
			
			showMailConfirm(mMail.getString());
		}
		else if( d == mMailConfirm)
		{
			if( cmd == yesCommand)
			{
				sendNewRequest();
			}
			else
			{
				// Reuses the existing form instead of building a new one, so the user's entries
				// survive.
				mApp.showForm(mNewReqForm);
			}
		}
	}

	void showHasID()
	{
		mHasIDForm	= new Form("obveVia register");
		
		mHasIDForm.append(Strings.getString("Do you have already obveVia ID?((If your ID is invalid or expired, answer NO))"));
		
		mHasIDForm.addCommand(yesCommand);
		mHasIDForm.addCommand(noCommand);
		mHasIDForm.setCommandListener(this);
		mApp.showForm(mHasIDForm);
	}

	void showNewRequest()
	{
		mNewReqForm = new Form(Strings.getString("requesting ID"));
		cgCoutnries = new ChoiceGroup("please select your country:", ChoiceGroup.POPUP);
		cgCoutnries.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		for(int i = 0; i< Countries.mCodes.length; i++)
		{
			cgCoutnries.append(Countries.mCodes[i][1], null);
		}
		mMail = new TextField("email address","", 256, TextField.EMAILADDR );
		mNewReqForm.append(cgCoutnries);
		mNewReqForm.append(mMail);
		mNewReqForm.addCommand(submitCommand);
		mNewReqForm.addCommand(cancelCommand);
		mNewReqForm.setCommandListener(this);
		mApp.showForm(mNewReqForm);
	}

	/**
	 * Reads the owner's choice group and text field from a background thread, so commandAction
	 * returns while the request runs.
	 */
	static class SendingThread extends Thread
	{
		private final WebRegistrator	owner;

		SendingThread( WebRegistrator of)
		{
			owner = of;
		}

		public void run()
		{
        try
        {
          // Column 1 of mCodes is what the user saw, and column 0 is what is sent; the index is
          // read from the choice group at send time.
          String res = new RBServerClient2().RequestCode(
             owner.mMail.getString(),Countries.mCodes[owner.cgCoutnries.getSelectedIndex()][0]);
          // Only a reply starting with "succ" counts as success; any other reply gets the
          // expired-or-invalid message.
          if(res.startsWith("succ"))
            owner.mApp.showInfo(Strings.getString("Check your e-mail for your obveVia ID now, it will expire after one day."),owner.mApp.getMainForm());
          else
            owner.mApp.showErrInfo(Strings.getString("Your obveVia ID is expired or invalid. Go to REGISTER again and request a new ID"),owner.mApp.getMainForm());
        }
        catch(Exception Ex)
        {
          // Any exception thrown by the request or by the reply check ends up here and shows the
          // connection error.
          owner.mApp.showErrInfo("Can not connect the obveVia server, please try again",owner.mApp.getMainForm());
        }
      }
   }
	
	/**
	 * sends new request to obvevia server 
	 */
	void sendNewRequest()
	{
		Form f = new Form(Strings.getString("sending reques"));
		// The gauge shows activity only, with no progress value, and stays on screen until the
		// thread shows a result.
		Gauge g = new Gauge("contacting obvevia server", false,Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING);
		f.append(g);
		mApp.showForm(f);
		new SendingThread(this).start();
	}
	
	public static boolean isValid_eMail(String mail)
	{
	    if ( mail == null ) {return false;}

	    final int at_index  = mail.indexOf('@');

	    // first test of syntax
	    final int dot_index = mail.lastIndexOf('.');
	    // An index of -1 means there is no @ or no dot at all; index 0 rejects an empty part
	    // before the @ and a leading dot.
	    if ( at_index == -1
	            || dot_index == -1
	            || at_index == 0
	            || dot_index == 0 )
	    {
	        return false;
	    }

	    // no more than one @
	    if ( at_index != mail.lastIndexOf('@') )
	        {return false;}

	    // @ before last dot
	    if ( mail.lastIndexOf('@') > mail.lastIndexOf('.') )
	        {return false;}

	    // must be at least 2 characters after last dot.
	    if ( dot_index + 3 > mail.length() )
	        {return false;}

	    // no line breaks or tabs in the address.
	    if ( mail.indexOf('\r') != -1 )
	        {return false;}
	    if ( mail.indexOf('\n') != -1 )
	        {return false;}
	    if ( mail.indexOf('\t') != -1 )
	        {return false;}

	    // no control characters.
	    final int size = mail.length();
	    for ( int i=0; i < size; i++ )
	    {
	        // The test is strictly below U+001F, so codes 00 to 1E are rejected, tab, CR and LF
	        // among them, while U+001F itself passes.
	        if ( mail.charAt(i) < '\u001f' )
	            {return false;}
	    }

	    return true;
	}
	
	/**
	 * Echoes the address between two translated strings; yes sends the request and no returns to
	 * the request form.
	 */
	void showMailConfirm(String mail)
	{
		mMailConfirm = new Form(Strings.getString("Confirm email"));
		mMailConfirm.append(Strings.getString("You enter\n"));
		mMailConfirm.append(mail);
		mMailConfirm.append(Strings.getString("\nis it correct?"));
		
		mMailConfirm.addCommand(yesCommand);
		mMailConfirm.addCommand(noCommand);
		mMailConfirm.setCommandListener(this);
		mApp.showForm(mMailConfirm);
	}

}
