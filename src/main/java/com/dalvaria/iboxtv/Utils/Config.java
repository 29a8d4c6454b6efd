package com.dalvaria.iboxtv.Utils;

import android.content.Context;
import android.content.Intent;

public class Config {

    /** Offers the title and the app's link to whatever app the user picks to share them with. */
    public static void shareMovie(Context context, String name, String appUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "شاهد " + name + " على التطبيق:\n" + appUrl);
        context.startActivity(Intent.createChooser(intent, name));
    }
}
