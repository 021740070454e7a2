package media.track;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed-length parcelable list of track groups. Equality and hash compare the elements in order.
 */
public final class TrackGroupArray implements Parcelable {
    private final TrackGroup[] trackGroups;

    /**
     * Reads the layout that writeToParcel writes: a count, then that many parcelables.
     */
    TrackGroupArray(Parcel parcel) {
        this.trackGroups = new TrackGroup[parcel.readInt()];
        for (int i = 0; i < this.trackGroups.length; i++) {
            this.trackGroups[i] = (TrackGroup) parcel.readParcelable(TrackGroup.class.getClassLoader());
        }
    }

    /**
     * A null varargs array becomes an empty one. The given array is kept, not copied, so later
     * writes to it show through.
     */
    public TrackGroupArray(TrackGroup... trackGroupArr) {
        if (trackGroupArr == null) {
            trackGroupArr = new TrackGroup[0];
        }
        this.trackGroups = trackGroupArr;
    }

    /**
     * A null list gives an empty array; otherwise the elements are copied in list order.
     */
    public TrackGroupArray(List<? extends TrackGroup> list) {
        if (list != null) {
            TrackGroup[] trackGroupArr = new TrackGroup[list.size()];
            this.trackGroups = trackGroupArr;
            list.toArray(trackGroupArr);
            return;
        }
        this.trackGroups = new TrackGroup[0];
    }

    /**
     * Throws ArrayIndexOutOfBoundsException outside 0..length()-1.
     */
    public TrackGroup get(int i) {
        return this.trackGroups[i];
    }

    public int length() {
        return this.trackGroups.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TrackGroupArray.class != obj.getClass()) {
            return false;
        }
        return Arrays.equals(this.trackGroups, ((TrackGroupArray) obj).trackGroups);
    }

    public int hashCode() {
        return Arrays.hashCode(this.trackGroups);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The count must be written first, because the parcel constructor sizes its array from it.
        parcel.writeInt(this.trackGroups.length);
        for (TrackGroup parcelable : this.trackGroups) {
            parcel.writeParcelable(parcelable, 0);
        }
    }

    public static final Parcelable.Creator<TrackGroupArray> CREATOR = new Parcelable.Creator<TrackGroupArray>() {
        public TrackGroupArray createFromParcel(Parcel parcel) {
            return new TrackGroupArray(parcel);
        }

        public TrackGroupArray[] newArray(int i) {
            return new TrackGroupArray[i];
        }
    };

    public interface TrackGroup extends Parcelable {
    }
}
