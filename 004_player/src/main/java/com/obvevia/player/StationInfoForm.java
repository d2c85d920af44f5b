/*
 * Shows the name, genre, URL and quality of one StationInfo as read-only items, with the station's
 * name as the title. The only command it handles is back, which shows again the list passed in.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

/**
 * Shows the details of one favourite station; Back returns to the list it came from.
 */
public class StationInfoForm extends Form implements CommandListener
{
    Display mDisplay;
    List    mBack;
    Command backCommand;
    
    public StationInfoForm(Display display, List back, StationInfo info)
    {
        super(info.getName());
        mDisplay=display;
        mBack=back;
        append(new StringItem(Strings.getString("name"), info.getName()));
        append(new StringItem(Strings.getString("genre"), info.getGenre()));
        append(new StringItem(Strings.getString("url"), info.getURL()));
        // The quality is a number and is turned into text for the StringItem.
        append(new StringItem(Strings.getString("quality"), String.valueOf(info.getQuality())));
        backCommand=new Command(Strings.getString("back"),Command.BACK,2);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command==backCommand)
            mDisplay.setCurrent(mBack);
    }
}
