package com.dalvaria.iboxtv;

import android.app.Application;

public class MyApp extends Application {

    /**
     * The ad network whose banner the screens show: "unity", "yodo", "cas", or anything else for
     * StartApp.
     */
    public static String adNetwork = "startapp";
}
