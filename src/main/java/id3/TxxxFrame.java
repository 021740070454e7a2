/*
 * Represents a text ID3 frame: a frame id, an optional description and a value. Instances compare
 * and hash by all three fields. The frame is written to an Android Parcel in the order id,
 * description, value, and rebuilt from one in that same order by the package-private constructor
 * and CREATOR.
 */
package id3;

import android.os.Parcel;
import android.os.Parcelable;

import media.util.Util;

/**
 * 文本信息帧。
 */
public final class TxxxFrame extends Id3Frame {

  public final String description;
  public final String value;

  public TxxxFrame(String id, String description, String value) {
    super(id);
    this.description = description;
    this.value = value;
  }

  /* package */ TxxxFrame(Parcel in) {
    super(Util.castNonNull(in.readString()));
    // description is read without Util.castNonNull, so it may be null after a round trip; id and
    // value both go through castNonNull.
    description = in.readString();
    value = Util.castNonNull(in.readString());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    TxxxFrame other = (TxxxFrame) obj;
    // id is dereferenced directly, while description and value go through Util.areEqual, which is
    // null-aware.
    return id.equals(other.id)
        && Util.areEqual(description, other.description)
        && Util.areEqual(value, other.value);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Null description or value contributes 0; each step multiplies by 31 so that field order
    // affects the hash.
    result = 31 * result + id.hashCode();
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (value != null ? value.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return id + ": value=" + value;
  }

  // Parcelable 实现

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor, or the fields come back
    // swapped.
    dest.writeString(id);
    dest.writeString(description);
    dest.writeString(value);
  }

  public static final Parcelable.Creator<TxxxFrame> CREATOR =
      new Parcelable.Creator<TxxxFrame>() {

        @Override
        public TxxxFrame createFromParcel(Parcel in) {
          return new TxxxFrame(in);
        }

        @Override
        public TxxxFrame[] newArray(int size) {
          return new TxxxFrame[size];
        }
      };
}
