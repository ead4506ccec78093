package com.drataro.android.ui.activity;

import android.app.Activity;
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

import lib.net.client.callback.ResponseCallback;
import lib.net.client.queue.RequestCanceller;
import lib.net.client.queue.RequestManager;
import lib.net.client.request.StatusRequest;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that takes name, mobile, email and message, posts them as one JSON body, and closes
 * itself once the server reports success.
 */
public final class FeedbackActivity extends AppCompatActivity {

  /**
   * Map from view id to the view found for it. It is created on first use by findCachedView.
   */
  private HashMap viewCache;

  private ContactUsModel feedbackForm;

  private ProgressHelper loadingDialog;

  private StatusRequest feedbackRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity_feedback);
    loadingDialog = new ProgressHelper(this);
    // The form's text fields start as null. validateForm fills them only after every check passes,
    // so submitFeedback must run only after validateForm returns true.
    feedbackForm = new ContactUsModel(null, null, null, null, 15, null);
    setupToolbar();
    setupSubmitButton();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up arrow closes the screen. The event is still passed on to the superclass.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Cancels the feedback request after the back handling. The field stays null until the first
    // submit.
    RequestCanceller.cancel(new Object[]{this.feedbackRequest});
  }

  private final void setupToolbar() {
    View findViewById = findViewById(R.id.id_app_bar);
    Toolbar toolbar = (Toolbar) findViewById;
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.string_activity_name_feedback);
    }
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * A tap runs validation first, then the connectivity check, and only then sends the request.
   */
  private final void setupSubmitButton() {
    ((Button) findCachedView(ResourceIds.id_button_submit)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Nothing is sent while a field is missing or invalid
        if (!validateForm()) {
          return;
        }
        // When offline, a toast is shown and the form is left as typed so the user can tap again.
        if (NetworkChecker.INSTANCE.isNetworkAvailable(FeedbackActivity.this)) {
          submitFeedback();
        } else {
          ToastHelper.Companion.getInstance().showToast(FeedbackActivity.this, "Check connection and Try Again");
        }
      }
    });
  }

  /**
   * Checks name, mobile, email and message in that order and stops at the first failure. The
   * failing field is marked selected and colored, and every field except the message also gets
   * focus. Returns true only after all four texts are copied into feedbackForm.
   */
  private final boolean validateForm() {
    EditText editText = (EditText) findCachedView(ResourceIds.id_edit_name);
    if (TextUtils.isEmpty(editText.getText())) {
      EditText editText2 = (EditText) findCachedView(ResourceIds.id_edit_name);
      editText2.setSelected(true);
      ((EditText) findCachedView(ResourceIds.id_edit_name)).setHintTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      ((EditText) findCachedView(ResourceIds.id_edit_name)).requestFocus();
      return false;
    }
    // A field that passes has its error marking reset, so a retry clears highlights left by an
    // earlier failed check.
    EditText editText3 = (EditText) findCachedView(ResourceIds.id_edit_name);
    editText3.setSelected(false);
    ((EditText) findCachedView(ResourceIds.id_edit_name)).setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint));
    EditText editText4 = (EditText) findCachedView(ResourceIds.id_edit_mobile);
    if (TextUtils.isEmpty(editText4.getText())) {
      EditText editText5 = (EditText) findCachedView(ResourceIds.id_edit_mobile);
      editText5.setSelected(true);
      ((EditText) findCachedView(ResourceIds.id_edit_mobile)).setHintTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      ((EditText) findCachedView(ResourceIds.id_edit_mobile)).requestFocus();
      return false;
    }
    EditText editText6 = (EditText) findCachedView(ResourceIds.id_edit_mobile);
    editText6.setSelected(false);
    ((EditText) findCachedView(ResourceIds.id_edit_mobile)).setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint));
    EditText editText7 = (EditText) findCachedView(ResourceIds.id_edit_email);
    if (TextUtils.isEmpty(editText7.getText())) {
      EditText editText8 = (EditText) findCachedView(ResourceIds.id_edit_email);
      editText8.setSelected(true);
      ((EditText) findCachedView(ResourceIds.id_edit_email)).setHintTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      ((EditText) findCachedView(ResourceIds.id_edit_email)).requestFocus();
      return false;
    }
    // The format check runs only on a non-empty email. A mismatch colors the typed text rather
    // than the hint, because the hint is not shown while the field has text.
    Pattern pattern = Patterns.EMAIL_ADDRESS;
    EditText editText9 = (EditText) findCachedView(ResourceIds.id_edit_email);
    if (!pattern.matcher(editText9.getText().toString()).matches()) {
      EditText editText10 = (EditText) findCachedView(ResourceIds.id_edit_email);
      editText10.setSelected(true);
      ((EditText) findCachedView(ResourceIds.id_edit_email)).setTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      ((EditText) findCachedView(ResourceIds.id_edit_email)).requestFocus();
      return false;
    }
    ((EditText) findCachedView(ResourceIds.id_edit_email)).setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    EditText editText11 = (EditText) findCachedView(ResourceIds.id_edit_email);
    editText11.setSelected(false);
    ((EditText) findCachedView(ResourceIds.id_edit_email)).setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint));
    EditText editText12 = (EditText) findCachedView(ResourceIds.id_edit_msg);
    // An empty message colors the hint and selects the field but does not request focus.
    if (TextUtils.isEmpty(editText12.getText())) {
      ((EditText) findCachedView(ResourceIds.id_edit_msg)).setHintTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
      EditText editText13 = (EditText) findCachedView(ResourceIds.id_edit_msg);
      editText13.setSelected(true);
      return false;
    }
    ((EditText) findCachedView(ResourceIds.id_edit_msg)).setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    EditText editText14 = (EditText) findCachedView(ResourceIds.id_edit_msg);
    editText14.setSelected(false);
    ((EditText) findCachedView(ResourceIds.id_edit_msg)).setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint));
    // feedbackForm is assigned in onCreate, so these branches throw only if validation runs before
    // onCreate.
    ContactUsModel feedbackForm2 = this.feedbackForm;
    if (feedbackForm2 != null) {
      EditText editText15 = (EditText) findCachedView(ResourceIds.id_edit_name);
      feedbackForm2.setName(editText15.getText().toString());
      ContactUsModel feedbackForm3 = this.feedbackForm;
      if (feedbackForm3 != null) {
        EditText editText16 = (EditText) findCachedView(ResourceIds.id_edit_mobile);
        feedbackForm3.setContact(editText16.getText().toString());
        ContactUsModel feedbackForm4 = this.feedbackForm;
        if (feedbackForm4 != null) {
          EditText editText17 = (EditText) findCachedView(ResourceIds.id_edit_email);
          feedbackForm4.setEmail(editText17.getText().toString());
          ContactUsModel feedbackForm5 = this.feedbackForm;
          if (feedbackForm5 != null) {
            EditText editText18 = (EditText) findCachedView(ResourceIds.id_edit_msg);
            feedbackForm5.setMessage(editText18.getText().toString());
            return true;
          }
          throw new NullPointerException();
        }
        throw new NullPointerException();
      }
      throw new NullPointerException();
    }
    throw new NullPointerException();
  }

  /**
   * Builds the body from the values validateForm stored. The JSON key "number" carries the contact
   * (mobile) field.
   */
  private final void submitFeedback() {
    JSONObject feedbackData = new JSONObject();
    try {
      ContactUsModel feedbackForm2 = this.feedbackForm;
      if (feedbackForm2 != null) {
        feedbackData.put("name", feedbackForm2.getName());
        ContactUsModel feedbackForm3 = this.feedbackForm;
        if (feedbackForm3 != null) {
          feedbackData.put("email", feedbackForm3.getEmail());
          ContactUsModel feedbackForm4 = this.feedbackForm;
          if (feedbackForm4 != null) {
            feedbackData.put("number", feedbackForm4.getContact());
            ContactUsModel feedbackForm5 = this.feedbackForm;
            if (feedbackForm5 != null) {
              feedbackData.put("message", feedbackForm5.getMessage());
            } else {
              throw new NullPointerException();
            }
          } else {
            throw new NullPointerException();
          }
        } else {
          throw new NullPointerException();
        }
      } else {
        throw new NullPointerException();
      }
    } catch (JSONException e2) {
    }
    // If a put throws JSONException, the partly built object is still sent.
    ProgressHelper progressHelper = this.loadingDialog;
    if (progressHelper != null) {
      progressHelper.showDialog();
    }
    // The request is kept in a field so onBackPressed can cancel it.
    this.feedbackRequest = new StatusRequest(1, "https://service.example/public/feedback", feedbackData.toString(), new ResponseCallback() {
      @Override
      public void onError(int code, String message) {
        super.onError(code, message);
        ProgressHelper dialog = loadingDialog;
        if (dialog != null) {
          dialog.dismissDialog();
        }
        // A failure with a null message only hides the dialog.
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
        // A null status throws, after the dialog is already hidden.
        if (status == null) {
          throw new NullPointerException();
        }
        // On success the screen shows a toast and finishes. Any other status keeps the form filled
        // so it can be sent again.
        if (requestManager.isSuccess(status)) {
          ToastHelper toastHelper = ToastHelper.Companion.getInstance();
          Activity activity = FeedbackActivity.this;
          String text = activity.getString(R.string.string_toast_feedback);
          toastHelper.showToast(activity, text, 1);
          FeedbackActivity.this.finish();
        } else {
          SnackbarHelper.INSTANCE.showMessage(FeedbackActivity.this, R.string.connection_something_went_wrong);
        }
      }
    });
    RequestManager.getInstance().add(this.feedbackRequest);
  }

  /**
   * Looks each id up once and reuses the view afterwards. A null lookup result is stored but not
   * treated as a hit, so a missing id is searched again on every call.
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
