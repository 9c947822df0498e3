/*
 * Supplies the shared behaviour of the app's activities. It keeps the signed-in UserDto in memory
 * and persists it through a SharedPreferencesUtils created on first use, and it pins resources to
 * the default configuration. For app-store items, a clicked Button carries its AppStoreItem as its
 * tag: formatAppDownloadBtnTitle decides whether anything needs downloading, downApk fetches the
 * APK and reports through DownloadApkListener, and the click listener maps those callbacks onto
 * the button text before installing. synCheckVersion posts the running version to the server and
 * passes any newer release to onCheckVersion, which subclasses override.
 */
package com.zalletia.saas.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zalletia.saas.bean.AppStoreItem;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CheckClientVersionRequestDto;
import com.zalletia.saas.remote.dtos.CheckClientVersionResponseDto;
import com.zalletia.saas.remote.dtos.CheckVersionResponseDto;
import com.zalletia.saas.remote.dtos.ClientVersionDto;
import com.zalletia.saas.remote.dtos.CurrentVersion;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.AutoInstall;
import com.zalletia.saas.util.EnvironmentUtil;
import com.zalletia.saas.util.FileUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

public abstract class BaseActivity extends FragmentActivity {

    protected static final String TAG = "BaseActivity";

    /**
     * In-memory copy of the signed-in user. It stays null until setCurrent runs or a getter reads
     * it back from preferences under the key CurrentUser.
     */
    private UserDto current;

    protected void setCurrent(UserDto u) {
        // Caching and persisting together lets a later activity instance, which starts with a null
        // field, recover the same user.
        current = u;
        getSharedPreferences().setObject("CurrentUser", u);
    }

    protected void changeCurrent() {
        // Reads preferences only when nothing is cached, so a user already held in memory is never
        // replaced by the stored copy.
        if (current == null) {
            current = getSharedPreferences().getObject("CurrentUser", UserDto.class);

        }
    }

    protected UserDto getCurrent() {
        if (current == null) {
            current = getSharedPreferences().getObject("CurrentUser", UserDto.class);
        }
        return current;
    }

    /**
     * 每次取资源时将配置恢复为默认值
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults builds a fresh default Configuration, and it is applied on every call, so
        // system settings such as font scale are dropped before the resources are returned.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private SharedPreferencesUtils sharedPreferencesUtils;

    /**
     * Synchronized so that concurrent first calls create a single helper, which is then reused for
     * this activity instance.
     */
    protected synchronized SharedPreferencesUtils getSharedPreferences() {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = new SharedPreferencesUtils(this);
        }
        return sharedPreferencesUtils;
    }

    /**
     * 下载按钮显示的文字
     */
    protected String formatAppDownloadBtnTitle(String apkPackageName, String newVersion) {
        // Yields one of three labels: download when the package is absent, installed when its
        // version string equals newVersion exactly, and update otherwise. For example, installed
        // 1.2 against offered 1.3 gives update.
        String btnTitle = "下载";
        if (!EnvironmentUtil.checkApkExist(BaseActivity.this, apkPackageName)) {
            //不存在，显示下载
            btnTitle = "下载";
        } else {
            //存在，检查版本是否一致
            String currentVersion = EnvironmentUtil.getVersion(BaseActivity.this, apkPackageName);
            if (currentVersion.equals(newVersion)) {
                //版本相同，显示已安装
                btnTitle = "已安装";
            } else {
                //版本不同，显示版本更新
                btnTitle = "更新";
            }
        }
        return btnTitle;
    }

    /**
     * 更新或者下载
     */
    protected View.OnClickListener downloadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view must be a Button whose tag holds the AppStoreItem. A view without a
            // tag does nothing.
            AppStoreItem item = (AppStoreItem) v.getTag();
            final Button updateButton = (Button) v;
            if (item != null) {
                String btnTitle = formatAppDownloadBtnTitle(item.getPackagename(), item.getVersion());
                // Recomputes the label instead of reading the button text, so an app installed
                // since the row was drawn is skipped.
                if (btnTitle.equals("已安装")) {
                    return;
                }
                // A new client is made per click. false keeps the library's default SSL socket
                // factory, and 80 and 443 are the HTTP and HTTPS ports.
                AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient(false, 80, 443);
                downApk(BaseActivity.this, mAsyncHttpClient, item.getDownload(), item.getPackagename(), item.getVersion(), new DownloadApkListener() {
                    @Override
                    public void onSuccess(final String filePath) {
                        // onBegin disabled the button, so it must be re-enabled here, or it would
                        // stay unusable after the download.
                        updateButton.setEnabled(true);
                        updateButton.setText("下载");
                        //下载成功，安装
                        AutoInstall.install(BaseActivity.this, filePath);
                    }

                    @Override
                    public void onProgress(int per) {
                        //下载进度
                        updateButton.setText(per + "%");

                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        updateButton.setEnabled(true);
                        updateButton.setText("下载");
                        T.showLong(BaseActivity.this, "应用下载失败，请稍后再试。" + error);
                    }

                    @Override
                    public void onBegin() {
                        // Disabling blocks repeat clicks until success or failure restores the
                        // button.
                        updateButton.setEnabled(false);
                        updateButton.setText("0%");
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected interface DownloadApkListener {
        void onSuccess(String filePath);

        void onProgress(int per);

        void onFailure(int statusCode, Throwable error);

        void onBegin();
    }

    protected void downApk(Context context, AsyncHttpClient mAsyncHttpClient, final String url, String packageName, String version, final DownloadApkListener listener) {
        // A missing URL is reported as failure 400 without calling onBegin, so the button is never
        // disabled in that case.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailure(400, new Exception("下载地址为空"));
            }
            return;
        }
        // The pattern .* makes the binary handler accept any response content type.
        String[] allowedTypes = new String[]{".*"};
        final String fileDir = FileUtil.getExternalFilesDir(BaseActivity.this, "apks");
        final String fileName = packageName + "_" + version + ".apk";
        // For package com.example.app at version 2.0, the target is the apks directory plus
        // com.example.app_2.0.apk.
        final String filePath = fileDir + File.separator + fileName;
        File file = new File(filePath);
        // An earlier download of the same package and version is deleted before the new request
        // starts.
        if (file != null && file.exists()) {
            file.delete();
        }
        if (listener != null) {
            listener.onBegin();
        }
        mAsyncHttpClient.get(context, url, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // The whole APK arrives in memory as binaryData and is written in one step before
                // the listener receives the path.
                FileUtil.byte2File(binaryData, fileDir, fileName);
                L.d(TAG, "下载APK文件成功=>" + url + "=>" + filePath);
                if (listener != null) {
                    listener.onSuccess(filePath);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable error) {
                L.w(TAG, "下载APK文件失败=>" + url + "=>" + filePath);
                if (listener != null) {
                    listener.onFailure(i, error);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Truncated percentage: 512 of 2048 bytes gives 0.25 times 100, which is 25.
                int per = (int) ((bytesWritten * 1D / totalSize) * 100);
                if (listener != null) {
                    listener.onProgress(per);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }
        });

    }

    /**
     * 当前版本
     */
    private String version;

    /**
     * Sends one CurrentVersion entry holding the installed version string, with appid 0 and client
     * type 1.
     */
    protected void synCheckVersion() {
        //获取当前版本
        version = EnvironmentUtil.getVersion(this);
        CheckClientVersionRequestDto dto = new CheckClientVersionRequestDto();
        CurrentVersion currentVersion = new CurrentVersion();
        CurrentVersion[] clients;
        currentVersion.setAppid(0);
        currentVersion.setVersion(version);
        clients = new CurrentVersion[]{currentVersion};
        dto.setClients(clients);
        dto.setClienttype(1);
        SaaSClient.CheckVersion(BaseActivity.this, dto, new HttpResponseHandler<CheckClientVersionResponseDto>() {


            @Override
            public void onSuccess(CheckClientVersionResponseDto result) {
                try {
                    // Only the first returned entry is examined. An empty list, or an entry
                    // without a new release, leaves dtos null.
                    List<ClientVersionDto> clientList = result.getVersions();
                    CheckVersionResponseDto dtos = null;
                    if (clientList.size() > 0) {
                        ClientVersionDto cldto = clientList.get(0);
                        if (cldto.isIshasnew()) {
                            dtos = new CheckVersionResponseDto();
                            dtos.setUrl(cldto.getDownloadurl());
                            dtos.setDesc(cldto.getMessage());
                            // The offered version comes from the entry's replace field.
                            dtos.setVersion(cldto.getReplace());
                            dtos.setReplacetype(cldto.getReplacetype());
                        }
                    }
                    if (dtos != null) {
                        // Persisted only when an update exists, so a Version entry stored earlier
                        // is kept when nothing new is reported.
                        getSharedPreferences().setObject("Version", dtos);
                    }
                    // Subclasses receive null when there is no update. If anything above throws,
                    // it is logged and onCheckVersion is skipped, but T.hideLoading still runs.
                    onCheckVersion(true, dtos, null);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
                T.hideLoading();
            }

            @Override
            public void onFailure(int code, String error) {
                // onCheckVersion is not called on failure. The no-network code gets its fixed
                // message, while any other code appends the server's error text.
                T.hideLoading();
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    T.showLong(BaseActivity.this, "系统繁忙，请稍后再试..." + error);
                }
            }
        });
    }

    /**
     * Empty hook, reached only from the success path of synCheckVersion, with isSuccess true and
     * error null.
     */
    protected void onCheckVersion(boolean isSuccess, CheckVersionResponseDto result, String error) {

    }

}
