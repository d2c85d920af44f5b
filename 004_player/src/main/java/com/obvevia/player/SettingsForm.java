/*
 * Edits five whole-number player settings on a form. Each field starts from the value in the
 * Settings it is given. Save parses every field and writes it back through the Settings setters,
 * then shows the screen the form was opened from. Any other command returns to that screen without
 * writing anything. doSettings only puts the form on the display.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits the player settings (buffer size, read chunk, play chunk, the two timeouts), saves them
 * and goes back to the screen it was opened from.
 */
public class SettingsForm extends Form implements CommandListener
{
    Display   mDisplay;
    Displayable mBack;
    Settings  mSettings;
    TextField BufferSizeItem, ChunckSizeItem, MinPlayItem, TimeOut1Item, TimeOut2Item;
    Command   saveCommand, backCommand;
    
    public SettingsForm(Display display, Displayable back, Settings settings)
    {
        super(Strings.getString("settings"));
        mDisplay=display;
        mBack=back;
        mSettings=settings;
        // Each field holds at most 7 characters, so 9999999 is the largest value that can be
        // typed. It starts from the current value, turned into text by concatenation.
        BufferSizeItem=new TextField(Strings.getString("buffer size"), ""+settings.getBufferSize(), 7, TextField.DECIMAL);
        ChunckSizeItem=new TextField(Strings.getString("chunck size"), ""+settings.getReadChunck(), 7, TextField.DECIMAL);
        MinPlayItem=new TextField(Strings.getString("min play size"), ""+settings.getPlayChunck(), 7, TextField.DECIMAL);
        TimeOut1Item=new TextField(Strings.getString("timeout 1"), ""+settings.getTimeout1(), 7, TextField.DECIMAL);
        TimeOut2Item=new TextField(Strings.getString("timeout 2"), ""+settings.getTimeout2(), 7, TextField.DECIMAL);
        append(BufferSizeItem);
        append(ChunckSizeItem);
        append(MinPlayItem);
        append(TimeOut1Item);
        append(TimeOut2Item);
        saveCommand=new Command(Strings.getString("save"),Command.OK,1);
        backCommand=new Command(Strings.getString("back"),Command.BACK,2);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    public void doSettings()
        {mDisplay.setCurrent(this);}
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command==saveCommand)
        {
            // As in 1.1m, a blank or non-numeric field throws and the form stays open.
            mSettings.setBufferSize(Integer.parseInt(BufferSizeItem.getString()));
            // The fields are written in order. A value that fails to parse therefore leaves the
            // fields before it already stored and the ones after it unchanged.
            mSettings.setReadChunck(Integer.parseInt(ChunckSizeItem.getString()));
            mSettings.setPlayChunck(Integer.parseInt(MinPlayItem.getString()));
            mSettings.setTimeout1(Integer.parseInt(TimeOut1Item.getString()));
            mSettings.setTimeout2(Integer.parseInt(TimeOut2Item.getString()));
        }
        // Reached after a successful save and for the back command alike; a parse failure throws
        // before this line.
        mDisplay.setCurrent(mBack);
    }
}
