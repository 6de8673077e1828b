/*
 * Migrates stored data and settings from settings version VersionFrom to VersionTo, then records
 * VersionTo through MyActivity.sc. It returns false with no changes when the versions match, and
 * true otherwise.
 */
package com.Ixrerix.IxrerixC.Services;

import android.content.ContentResolver;
import android.content.Context;

import com.Ixrerix.IxrerixC.Data.DbHelpers.QuickNumberHelper;
import com.Ixrerix.IxrerixC.MyActivity;

public class Updater {

    private int VersionFrom;
    private int VersionTo;

    public Updater(int from, int to){

        VersionFrom = from;
        VersionTo = to;
    }

    public Boolean Update(ContentResolver resolver, Context ctx){

        if (VersionTo == VersionFrom)
            return false;

        // Upgrading from 0 or 1 deletes the contacts whose phone matches each pattern ending in
        // "%".
        if (VersionFrom == 0 || VersionFrom == 1){

            DataLoader.ClearContactsByPhone(ctx, "1007%");
            DataLoader.ClearContactsByPhone(ctx, "80040747%");
            DataLoader.ClearContactsByPhone(ctx, "0035722230747%");
            DataLoader.ClearContactsByPhone(ctx, "0035722230749%");
        }

        // The blocks below depend only on the target version, so going from 2 to 4 runs just the 4
        // block. That block turns local calling on and, since 2 < 3, also resets the asked-default
        // and default-dialer settings.
        if (VersionTo == 3 && VersionTo != VersionFrom) {

            MyActivity.sc.SetAskedDefault(false);
            MyActivity.sc.SetLocalCalling(true);
            MyActivity.sc.SetDefaultDialer(false);
        }

        if (VersionTo == 4 && VersionTo != VersionFrom){

            MyActivity.sc.SetLocalCalling(true);
            if (VersionFrom < 3) {
                MyActivity.sc.SetAskedDefault(false);
                MyActivity.sc.SetDefaultDialer(false);
            }
        }

        if (VersionTo == 5 && VersionTo != VersionFrom){

        }

        if (VersionTo == 6 && VersionTo != VersionFrom){

            // Moving to version 6 deletes every stored quick number.
            QuickNumberHelper qnh = new QuickNumberHelper(ctx);
            qnh.ClearAllQuickNumbers();
        }

        // Stored only after every migration step has run.
        MyActivity.sc.SetSettingsVersion(VersionTo);

        return !(VersionTo == VersionFrom);
    }
}
