/*
 * Keeps one process-wide object holding what a server reply supplies (version, update flag,
 * timers, domain names, download URL, public IP) and the logged-in user's details, behind plain
 * setters and a few getters with no checks. Because it is the Application subclass, Android
 * creates it before any activity, and its onCreate readies SettingsHelper for every later static
 * call.
 */
package com.daldalia.ipmnqdtnet;

import android.app.Application;

import com.daldalia.ipmnqdtnet.util.SettingsHelper;

// The app's shared state: the configuration the servers send and the logged-in user
public class AppController extends Application {
    /**
     * The fields are package-private, so code in this package, the tests among it, can read those
     * without a getter directly; each starts as null, 0 or false until its setter runs.
     */
    String version;
    String forceUpdate;
    int intervalTime;
    int statusTime;
    String sysDomainName;
    String sys2DomainName;
    String sys3DomainName;
    String webDomainName;
    String web2DomainName;
    String wapDomainName;
    String urlDownload;
    String localPublicIp;
    String userName;
    String password;
    String remainStr;
    String secMobile;
    String validityValue;
    String lineUpdateTime;
    /**
     * Held only in memory, so a new process starts with false; the tests reset it by hand before
     * opening the login screen again.
     */
    boolean loggedIn;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any SettingsHelper read or write, since those use the static
        // preferences set by init; Application.onCreate runs before any activity starts.
        SettingsHelper.init(this);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setStatusTime(int statusTime) {
        this.statusTime = statusTime;
    }

    public String getSysDomainName() {
        return sysDomainName;
    }

    public void setSysDomainName(String sysDomainName) {
        this.sysDomainName = sysDomainName;
    }

    public void setSys2DomainName(String sys2DomainName) {
        this.sys2DomainName = sys2DomainName;
    }

    public void setSys3DomainName(String sys3DomainName) {
        this.sys3DomainName = sys3DomainName;
    }

    public void setWebDomainName(String webDomainName) {
        this.webDomainName = webDomainName;
    }

    public void setWeb2DomainName(String web2DomainName) {
        this.web2DomainName = web2DomainName;
    }

    public void setWapDomainName(String wapDomainName) {
        this.wapDomainName = wapDomainName;
    }

    /**
     * Returns what setUrlDownload stored.
     */
    public String getDownloadUrl() {
        return urlDownload;
    }

    public void setUrlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    public void setLocalPublicIp(String localPublicIp) {
        this.localPublicIp = localPublicIp;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemainStr(String remainStr) {
        this.remainStr = remainStr;
    }

    public void setSecMobile(String secMobile) {
        this.secMobile = secMobile;
    }

    public void setValidityValue(String validityValue) {
        this.validityValue = validityValue;
    }

    public void setLineUpdateTime(String lineUpdateTime) {
        this.lineUpdateTime = lineUpdateTime;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
