/*
 * Shows a feedback form with name, mobile, email and message fields, checks them, and posts them
 * as JSON to a feedback endpoint. A submit click runs validateForm, which copies the four values
 * into feedbackForm only when all pass. If the network is available, submitFeedback then reads
 * feedbackForm back into a JSON body, shows loadingDialog and queues feedbackRequest. Its callback
 * dismisses the dialog and either finishes on a success status or shows a snackbar. Pressing back
 * cancels the stored request, and every field lookup goes through findCachedView, which keeps each
 * view by id.
 */
package com.drataro.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.resources.ResourceIds;
import app.model.ContactUsModel;
import app.util.NetworkChecker;
import app.util.ProgressHelper;
import app.util.ToastHelper;
import app.ui.dialog.SnackbarHelper;

import com.drataro.android.R;

import com.android.volley.Request;

import lib.net.client.callback.ResponseCallback;
import lib.net.client.queue.RequestCanceller;
import lib.net.client.queue.RequestManager;
import lib.net.client.request.StatusRequest;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackActivity extends AppCompatActivity {

  /**
   * Maps an Integer view id to the View found for it. It is created lazily by findCachedView, and
   * because the map is raw, callers must cast what it returns.
   */
  private HashMap viewCache;

  /**
   * Holds the last set of values that passed validation. Only validateForm writes it, at its end,
   * and submitFeedback reads it, so a submit relies on validation having succeeded just before.
   */
  private ContactUsModel feedbackForm;

  private ProgressHelper loadingDialog;

  /**
   * The most recently queued submit, kept so onBackPressed can cancel it. It is null until the
   * first submit, and each new submit replaces it.
   */
  private StatusRequest feedbackRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity_feedback);
    loadingDialog = new ProgressHelper(this);
    // The text fields start null and are filled by validateForm before any submit reads them.
    feedbackForm = new ContactUsModel(null, null, null, null, 15, null);
    setupToolbar();
    setupSubmitButton();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item is the up arrow enabled in setupToolbar. It closes the screen and still passes
    // the item on to super.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Hands the last queued request to the canceller. Before any submit the value passed is null.
    RequestCanceller.cancel(this.feedbackRequest);
  }

  private final void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.id_app_bar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.string_activity_name_feedback);
    }
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  private final void setupSubmitButton() {
    ((Button) findCachedView(ResourceIds.id_button_submit)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Nothing is sent while a field is missing or invalid
        if (!validateForm()) {
          return;
        }
        // Connectivity is checked only after validation, so an offline user still sees field
        // errors first.
        if (NetworkChecker.INSTANCE.isNetworkAvailable(FeedbackActivity.this)) {
          submitFeedback();
        } else {
          ToastHelper.Companion.getInstance().showToast(FeedbackActivity.this, "Check connection and Try Again");
        }
      }
    });
  }

  /**
   * Checks name, mobile, email and message in that order and stops at the first failure, marking
   * that field selected and coloring it as an error. Each field that passes has its styling reset
   * before the next check. For example, with a filled name and an empty mobile it returns false at
   * the mobile check, and the email and message styling is left untouched. Mobile is checked only
   * for emptiness, not format.
   */
  private final boolean validateForm() {
    if (TextUtils.isEmpty(((EditText) findCachedView(ResourceIds.id_edit_name)).getText())) {
      findCachedView(ResourceIds.id_edit_name).setSelected(true);
      ((EditText) findCachedView(ResourceIds.id_edit_name)).setHintTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      ((EditText) findCachedView(ResourceIds.id_edit_name)).requestFocus();
      return false;
    }
    findCachedView(ResourceIds.id_edit_name).setSelected(false);
    ((EditText) findCachedView(ResourceIds.id_edit_name)).setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint));
    if (TextUtils.isEmpty(((EditText) findCachedView(ResourceIds.id_edit_mobile)).getText())) {
      findCachedView(ResourceIds.id_edit_mobile).setSelected(true);
      ((EditText) findCachedView(ResourceIds.id_edit_mobile)).setHintTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      ((EditText) findCachedView(ResourceIds.id_edit_mobile)).requestFocus();
      return false;
    }
    findCachedView(ResourceIds.id_edit_mobile).setSelected(false);
    ((EditText) findCachedView(ResourceIds.id_edit_mobile)).setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint));
    if (TextUtils.isEmpty(((EditText) findCachedView(ResourceIds.id_edit_email)).getText())) {
      findCachedView(ResourceIds.id_edit_email).setSelected(true);
      ((EditText) findCachedView(ResourceIds.id_edit_email)).setHintTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      ((EditText) findCachedView(ResourceIds.id_edit_email)).requestFocus();
      return false;
    }
    Pattern pattern = Patterns.EMAIL_ADDRESS;
    // An address that fails the platform pattern turns the text red, not the hint, since the text
    // is present. For example, "user@host" fails because the pattern needs a dot in the domain.
    if (!pattern.matcher(((EditText) findCachedView(ResourceIds.id_edit_email)).getText().toString()).matches()) {
      findCachedView(ResourceIds.id_edit_email).setSelected(true);
      ((EditText) findCachedView(ResourceIds.id_edit_email)).setTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      ((EditText) findCachedView(ResourceIds.id_edit_email)).requestFocus();
      return false;
    }
    ((EditText) findCachedView(ResourceIds.id_edit_email)).setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    findCachedView(ResourceIds.id_edit_email).setSelected(false);
    ((EditText) findCachedView(ResourceIds.id_edit_email)).setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint));
    // An empty message colors the hint and selects the field but does not request focus.
    if (TextUtils.isEmpty(((EditText) findCachedView(ResourceIds.id_edit_msg)).getText())) {
      ((EditText) findCachedView(ResourceIds.id_edit_msg)).setHintTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      findCachedView(ResourceIds.id_edit_msg).setSelected(true);
      return false;
    }
    ((EditText) findCachedView(ResourceIds.id_edit_msg)).setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    findCachedView(ResourceIds.id_edit_msg).setSelected(false);
    ((EditText) findCachedView(ResourceIds.id_edit_msg)).setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint));
    // feedbackForm is assigned in onCreate, so these calls throw only if validation runs before
    // onCreate.
    this.feedbackForm.setName(((EditText) findCachedView(ResourceIds.id_edit_name)).getText().toString());
    this.feedbackForm.setContact(((EditText) findCachedView(ResourceIds.id_edit_mobile)).getText().toString());
    this.feedbackForm.setEmail(((EditText) findCachedView(ResourceIds.id_edit_email)).getText().toString());
    this.feedbackForm.setMessage(((EditText) findCachedView(ResourceIds.id_edit_msg)).getText().toString());
    return true;
  }

  private final void submitFeedback() {
    JSONObject feedbackData = new JSONObject();
    try {
      // Builds the request body from feedbackForm. The mobile value is sent under the key
      // "number".
      feedbackData.put("name", this.feedbackForm.getName());
      feedbackData.put("email", this.feedbackForm.getEmail());
      feedbackData.put("number", this.feedbackForm.getContact());
      feedbackData.put("message", this.feedbackForm.getMessage());
    } catch (JSONException e) {
    }
    ProgressHelper progressHelper = this.loadingDialog;
    // The dialog is shown before the request is queued, and both callbacks dismiss it.
    if (progressHelper != null) {
      progressHelper.showDialog();
    }
    this.feedbackRequest = new StatusRequest(Request.Method.POST, "https://service.example/public/feedback", feedbackData.toString(), new ResponseCallback() {
      @Override
      public void onError(int code, String message) {
        super.onError(code, message);
        ProgressHelper dialog = loadingDialog;
        if (dialog != null) {
          dialog.dismissDialog();
        }
        // A null error message shows nothing, though the dialog is still dismissed.
        if (message != null) {
          SnackbarHelper.INSTANCE.showMessage(FeedbackActivity.this, message);
        }
      }

      @Override
      public void onStatusResponse(Integer status) {
        super.onStatusResponse(status);
        ProgressHelper dialog = loadingDialog;
        if (dialog != null) {
          dialog.dismissDialog();
        }
        RequestManager requestManager = RequestManager.getInstance();
        if (status == null) {
          throw new NullPointerException();
        }
        // RequestManager decides which status codes count as success. On success a toast is shown
        // and the screen closes; on any other status a generic snackbar appears.
        if (requestManager.isSuccess(status)) {
          ToastHelper.Companion.getInstance().showToast(FeedbackActivity.this, getString(R.string.string_toast_feedback), 1);
          FeedbackActivity.this.finish();
        } else {
          SnackbarHelper.INSTANCE.showMessage(FeedbackActivity.this, R.string.connection_something_went_wrong);
        }
      }
    });
    // The request is queued only after feedbackRequest is assigned, so a back press can always
    // reach the request in flight.
    RequestManager.getInstance().add(this.feedbackRequest);
  }

  /**
   * The first call for an id runs findViewById and stores the result, and later calls return the
   * stored view. A null result is stored too, but since get returns null the lookup simply runs
   * again next time.
   */
  public View findCachedView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View cachedView = (View) this.viewCache.get(Integer.valueOf(viewId));
    if (cachedView != null) {
      return cachedView;
    }
    View findViewById = findViewById(viewId);
    this.viewCache.put(Integer.valueOf(viewId), findViewById);
    return findViewById;
  }
}
