/*
 * Runs a launch screen that proceeds only with storage permission and a network connection. It
 * shows a remote image, then after a 2-second delay either opens HomeActivity or registers the
 * device. onResume, the permission result and the retry button all go through startLaunch, which
 * schedules the shared redirectRunnable on handler; onStop and back remove it. Registration posts
 * the FCM token and device details. A response carrying a non-null userId marks the session logged
 * in, stores the id, initializes the application and opens HomeActivity.
 */
package com.drataro.android.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.session.SessionPrefs;
import app.util.AppConfig;
import app.util.JsonUtils;
import app.util.NetworkChecker;
import app.util.PermissionHelper;
import app.util.ProgressHelper;
import app.ui.dialog.SnackbarHelper;
import app.notification.NotificationChannels;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.drataro.android.R;
import com.drataro.android.utils.application.MyApplication;

import lib.net.client.callback.ResponseCallback;
import lib.net.client.queue.RequestManager;
import lib.net.client.request.ApiRequest;
import lib.net.client.request.NetworkImageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class LauncherActivity extends AppCompatActivity {

  /**
   * Created in onCreate and used only to delay and cancel redirectRunnable.
   */
  private Handler handler;

  // Registers the device when not logged in yet, otherwise opens the home screen
  private Runnable redirectRunnable = new Runnable() {
    @Override
    public void run() {
      if (!SessionPrefs.Companion.getInstance(LauncherActivity.this).isLoggedIn()) {
        registerDevice();
      } else {
        startActivity(new Intent(LauncherActivity.this, HomeActivity.class));
        LauncherActivity.this.finish();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launch_activity_launcher);
    this.handler = new Handler();
    setupPermissionButton();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // A grant continues only for the storage request code. A denial shows the permission panel
    // with permission texts, the same panel that showNoInternet fills with network texts.
    if (AppConfig.Companion.isGranted(grantResults)) {
      if (requestCode == PermissionHelper.INSTANCE.getStorageRequestCode()) {
        startLaunch();
      }
    } else {
      ((TextView) findViewById(R.id.id_text_title)).setText(R.string.string_text_permission_title);
      ((TextView) findViewById(R.id.id_text_desc)).setText(R.string.string_text_permission_desc);
      findViewById(R.id.id_linear_permission).setVisibility(View.VISIBLE);
      findViewById(R.id.id_linear_parent).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Running on every resume retries the checks when the user comes back from a permission dialog
    // or from elsewhere.
    startLaunch();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (this.handler != null) {
      this.handler.removeCallbacks(this.redirectRunnable);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Removing the pending redirect means leaving within the delay does not open the next screen;
    // the next onResume schedules it again.
    if (this.handler != null) {
      this.handler.removeCallbacks(this.redirectRunnable);
    }
  }

  private final void startLaunch() {
    PermissionHelper permissionHelper = PermissionHelper.INSTANCE;
    if (permissionHelper.checkPermission(this, permissionHelper.getStorageRequestCode())) {
      findViewById(R.id.id_linear_permission).setVisibility(View.GONE);
      findViewById(R.id.id_linear_parent).setVisibility(View.VISIBLE);
      if (NetworkChecker.INSTANCE.isNetworkAvailable(this)) {
        // Notification channels are created, and the flag updated, only when isFirstTime() returns
        // false.
        if (!SessionPrefs.Companion.getInstance(this).isFirstTime()) {
          new NotificationChannels(this);
          SessionPrefs.Companion.getInstance(this).markFirstTimeDone();
        }
        NetworkImageView imageView = findViewById(R.id.id_image);
        NetworkImageHelper.getInstance()
            .loadImage("https://service.example/Src/Images/launcher.jpg", imageView, R.drawable.placeholder_image_light);
        // A permission result followed by a resume starts the launch twice; one redirect stays.
        this.handler.removeCallbacks(this.redirectRunnable);
        // The redirect runs 2000 ms after the image load starts.
        this.handler.postDelayed(this.redirectRunnable, 2000);
      } else {
        showNoInternet();
      }
    }
  }

  /**
   * Swaps to the permission panel but with internet texts. The panel's button calls startLaunch
   * again.
   */
  private final void showNoInternet() {
    ((TextView) findViewById(R.id.id_text_title)).setText(R.string.string_text_internet_title);
    ((TextView) findViewById(R.id.id_text_desc)).setText(R.string.string_text_internet_desc);
    findViewById(R.id.id_linear_parent).setVisibility(View.GONE);
    findViewById(R.id.id_linear_permission).setVisibility(View.VISIBLE);
  }

  /**
   * For example, SDK_INT 33 with release "13" gives "Android SDK: 33 (13)".
   */
  private final String getAndroidVersion() {
    String release = Build.VERSION.RELEASE;
    StringBuilder sb = new StringBuilder();
    sb.append("Android SDK: ");
    int sdkInt = Build.VERSION.SDK_INT;
    sb.append(sdkInt);
    sb.append(" (");
    sb.append(release);
    sb.append(')');
    return sb.toString();
  }

  private final String getAndroidId() {
    return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Avoids repeating the manufacturer. For example, manufacturer "Foo" with model "Foo X1" gives
   * "Foo X1", and with model "X1" it also gives "Foo X1".
   */
  private final String getDeviceModel() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    String deviceName;
    if (model.contains(manufacturer)) {
      deviceName = model;
    } else {
      deviceName = manufacturer + ' ' + model;
    }
    return deviceName;
  }

  private final void setupPermissionButton() {
    findViewById(R.id.id_button_permission).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startLaunch();
      }
    });
  }

  /**
   * The progress dialog is local to this call and is dismissed in whichever callback runs.
   * appVersion is always sent as 1.
   */
  private final void registerDevice() {
    ProgressHelper progressHelper = new ProgressHelper(this);
    progressHelper.showDialog();
    JSONObject params = new JSONObject();
    try {
      params.put("fcm", SessionPrefs.Companion.getInstance(this).getFcmToken());
      params.put("deviceName", getDeviceModel());
      params.put("deviceId", getAndroidId());
      params.put("appVersion", 1);
      params.put("osVersion", getAndroidVersion());
    } catch (JSONException ignored) {
    }
    ApiRequest registerRequest = new ApiRequest(Request.Method.POST, "https://service.example/public/register", params.toString(), new ResponseCallback() {
      @Override
      public void onError(int code, String message) {
        super.onError(code, message);
        progressHelper.dismissDialog();
        // Any registration error shows the no-internet panel whatever the cause, so the retry
        // button can start over.
        showNoInternet();
        if (message == null) {
          throw new NullPointerException();
        }
        SnackbarHelper.INSTANCE.showMessage(LauncherActivity.this, message);
      }

      @Override
      public void onSuccess(Object response, String message) {
        super.onSuccess(response, message);
        progressHelper.dismissDialog();
        handleRegistration((JSONObject) response);
      }
    });
    RequestManager.getInstance().add(registerRequest);
  }

  private final void handleRegistration(JSONObject response) {
    // A response is accepted only if JsonUtils validates it and it has a non-null userId.
    // Otherwise nothing further happens: the dialog is already dismissed and the launch screen
    // stays.
    if (JsonUtils.INSTANCE.isValidResponse(response) && hasNonNullField(response, "userId")) {
      try {
        SessionPrefs.Companion.getInstance(this).setLoggedIn();
        SessionPrefs sessionPrefs = SessionPrefs.Companion.getInstance(this);
        if (response != null) {
          String userId = response.getString("userId");
          sessionPrefs.setUserId(userId);
          MyApplication application = MyApplication.Companion.getInstance();
          if (application != null) {
            application.init();
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
          }
          throw new NullPointerException();
        }
        throw new NullPointerException();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns false for a null object, a missing key, or a key whose value is JSON null.
   */
  private final boolean hasNonNullField(JSONObject json, String key) {
    return json != null && json.has(key) && !json.isNull(key);
  }
}
