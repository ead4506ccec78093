/*
 * Drives FeedbackActivity's form. A valid entry is posted to BackendStub, a toast is shown and the
 * screen closes. The fields are checked in order (name, mobile, email, message), and the first
 * failing field is selected and coloured in the error colour. With no network, only the connection
 * toast appears. The activity field must be set before the field and submit helpers are used.
 */
package com.drataro.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

public class FeedbackActivityTest extends AppTestCase {

    private FeedbackActivity activity;

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void submit(String name, String mobile, String email, String message) {
        field(R.id.id_edit_name).setText(name);
        field(R.id.id_edit_mobile).setText(mobile);
        field(R.id.id_edit_email).setText(email);
        field(R.id.id_edit_msg).setText(message);
        activity.findViewById(R.id.id_button_submit).performClick();
    }

    /**
     * settle runs first so that a request sent asynchronously has time to be recorded; without it,
     * the check could pass only because nothing had arrived yet.
     */
    private boolean nothingSent() {
        settle();
        return BackendStub.requests().stream().noneMatch(r -> r.contains("/public/feedback"));
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_text_message)).getText().toString();
    }

    @Test
    public void validFormIsSentStoredAndTheScreenCloses() {
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        submit("Ana", "5551234", "ana@example.com", "Nice walls");
        assertTrue(waitFor(activity::isFinishing));
        // The mobile field is sent under the key "number". Map equality ignores order but requires
        // exactly these four keys.
        assertEquals(Map.of("name", "Ana", "number", "5551234", "email", "ana@example.com", "message", "Nice walls"), BackendStub.feedback().get(0));
        assertEquals(app.getString(R.string.string_toast_feedback), toast());
    }

    @Test
    public void eachMissingOrMalformedFieldIsRefusedInOrder() {
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        int error = ContextCompat.getColor(app, R.color.colorErrorMessage);
        // With every field empty, only the name field is flagged, because validation stops at the
        // first failure. Each following submit fills one more field, and the next asserts show
        // that the earlier field's selected state is cleared.
        submit("", "", "", "");
        assertTrue(field(R.id.id_edit_name).isSelected());
        assertEquals(error, field(R.id.id_edit_name).getCurrentHintTextColor());
        submit("Ana", "", "", "");
        assertFalse(field(R.id.id_edit_name).isSelected());
        assertTrue(field(R.id.id_edit_mobile).isSelected());
        assertEquals(error, field(R.id.id_edit_mobile).getCurrentHintTextColor());
        submit("Ana", "5551234", "", "");
        assertTrue(field(R.id.id_edit_email).isSelected());
        assertEquals(error, field(R.id.id_edit_email).getCurrentHintTextColor());
        // "ana@" is not empty, so the error colour shows in the text colour rather than in the
        // hint colour.
        submit("Ana", "5551234", "ana@", "");
        assertTrue(field(R.id.id_edit_email).isSelected());
        assertEquals(error, field(R.id.id_edit_email).getCurrentTextColor());
        submit("Ana", "5551234", "ana@example.com", "");
        assertFalse(field(R.id.id_edit_email).isSelected());
        assertTrue(field(R.id.id_edit_msg).isSelected());
        assertEquals(error, field(R.id.id_edit_msg).getCurrentHintTextColor());
        assertTrue(nothingSent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheConnectionToastAndSendsNothing() {
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With a null active network, the activity sees the device as offline before any request
        // is made.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        submit("Ana", "5551234", "ana@example.com", "Nice walls");
        assertEquals("Check connection and Try Again", toast());
        assertTrue(nothingSent());
        assertFalse(activity.isFinishing());
    }
}
