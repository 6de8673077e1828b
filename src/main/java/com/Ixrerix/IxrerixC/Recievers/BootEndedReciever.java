package com.Ixrerix.IxrerixC.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Ixrerix.IxrerixC.Activities.KeepAliveService;

public class BootEndedReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Starts KeepAliveService once the boot broadcast arrives, passing a Notification text
        // extra.
        Intent myIntent = new Intent(ctx.getApplicationContext(), KeepAliveService.class);
        myIntent.putExtra("Notification", "Booted, set to start.");
        ctx.startService(myIntent);
    }
}
