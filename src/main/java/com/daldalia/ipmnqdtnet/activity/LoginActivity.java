/*
 * Hosts the login screen. onCreate wires up the form, prefills remembered credentials and starts
 * the auto-login countdown, and the login button hands off to LoginClickListener, whose tasks read
 * and relabel this activity's package-private fields. The activity also owns the update path:
 * showDownloadProgress opens a progress dialog, startDownload either requests storage permission
 * or starts DownloadTask, and the downloaded package is installed only when its signature matches
 * the installed app. When install permission must first be granted on the settings screen,
 * pendingApk holds the file until onResume can install it. serverOk records whether a
 * configuration server answered ok, and the login tasks share it.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.daldalia.ipmnqdtnet.AppController;
import com.daldalia.ipmnqdtnet.R;
import com.daldalia.ipmnqdtnet.util.LoginCountdownTimer;
import com.daldalia.ipmnqdtnet.util.SettingsHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * These view fields are package-private because LoginClickListener, the result tasks and the
     * dialog runnables read the inputs and reset the button label through them.
     */
    Button loginButton;
    TextView registerButton;
    TextView forgotButton;
    EditText usernameInput;
    EditText passwordInput;
    CheckBox autoLoginCheck;
    TextView rememberLabel;
    TextView autoLoginLabel;
    CheckBox agreementCheck;
    TextView agreementLabel;
    /**
     * Built with the login button, a six-second span and a one-second tick; onCreate starts it
     * only for a user who is not logged in and has auto-login enabled.
     */
    LoginCountdownTimer countDownTimer;
    /**
     * Created by showDownloadProgress; onRequestPermissionsResult and DownloadTask both use it, so
     * showDownloadProgress must run before either of them.
     */
    ProgressDialog progressDialog;
    /**
     * Result of the last install-permission check that DownloadTask made on API 26 and above.
     */
    private boolean canInstallPackages;
    /**
     * Downloaded file waiting for install permission. It is volatile because DownloadTask writes
     * it on a worker thread and onResume reads it on the UI thread.
     */
    private volatile File pendingApk;
    /**
     * Set to true by background threads once a configuration server answers ok. Nothing here sets
     * it back to false, so after one ok reply later checks no longer contact the backup server.
     */
    boolean serverOk;

    public LoginActivity() {
        this.serverOk = false;
    }

    /**
     * Reads the versionName of this installed package. It returns null when the package lookup
     * fails, and ServerCheckTask treats that null like an empty version.
     */
    public static String getVersionName(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters, or an empty string for null or empty input. Each byte is masked to the range
     * 0 to 255 and padded to two digits, so byte 0x0A becomes "0a" and never "a", which keeps the
     * length fixed for LoginRequestTask's substring offsets.
     */
    public static String md5Hex(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final byte[] digest = messageDigest.digest(message.getBytes());
            message = "";
            for (final byte b : digest) {
                String hexString = Integer.toHexString(b & 0xFF);
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                message += hexString;
            }
            return message;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Compares the archive's signatures with those of the installed app. It returns false when the
     * archive cannot be parsed, names another package, carries no signatures, or when any lookup
     * throws.
     */
    private boolean hasSameSignature(final File file) {
        try {
            final PackageManager packageManager = this.getPackageManager();
            final PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !this.getPackageName().equals(archiveInfo.packageName) || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            final PackageInfo installedInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same signatures in the same order.
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * If the signature check fails, deletes the package and tells the user. Otherwise opens the
     * system installer in a new task. Exceptions from building the URI or starting the installer
     * are only printed.
     */
    private void installApk(final File file) {
        try {
            if (!this.hasSameSignature(file)) {
                file.delete();
                // DownloadTask calls this method from its worker thread, so the toast is posted to
                // the UI thread.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "更新包校验失败", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                uri = Uri.fromFile(file);
                intent.setAction(Intent.ACTION_VIEW);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            this.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above, a missing storage permission is requested first with request code 6,
     * and onRequestPermissionsResult starts the download once it is granted. Older versions grant
     * the permission at install time, so the download starts at once.
     */
    private void startDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 6);
            }
            else {
                new Thread(new DownloadTask(this.progressDialog)).start();
            }
        }
        else {
            new Thread(new DownloadTask(this.progressDialog)).start();
        }
    }

    /**
     * Must run on the UI thread because it creates and shows a dialog. The number format shows
     * kilobytes, which matches the units DownloadTask passes to setMax and setProgress.
     */
    final void showDownloadProgress() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle("正在下载更新...");
        this.progressDialog.setProgressNumberFormat("%1d Kb /%2d Kb");
        // The dialog cannot be cancelled, so it stays until DownloadTask finishes or a permission
        // denial dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.startDownload();
    }

    // Queries the main server for configuration, then the backup server if that failed
    private void checkServers() {
        // This method stores fewer values than ServerCheckTask: no interval or status times and no
        // extra sys domains. Its only effects are on the controller and on serverOk.
        final AppController appController = (AppController)this.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection)new URL(LoginActivity.this.getResources().getString(R.string.url_mainnet)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(4000);
                    connection.setReadTimeout(4000);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Same fixed check code that ServerCheckTask sends.
                    final String value = "checkcode=" + URLEncoder.encode("666888", "utf-8");
                    connection.setRequestProperty("Content-Length", String.valueOf(value.length()));
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(value.getBytes());
                    final InputStream inputStream = connection.getInputStream();
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    final StringBuilder sb = new StringBuilder();
                    while (true) {
                        final String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    String str = sb.toString();
                    // A leading byte-order mark is removed because JSONObject cannot parse it.
                    if (str != null && str.startsWith("\ufeff")) {
                        str = str.substring(1);
                    }
                    final JSONObject jsonObject = new JSONObject(str);
                    // getString throws when id or any later key is missing. That exception takes
                    // the catch path with serverOk still false, so the backup server is tried
                    // next.
                    final String id = jsonObject.getString("id");
                    if (id.equals("ok")) {
                        appController.setVersion(jsonObject.getString("version"));
                        appController.setForceUpdate(jsonObject.getString("forceupdate"));
                        appController.setSysDomainName(jsonObject.getString("sysdomainname"));
                        appController.setWebDomainName(jsonObject.getString("webdomainname"));
                        appController.setWeb2DomainName(jsonObject.getString("web2domainname"));
                        appController.setWapDomainName(jsonObject.getString("wapdomainname"));
                        appController.setUrlDownload(jsonObject.getString("urldownload"));
                        appController.setLocalPublicIp(jsonObject.getString("localpublicip"));
                        // Set only after every value has been stored, so a true flag means the
                        // controller holds a complete configuration.
                        LoginActivity.this.serverOk = true;
                    }
                    else if (id.equals("error")) {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    else {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
                catch (Exception e) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Runs after the first connection has been closed, whether the main request threw
                // or returned an id other than ok.
                if (!LoginActivity.this.serverOk) {
                    HttpURLConnection connection2 = null;
                    try {
                        connection2 = (HttpURLConnection)new URL(LoginActivity.this.getResources().getString(R.string.url_baknet)).openConnection();
                        connection2.setRequestMethod("POST");
                        connection2.setConnectTimeout(4000);
                        connection2.setReadTimeout(4000);
                        connection2.setDoInput(true);
                        connection2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        final String value2 = "checkcode=" + URLEncoder.encode("666888", "utf-8");
                        connection2.setRequestProperty("Content-Length", String.valueOf(value2.length()));
                        connection2.setDoOutput(true);
                        connection2.getOutputStream().write(value2.getBytes());
                        final InputStream inputStream2 = connection2.getInputStream();
                        final BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));
                        final StringBuilder sb2 = new StringBuilder();
                        while (true) {
                            final String line2 = reader2.readLine();
                            if (line2 == null) {
                                break;
                            }
                            sb2.append(line2);
                        }
                        String str2 = sb2.toString();
                        if (str2 != null && str2.startsWith("\ufeff")) {
                            str2 = str2.substring(1);
                        }
                        final JSONObject jsonObject2 = new JSONObject(str2);
                        final String id2 = jsonObject2.getString("id");
                        // Same handling as the main server. On this path, "error" and any other id
                        // each produce their own toast.
                        if (id2.equals("ok")) {
                            appController.setVersion(jsonObject2.getString("version"));
                            appController.setForceUpdate(jsonObject2.getString("forceupdate"));
                            appController.setSysDomainName(jsonObject2.getString("sysdomainname"));
                            appController.setWebDomainName(jsonObject2.getString("webdomainname"));
                            appController.setWeb2DomainName(jsonObject2.getString("web2domainname"));
                            appController.setWapDomainName(jsonObject2.getString("wapdomainname"));
                            appController.setUrlDownload(jsonObject2.getString("urldownload"));
                            appController.setLocalPublicIp(jsonObject2.getString("localpublicip"));
                            LoginActivity.this.serverOk = true;
                        }
                        else if (id2.equals("error")) {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, "非法连接已经记录", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, "网络问题，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    catch (Exception e2) {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "网络故障，请稍后再试.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    finally {
                        if (connection2 != null) {
                            connection2.disconnect();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_login);
        final AppController appController = (AppController)this.getApplicationContext();
        if (appController.isLoggedIn()) {
            this.startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
        this.loginButton = this.findViewById(R.id.btnlogin);
        this.registerButton = this.findViewById(R.id.btnreg);
        this.forgotButton = this.findViewById(R.id.btnpass);
        this.usernameInput = this.findViewById(R.id.uname);
        this.passwordInput = this.findViewById(R.id.upass);
        this.autoLoginCheck = this.findViewById(R.id.autologinbtn);
        this.rememberLabel = this.findViewById(R.id.textViewremember);
        this.autoLoginLabel = this.findViewById(R.id.textViewauto);
        // setChecked runs before the change listener is attached, so restoring the saved state
        // does not write it back again.
        this.autoLoginCheck.setChecked(SettingsHelper.isAutoLogin());
        this.agreementCheck = this.findViewById(R.id.lagreementcheck);
        this.agreementLabel = this.findViewById(R.id.lagreementtxt);
        // Underlines the agreement text so it reads as a link.
        this.agreementLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Fields are prefilled only when the last successful login saved them with rememberpwd.
        // LoginResultTask writes these keys and clears them otherwise.
        final boolean rememberPassword = preferences.getBoolean("rememberpwd", false);
        final CheckBox rememberCheck = this.findViewById(R.id.rememberpwd);
        if (rememberPassword) {
            this.usernameInput.setText(preferences.getString("username", ""));
            // The password was stored Base64-encoded by LoginResultTask with the same DEFAULT
            // flag, so this decode reverses it.
            this.passwordInput.setText(new String(Base64.decode(preferences.getString("password", ""), Base64.DEFAULT)));
            rememberCheck.setChecked(true);
        }
        this.autoLoginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                SettingsHelper.setAutoLogin(checked);
            }
        });
        // The countdown runs only when the user is not logged in and auto-login is on, so a
        // logged-in user who is being redirected never triggers it.
        this.countDownTimer = new LoginCountdownTimer(this.loginButton, 6000L, 1000L);
        if (!appController.isLoggedIn() && SettingsHelper.isAutoLogin()) {
            this.countDownTimer.start();
        }
        this.agreementLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Refreshes the server configuration in the background while the agreement screen
                // opens. The result reaches only serverOk and the controller's values.
                LoginActivity.this.checkServers();
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
            }
        });
        this.rememberLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Tapping the label toggles the checkbox as if the checkbox itself had been
                // tapped.
                rememberCheck.performClick();
            }
        });
        this.autoLoginLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // performClick also fires the change listener above, so the setting is saved just
                // as with a direct tap.
                LoginActivity.this.autoLoginCheck.performClick();
            }
        });
        this.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        this.forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
            }
        });
        // The preferences and the remember checkbox are passed so LoginResultTask can save or
        // clear credentials after a successful login.
        this.loginButton.setOnClickListener(new LoginClickListener(this, appController, preferences, rememberCheck));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installs the downloaded update once the user has allowed it on the settings screen
        if (this.pendingApk != null && this.getPackageManager().canRequestPackageInstalls()) {
            this.installApk(this.pendingApk);
            // Cleared after the attempt so a later resume does not try to install the same file
            // again.
            this.pendingApk = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 6) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "没有权限去下载内容", Toast.LENGTH_SHORT).show();
                this.progressDialog.dismiss();
            }
            else {
                new Thread(new DownloadTask(this.progressDialog)).start();
            }
        }
    }

    /**
     * Downloads the update from the controller's download URL with 15-second timeouts into a new
     * .apk file in external storage, updating the progress dialog in kilobytes. It then makes sure
     * install permission is granted before handing the file to installApk.
     */
    private class DownloadTask implements Runnable
    {
        /**
         * The streams are fields so the finally block can close whichever one was opened and clear
         * it.
         */
        InputStream input;
        FileOutputStream output;
        private String logTag;
        private ProgressDialog progressDialog;

        public DownloadTask(final ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            final String url = ((AppController)LoginActivity.this.getApplicationContext()).getDownloadUrl();
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(15L, TimeUnit.SECONDS);
            builder.writeTimeout(15L, TimeUnit.SECONDS);
            final OkHttpClient client = builder.build();
            final Request request = new Request.Builder().get().url(url).build();
            try {
                final Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    Log.d(this.logTag, "开始下载apk");
                    final long length = response.body().contentLength();
                    // Example: a body of 5,242,880 bytes gives 5120 KB, which the title shows as
                    // "5.00M".
                    final long sizeKb = length / 1024L;
                    this.progressDialog.setMax((int)length / 1024);
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadTask.this.progressDialog.setTitle("正在下载更新...  (" + String.format("%.2f", sizeKb / 1024.0) + "M)");
                        }
                    });
                    // The name is the current time in milliseconds, so each download writes a new
                    // file.
                    final File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".apk");
                    this.output = new FileOutputStream(file);
                    this.input = response.body().byteStream();
                    // Reads at most 1 KB per call. Progress is the running byte total divided by
                    // 1024, so 3,500 bytes read show as 3.
                    final byte[] buffer = new byte[1024];
                    int downloaded = 0;
                    while (true) {
                        final int read = this.input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        // The InterruptedException handler covers only the sleep, which is why the
                        // write and the progress update sit inside this try.
                        try {
                            Thread.sleep(0L);
                            this.output.write(buffer, 0, read);
                            this.output.flush();
                            downloaded += read;
                            this.progressDialog.setProgress(downloaded / 1024);
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Newer Android versions require permission to install unknown apps first
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // If installs are not yet allowed, the file is parked in pendingApk and
                        // the unknown-sources settings page for this package opens. onResume
                        // installs the file once the user returns with permission granted.
                        LoginActivity.this.canInstallPackages = LoginActivity.this.getPackageManager().canRequestPackageInstalls();
                        if (!LoginActivity.this.canInstallPackages) {
                            final Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + LoginActivity.this.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LoginActivity.this.pendingApk = file;
                            LoginActivity.this.startActivity(intent);
                            // The dialog is dismissed here because the return skips the dismissal
                            // at the end of run; the finally block still closes the streams.
                            this.progressDialog.dismiss();
                            return;
                        }
                    }
                    // installApk checks the signature before opening the installer and posts its
                    // own failure toast to the UI thread.
                    LoginActivity.this.installApk(file);
                }
                else {
                    // Closes the unsuccessful response so its connection is released; the dialog
                    // is dismissed at the end of run.
                    response.close();
                }
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
            finally {
                // Runs on every exit from the try block, including the early return for install
                // permission.
                if (this.input != null) {
                    try {
                        this.input.close();
                    }
                    catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                    this.input = null;
                }
                if (this.output != null) {
                    try {
                        this.output.close();
                    }
                    catch (IOException ex4) {
                        ex4.printStackTrace();
                    }
                    this.output = null;
                }
            }
            // Reached after a completed download, an unsuccessful response or an IOException, but
            // not after the early return.
            this.progressDialog.dismiss();
        }
    }
}
