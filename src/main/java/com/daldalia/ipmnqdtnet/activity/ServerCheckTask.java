/*
 * Runs on a background thread after a valid login tap. It fetches the configuration from the main
 * server, falls back to the backup server when the main one gave no ok reply, and stores the
 * values in the shared controller. It then compares the server's version with the installed one
 * and either posts the update dialog or starts the login request. The activity's serverOk flag,
 * also written by LoginActivity.checkServers and read by UpdateLaterListener, records whether any
 * server has answered ok, and it gates both the fallback and the login.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.text.TextUtils;

import com.daldalia.ipmnqdtnet.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

class ServerCheckTask implements Runnable {

    final LoginClickListener clickListener;
    final String username, password;

    ServerCheckTask(LoginClickListener clickListener, String username, String password) {
        this.clickListener = clickListener;
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // Both requests post the same form to a URL from string resources, with connect and
            // read timeouts of four seconds each.
            connection = (HttpURLConnection) new URL(clickListener.activity.getResources().getString(R.string.url_mainnet)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Fixed check code sent with every configuration request.
            String value = "checkcode=" + URLEncoder.encode("666888", "utf-8");
            connection.setRequestProperty("Content-Length", String.valueOf(value.length()));
            connection.setDoOutput(true);
            connection.getOutputStream().write(value.getBytes());
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            // readLine drops line breaks, so lines are joined without separators, which JSON
            // parsing does not need.
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                sb.append(line);
            }
            String str = sb.toString();
            // A leading byte-order mark is removed because JSONObject cannot parse it.
            if (str != null && str.startsWith("\ufeff")) {
                str = str.substring(1);
            }
            JSONObject jsonObject = new JSONObject(str);
            // getString and getInt throw when a key is missing. A partial reply therefore lands in
            // the catch block as a failure, even though the setters before the missing key have
            // already updated the controller.
            String id = jsonObject.getString("id");
            if (id.equals("ok")) {
                clickListener.controller.setVersion(jsonObject.getString("version"));
                clickListener.controller.setForceUpdate(jsonObject.getString("forceupdate"));
                // getInt also accepts numeric strings; a non-numeric value throws and counts as a
                // failure.
                clickListener.controller.setIntervalTime(jsonObject.getInt("intervaltime"));
                clickListener.controller.setStatusTime(jsonObject.getInt("statustime"));
                clickListener.controller.setSysDomainName(jsonObject.getString("sysdomainname"));
                clickListener.controller.setSys2DomainName(jsonObject.getString("sys2domainname"));
                clickListener.controller.setSys3DomainName(jsonObject.getString("sys3domainname"));
                clickListener.controller.setWebDomainName(jsonObject.getString("webdomainname"));
                clickListener.controller.setWeb2DomainName(jsonObject.getString("web2domainname"));
                clickListener.controller.setWapDomainName(jsonObject.getString("wapdomainname"));
                clickListener.controller.setUrlDownload(jsonObject.getString("urldownload"));
                clickListener.controller.setLocalPublicIp(jsonObject.getString("localpublicip"));
                // Set only after every value has been stored, so a true flag means the controller
                // holds a full configuration.
                clickListener.activity.serverOk = true;
            } else {
                if (id.equals("error")) {
                    // Only toasts are posted for the main server. serverOk stays false, so the
                    // backup request below still runs.
                    clickListener.activity.runOnUiThread(new IllegalConnectionRunnable(this));
                } else {
                    clickListener.activity.runOnUiThread(new NodeFaultToast(this));
                }
            }
        } catch (Exception e) {
            // Any exception, including a timeout after four seconds, falls through to the backup
            // server.
            clickListener.activity.runOnUiThread(new NodeFaultRetryToast(this));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Fall back to the backup server when the main one gave no valid configuration
        if (!clickListener.activity.serverOk) {
            HttpURLConnection connection2 = null;
            try {
                connection2 = (HttpURLConnection) new URL(clickListener.activity.getResources().getString(R.string.url_baknet)).openConnection();
                connection2.setRequestMethod("POST");
                connection2.setConnectTimeout(4000);
                connection2.setReadTimeout(4000);
                connection2.setDoInput(true);
                connection2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                String value2 = "checkcode=" + URLEncoder.encode("666888", "utf-8");
                connection2.setRequestProperty("Content-Length", String.valueOf(value2.length()));
                connection2.setDoOutput(true);
                connection2.getOutputStream().write(value2.getBytes());
                InputStream inputStream2 = connection2.getInputStream();
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));
                StringBuilder sb2 = new StringBuilder();
                while (true) {
                    String line2 = reader2.readLine();
                    if (line2 == null) break;
                    sb2.append(line2);
                }
                String str2 = sb2.toString();
                if (str2 != null && str2.startsWith("\ufeff")) {
                    str2 = str2.substring(1);
                }
                JSONObject jsonObject2 = new JSONObject(str2);
                String id2 = jsonObject2.getString("id");
                if (id2.equals("ok")) {
                    clickListener.controller.setVersion(jsonObject2.getString("version"));
                    clickListener.controller.setForceUpdate(jsonObject2.getString("forceupdate"));
                    clickListener.controller.setIntervalTime(jsonObject2.getInt("intervaltime"));
                    clickListener.controller.setStatusTime(jsonObject2.getInt("statustime"));
                    clickListener.controller.setSysDomainName(jsonObject2.getString("sysdomainname"));
                    clickListener.controller.setSys2DomainName(jsonObject2.getString("sys2domainname"));
                    clickListener.controller.setSys3DomainName(jsonObject2.getString("sys3domainname"));
                    clickListener.controller.setWebDomainName(jsonObject2.getString("webdomainname"));
                    clickListener.controller.setWeb2DomainName(jsonObject2.getString("web2domainname"));
                    clickListener.controller.setWapDomainName(jsonObject2.getString("wapdomainname"));
                    clickListener.controller.setUrlDownload(jsonObject2.getString("urldownload"));
                    clickListener.controller.setLocalPublicIp(jsonObject2.getString("localpublicip"));
                    clickListener.activity.serverOk = true;
                } else {
                    if (id2.equals("error")) {
                        // From the backup server, "error" and other non-ok ids reset the button
                        // label, since no further server remains to try.
                        clickListener.activity.runOnUiThread(new IllegalConnectionResetRunnable(this));
                    } else {
                        clickListener.activity.runOnUiThread(new NetworkProblemRunnable(this));
                    }
                }
            } catch (Exception e) {
                clickListener.activity.runOnUiThread(new NetworkFailureRunnable(this));
            } finally {
                if (connection2 != null) {
                    connection2.disconnect();
                }
            }
        }
        // The version check runs whichever server answered. If neither did, the controller still
        // holds any version stored earlier.
        String latestVersion = clickListener.controller.getVersion();
        // If either version is empty, or getVersionName returned null, neither the dialog nor the
        // login starts. The button then keeps its in-progress label unless an error runnable has
        // already reset it.
        if (!TextUtils.isEmpty(latestVersion) && !TextUtils.isEmpty(LoginActivity.getVersionName(clickListener.activity))) {
            // Any difference counts as an update, including a server version older than the
            // installed one. The login then waits for the dialog's postpone button.
            if (!latestVersion.equals(LoginActivity.getVersionName(clickListener.activity))) {
                clickListener.activity.runOnUiThread(new UpdateDialogRunnable(this));
            } else if (clickListener.activity.serverOk) {
                clickListener.startLoginRequest(this.username, this.password);
            }
        }
    }
}
