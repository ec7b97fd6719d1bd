/*
 * Posts the user name, the password and a check value derived from the name to the login URL on a
 * background thread, then forwards the parsed reply to LoginClickListener.onLoginResult. The URL
 * comes from a resource string whose sys_domainname placeholder is replaced with the domain that
 * the server check stored in the controller, so ServerCheckTask must have received an ok reply
 * first. Any exception, whether a network error, malformed JSON or a missing field, ends in a
 * network-error toast on the UI thread and delivers no result.
 */
package com.daldalia.ipmnqdtnet.activity;

import com.daldalia.ipmnqdtnet.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

class LoginRequestTask implements Runnable {
    final LoginClickListener clickListener;
    final String username, password;

    LoginRequestTask(LoginClickListener clickListener, String username, String password) {
        this.clickListener = clickListener;
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        // The extra fields stay empty unless the reply's id is ok, so a failed login is forwarded
        // with empty strings.
        String remainStr = "";
        String secMobile = "";
        String exceedSim = "";
        String validity = "";
        String lineUpdate = "";
        try {
            // Check value sent with the login, derived from the MD5 of the user name
            String secStr = LoginActivity.md5Hex(LoginActivity.md5Hex(username).substring(6, 12)).substring(8, 14);
            String url = clickListener.activity.getResources().getString(R.string.url_login).replace("sys_domainname", clickListener.controller.getSysDomainName());
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Each value is URL-encoded so characters such as & or = in a password cannot break
            // the form body.
            String value = "UserID=" + URLEncoder.encode(username, "utf-8") + "&Upassword=" + URLEncoder.encode(password, "utf-8") + "&secstr=" + URLEncoder.encode(secStr, "utf-8");
            connection.setRequestProperty("Content-Length", String.valueOf(value.length()));
            connection.setDoOutput(true);
            connection.getOutputStream().write(value.getBytes());
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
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
            String id = jsonObject.getString("id");
            if (id.equals("ok")) {
                remainStr = jsonObject.getString("remainstr");
                secMobile = jsonObject.getString("secmobile");
                exceedSim = jsonObject.getString("exceedsim");
                validity = jsonObject.getString("validityvalue");
                lineUpdate = jsonObject.getString("lineupdatetime");
            }
            // Called for every parsed reply and not only for ok, so LoginResultTask can map error
            // ids to messages.
            clickListener.onLoginResult(id, remainStr, secMobile, validity, lineUpdate, exceedSim);
        } catch (Exception e) {
            clickListener.activity.runOnUiThread(new NetworkErrorToast(this));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
