/*
 * Carries view state through a Parcel together with a map of named Bundles. writeToParcel writes
 * the parent state, then a count, a key array and a Bundle array. The private constructor reads
 * them back in the same order and pairs keys with bundles by index.
 */
package app.state.extendable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import androidx.collection.SimpleArrayMap;

public class ExtendableSavedState extends AbsSavedState
{
    /**
     * Keyed by caller-chosen strings; putting a duplicate key replaces the earlier Bundle.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>()
    {
        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel)
        {
            // Passes a null ClassLoader; the two-argument variant below lets the caller supply
            // one.
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader)
        {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size)
        {
            return new ExtendableSavedState[size];
        }
    };

    private ExtendableSavedState(Parcel source,ClassLoader classLoader)
    {
        super(source, classLoader);
        // The reads mirror writeToParcel exactly: count, then keys, then bundles. Reordering
        // either side would misread the parcel.
        final int N = source.readInt();
        final String[] keys = new String[N];
        source.readStringArray(keys);
        final Bundle[] states = new Bundle[N];
        source.readTypedArray(states, Bundle.CREATOR);
        // Sized to N up front; when N is 0 the map is simply empty.
        this.states = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++)
            this.states.put(keys[i], states[i]);
    }

    public ExtendableSavedState(Parcelable superState)
    {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    @Override
    public String toString()
    {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        final int N = states.size();
        dest.writeInt(N);
        final String[] keys = new String[N];
        final Bundle[] states = new Bundle[N];
        // Index i of keys matches index i of states, which the reading constructor relies on to
        // pair them.
        for (int i = 0; i < N; i++)
        {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }
}
