package com.Ixrerix.IxrerixC.Services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

public class BrowserHelper {
    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it.
     */
    public static void showInBrowser(Context ctx, String url) throws UnsupportedEncodingException {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        i.setData(u);
        ctx.startActivity(i);
    }
}
