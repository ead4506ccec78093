/*
 * Checks that ExtendableSavedState keeps its map of keyed Bundles through writeToParcel and
 * CREATOR, the path Android uses to save view state.
 */
package app.state.extendable;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Bundle and Parcel classes a plain JVM lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void keyedBundlesSurviveAParcelRoundTrip() {
        // EMPTY_STATE means no parent state, so only the map is under test.
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle list = new Bundle();
        list.putInt("scroll", 42);
        Bundle sheet = new Bundle();
        sheet.putString("title", "Share");
        state.states.put("list", list);
        state.states.put("sheet", sheet);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding lets CREATOR read from the start.
        parcel.setDataPosition(0);
        ExtendableSavedState copy = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, copy.states.size());
        assertEquals(42, copy.states.get("list").getInt("scroll"));
        assertEquals("Share", copy.states.get("sheet").getString("title"));
    }
}
