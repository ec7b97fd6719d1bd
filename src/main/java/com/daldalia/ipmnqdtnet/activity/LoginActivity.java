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
    LoginCountdownTimer countDownTimer;
    ProgressDialog progressDialog;
    private boolean canInstallPackages;
    private volatile File pendingApk;
    boolean serverOk;

    public LoginActivity() {
        this.serverOk = false;
    }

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

    public static String md5Hex(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            final MessageDigest instance = MessageDigest.getInstance("MD5");
            final byte[] digest = instance.digest(message.getBytes());
            message = "";
            for (final byte b : digest) {
                final String hexString = Integer.toHexString(b & 0xFF);
                String string = hexString;
                if (hexString.length() == 1) {
                    string = "0" + hexString;
                }
                message += string;
            }
            return message;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean hasSameSignature(final File file) {
        try {
            final PackageManager packageManager = this.getPackageManager();
            final PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !this.getPackageName().equals(archiveInfo.packageName) || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            final PackageInfo installedInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void installApk(final File file) {
        try {
            if (!this.hasSameSignature(file)) {
                file.delete();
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
            Uri fromFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fromFile = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                fromFile = Uri.fromFile(file);
                intent.setAction(Intent.ACTION_VIEW);
            }
            intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
            this.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    final void showDownloadProgress() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle("正在下载更新...");
        this.progressDialog.setProgressNumberFormat("%1d Kb /%2d Kb");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.startDownload();
    }

    // Queries the main server for configuration, then the backup server if that failed
    private void checkServers() {
        final AppController appController = (AppController)this.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection2 = null;
                try {
                    httpURLConnection2 = (HttpURLConnection)new URL(LoginActivity.this.getResources().getString(R.string.url_mainnet)).openConnection();
                    httpURLConnection2.setRequestMethod("POST");
                    httpURLConnection2.setConnectTimeout(4000);
                    httpURLConnection2.setReadTimeout(4000);
                    httpURLConnection2.setDoInput(true);
                    httpURLConnection2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    final String string = "checkcode=" + URLEncoder.encode("666888", "utf-8");
                    httpURLConnection2.setRequestProperty("Content-Length", String.valueOf(string.length()));
                    httpURLConnection2.setDoOutput(true);
                    httpURLConnection2.getOutputStream().write(string.getBytes());
                    final InputStream inputStream = httpURLConnection2.getInputStream();
                    final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    final StringBuilder sb = new StringBuilder();
                    while (true) {
                        final String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    String substring = sb.toString();
                    if (substring != null && substring.startsWith("\ufeff")) {
                        substring = substring.substring(1);
                    }
                    final JSONObject jsonObject = new JSONObject(substring);
                    final String string2 = jsonObject.getString("id");
                    if (string2.equals("ok")) {
                        appController.setVersion(jsonObject.getString("version"));
                        appController.setForceUpdate(jsonObject.getString("forceupdate"));
                        appController.setSysDomainName(jsonObject.getString("sysdomainname"));
                        appController.setWebDomainName(jsonObject.getString("webdomainname"));
                        appController.setWeb2DomainName(jsonObject.getString("web2domainname"));
                        appController.setWapDomainName(jsonObject.getString("wapdomainname"));
                        appController.setUrlDownload(jsonObject.getString("urldownload"));
                        appController.setLocalPublicIp(jsonObject.getString("localpublicip"));
                        LoginActivity.this.serverOk = true;
                    }
                    else if (string2.equals("error")) {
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
                catch (Exception ex) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                finally {
                    if (httpURLConnection2 != null) {
                        httpURLConnection2.disconnect();
                    }
                }
                if (!LoginActivity.this.serverOk) {
                    HttpURLConnection httpURLConnection3 = null;
                    try {
                        httpURLConnection3 = (HttpURLConnection)new URL(LoginActivity.this.getResources().getString(R.string.url_baknet)).openConnection();
                        httpURLConnection3.setRequestMethod("POST");
                        httpURLConnection3.setConnectTimeout(4000);
                        httpURLConnection3.setReadTimeout(4000);
                        httpURLConnection3.setDoInput(true);
                        httpURLConnection3.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        final String string3 = "checkcode=" + URLEncoder.encode("666888", "utf-8");
                        httpURLConnection3.setRequestProperty("Content-Length", String.valueOf(string3.length()));
                        httpURLConnection3.setDoOutput(true);
                        httpURLConnection3.getOutputStream().write(string3.getBytes());
                        final InputStream inputStream2 = httpURLConnection3.getInputStream();
                        final BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream2));
                        final StringBuilder sb2 = new StringBuilder();
                        while (true) {
                            final String line2 = bufferedReader2.readLine();
                            if (line2 == null) {
                                break;
                            }
                            sb2.append(line2);
                        }
                        String substring2 = sb2.toString();
                        if (substring2 != null && substring2.startsWith("\ufeff")) {
                            substring2 = substring2.substring(1);
                        }
                        final JSONObject jsonObject2 = new JSONObject(substring2);
                        final String string4 = jsonObject2.getString("id");
                        if (string4.equals("ok")) {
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
                        else if (string4.equals("error")) {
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
                    catch (Exception ex2) {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "网络故障，请稍后再试.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    finally {
                        if (httpURLConnection3 != null) {
                            httpURLConnection3.disconnect();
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
        this.autoLoginCheck.setChecked(SettingsHelper.isAutoLogin());
        this.agreementCheck = this.findViewById(R.id.lagreementcheck);
        this.agreementLabel = this.findViewById(R.id.lagreementtxt);
        this.agreementLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean boolean1 = defaultSharedPreferences.getBoolean("rememberpwd", false);
        final CheckBox checkBox = this.findViewById(R.id.rememberpwd);
        if (boolean1) {
            this.usernameInput.setText(defaultSharedPreferences.getString("username", ""));
            this.passwordInput.setText(new String(Base64.decode(defaultSharedPreferences.getString("password", ""), Base64.DEFAULT)));
            checkBox.setChecked(true);
        }
        this.autoLoginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                SettingsHelper.setAutoLogin(checked);
            }
        });
        this.countDownTimer = new LoginCountdownTimer(this.loginButton, 6000L, 1000L);
        if (!appController.isLoggedIn() && SettingsHelper.isAutoLogin()) {
            this.countDownTimer.start();
        }
        this.agreementLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoginActivity.this.checkServers();
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
            }
        });
        this.rememberLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                checkBox.performClick();
            }
        });
        this.autoLoginLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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
        this.loginButton.setOnClickListener(new LoginClickListener(this, appController, defaultSharedPreferences, checkBox));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installs the downloaded update once the user has allowed it on the settings screen
        if (this.pendingApk != null && this.getPackageManager().canRequestPackageInstalls()) {
            this.installApk(this.pendingApk);
            this.pendingApk = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int n, final String[] array, final int[] array2) {
        if (n == 6) {
            if (array2.length <= 0 || array2[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "没有权限去下载内容", Toast.LENGTH_SHORT).show();
                this.progressDialog.dismiss();
            }
            else {
                new Thread(new DownloadTask(this.progressDialog)).start();
            }
        }
    }

    private class DownloadTask implements Runnable
    {
        InputStream input;
        FileOutputStream output;
        private String logTag;
        private ProgressDialog progressDialog;

        public DownloadTask(final ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            final String s = ((AppController)LoginActivity.this.getApplicationContext()).getDownloadUrl();
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(15L, TimeUnit.SECONDS);
            builder.writeTimeout(15L, TimeUnit.SECONDS);
            final OkHttpClient client = builder.build();
            final Request get = new Request.Builder().get().url(s).build();
            try {
                final Response execute = client.newCall(get).execute();
                if (execute.isSuccessful()) {
                    Log.d(this.logTag, "开始下载apk");
                    final long length = execute.body().contentLength();
                    final long n = length / 1024L;
                    this.progressDialog.setMax((int)length / 1024);
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadTask.this.progressDialog.setTitle("正在下载更新...  (" + String.format("%.2f", n / 1024.0) + "M)");
                        }
                    });
                    final File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".apk");
                    this.output = new FileOutputStream(file);
                    this.input = execute.body().byteStream();
                    final byte[] b = new byte[1024];
                    int n2 = 0;
                    while (true) {
                        final int read = this.input.read(b);
                        if (read == -1) {
                            break;
                        }
                        try {
                            Thread.sleep(0L);
                            this.output.write(b, 0, read);
                            this.output.flush();
                            n2 += read;
                            this.progressDialog.setProgress(n2 / 1024);
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Newer Android versions require permission to install unknown apps first
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LoginActivity.this.canInstallPackages = LoginActivity.this.getPackageManager().canRequestPackageInstalls();
                        if (!LoginActivity.this.canInstallPackages) {
                            final Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + LoginActivity.this.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LoginActivity.this.pendingApk = file;
                            LoginActivity.this.startActivity(intent);
                            this.progressDialog.dismiss();
                            return;
                        }
                    }
                    LoginActivity.this.installApk(file);
                }
                else {
                    execute.close();
                }
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
            finally {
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
            this.progressDialog.dismiss();
        }
    }
}
