/*
 * Shows stations matching a genre, name search and filter as a paged list of ten names, and opens
 * a station form for the chosen entry. showFirst starts a GetThread, which shows a progress
 * dialog, fills mStations from RBServerClient2, updates the paging fields and calls show. On
 * failure it shows an error alert that returns to the filters list. The download thread writes
 * mStations, mCur and mCount, and the command handler reads them.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class WebStationsForm extends List implements CommandListener {
    int mFilter;
    /**
     * Total station count, taken from the first download; it decides whether Next appears.
     */
    int mCount;
    /**
     * Offset of the first station on the current page: -1 before any download, then 0, 10, 20 and
     * so on.
     */
    int mCur;
    static final int PageSize = 10;
    String mGenre;
    String mName;
    ObveVia mRB;

    StationInfo mStations[];
    Command okCommand, nextCommand, backCommand, addCommand;

    public WebStationsForm(ObveVia rb, String title, String genre, int filter, String nameSearch) {
        super(title, List.IMPLICIT);
        mFilter = filter;
        mGenre = genre;
        mRB = rb;

        mCount = 0;
        mCur = -1;

        mName = nameSearch;

        okCommand = new Command(Strings.getString("OK"), Command.OK, 1);
        nextCommand = new Command(Strings.getString("next"), Command.SCREEN, 2);
        backCommand = new Command(Strings.getString("BACK"), Command.BACK, 2);

        setSelectCommand(okCommand);

        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // On the first page, or before any download, Back leaves this list; otherwise it
            // fetches the previous page.
            if (mCur <= 0)
                mRB.showForm(mRB.getFiltersList());
            else
                new GetThread(this, true, true).start();
        } else if (command == nextCommand) {
            new GetThread(this, true, false).start();
        } else if (command == okCommand) {
            if (getSelectedIndex() < 0)
                return;

            // Row i of the list is mStations[i], because show appends them in order.
            mRB.showForm(mRB.getNewStationForm(mStations[getSelectedIndex()]));
        }
    }

    void show() {
        deleteAll();
        // Only the first PageSize entries appear, even when more were downloaded.
        for (int i = 0; i < mStations.length && i < PageSize; i++)
            append(mStations[i].getName(), null);

        // Removing first keeps Next from being added twice. With mCount 25, mCur 10 gives 20 < 25,
        // so Next shows; mCur 20 gives 30, so it is hidden.
        removeCommand(nextCommand);
        if (mCur + PageSize < mCount)
            addCommand(nextCommand);

        mRB.showForm(this);
    }

    void showFirst() {
        new GetThread(this, false, false).start();
    }

    /**
     * Shows the current page again without downloading.
     */
    void showPrev() {
        mRB.showForm(this);
    }

    void showErr(String errTxt, Displayable next) {
        Alert alert = new Alert(getTitle());
        alert.setType(AlertType.ERROR);
        alert.setString(errTxt);
        alert.setTimeout(Alert.FOREVER);
        mRB.getDisplay().setCurrent(alert, next);
    }

    public static class GetThread extends Thread {
        boolean bForMore;
        boolean bBack;
        private final WebStationsForm form;

        public GetThread(WebStationsForm form, boolean forMore, boolean isBack) {
            this.form = form;
            bForMore = forMore;
            bBack = isBack;
        }

        public void run() {
            form.mRB.showForm(form.mRB.getProgressDlg(Strings.getString("downloading stations ..."), Strings.getString("downloading stations ..."), false));

            if (bForMore)
                getMoreStations();
            else
                getStations();
        }

        void getMoreStations() {
            try {
                int from;
                if (bBack) {
                    // The offset comes from mCur, but mCur moves only after a non-empty result, so
                    // a failed fetch leaves the position unchanged.
                    from = form.mCur - PageSize;
                } else {
                    from = form.mCur + PageSize;
                }

                String stations[] = new RBServerClient2().getStationsByLimitation(form.mGenre, form.mName, form.mFilter, from, PageSize);

                if (stations == null || stations.length == 0) {
                    form.showErr(Strings.getString("no stations were downloaded"), form.mRB.getFiltersList());
                    return;
                }

                form.mStations = new StationInfo[stations.length];

                for (int i = 0; i < stations.length; i++) {
                    form.mStations[i] = new StationInfo(stations[i], -1);
                }

                if (bBack)
                    form.mCur -= PageSize;
                else
                    form.mCur += PageSize;

                form.show();
            } catch (Exception Ex) {
                form.showErr(Strings.getString("no stations were downloaded"), form.mRB.getFiltersList());
            }
        }

        void getStations() {
            try {
                String stations[] = new RBServerClient2().getStations(form.mGenre, form.mName, form.mFilter);

                if (stations == null || stations.length == 0) {
                    form.showErr(Strings.getString("no stations were downloaded"), form.mRB.getFiltersList());
                    return;
                }

                // The length of this first list becomes the total used for paging.
                int count = stations.length;
                form.mStations = new StationInfo[stations.length];

                for (int i = 0; i < stations.length; i++) {
                    form.mStations[i] = new StationInfo(stations[i], -1);
                }
                form.mCount = count;
                form.mCur = 0;
                form.show();
            } catch (Exception Ex) {
                Ex.printStackTrace();
                form.showErr(Strings.getString("no stations were downloaded"), form.mRB.getFiltersList());
            }
        }
    }
}
