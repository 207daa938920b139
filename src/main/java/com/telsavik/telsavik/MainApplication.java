package com.telsavik.telsavik;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

import app.core.ConnectionHelper;

/**
 * 앱 전역 상태를 담는 Application 클래스
 */
public class MainApplication extends Application {

    /** Intent를 담는 변수 */
    private Intent launchIntent = null;
    /** ServiceConnection을 담는 변수 */
    private ServiceConnection serviceConnection = null;
    /** ConnectionHelper 객체 */
    public ConnectionHelper connectionHelper = null;

    /**
     * Runs once per process before any activity; it adds nothing to the superclass.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
