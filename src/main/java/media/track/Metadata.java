/*
 * Holds a fixed array of metadata entries and carries it across a Parcel. writeToParcel writes the
 * count and then each entry, and the Parcel constructor, reached through CREATOR, reads them back
 * in the same order. Both public constructors turn a null argument into an empty array, so entries
 * is never null and length() is then zero.
 */
package media.track;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed-length parcelable list of metadata entries. Equality and hash compare the elements in
 * order.
 */
public final class Metadata implements Parcelable {
    private final Entry[] entries;

    Metadata(Parcel parcel) {
        this.entries = new Entry[parcel.readInt()];
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = (Entry) parcel.readParcelable(Entry.class.getClassLoader());
        }
    }

    /**
     * The array given is kept as it is, not copied, so a caller that changes it later changes this
     * list too.
     */
    public Metadata(Entry... entries) {
        if (entries == null) {
            entries = new Entry[0];
        }
        this.entries = entries;
    }

    public Metadata(List<? extends Entry> list) {
        if (list != null) {
            Entry[] entries = new Entry[list.size()];
            this.entries = entries;
            // toArray fills the array passed in because that array has exactly list.size() slots.
            list.toArray(entries);
            return;
        }
        this.entries = new Entry[0];
    }

    public Entry get(int i) {
        return this.entries[i];
    }

    public int length() {
        return this.entries.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Metadata.class != obj.getClass()) {
            return false;
        }
        // Elements are compared in order with equals, so the same entries in another order are not
        // equal.
        return Arrays.equals(this.entries, ((Metadata) obj).entries);
    }

    public int hashCode() {
        return Arrays.hashCode(this.entries);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.entries.length);
        for (Entry entry : this.entries) {
            parcel.writeParcelable(entry, 0);
        }
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        public Metadata createFromParcel(Parcel parcel) {
            return new Metadata(parcel);
        }

        public Metadata[] newArray(int i) {
            return new Metadata[i];
        }
    };

    public interface Entry extends Parcelable {
    }
}
