/*
 * Represents a private ID3 frame: an owner string plus a raw byte payload, always created with the
 * id "PRIV". Equality and hashing cover the owner and the byte contents. The frame is written to
 * an Android Parcel and rebuilt from one, and writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package id3;

import android.os.Parcel;
import android.os.Parcelable;

import media.util.Util;

import java.util.Arrays;

/**
 * 私有 ID3 帧。
 */
public final class PrivFrame extends Id3Frame {

  public final String owner;
  /**
   * Held by reference; the constructor stores the caller's array as given.
   */
  public final byte[] data;

  public PrivFrame(String owner, byte[] data) {
    super("PRIV");
    this.owner = owner;
    this.data = data;
  }

  /* package */ PrivFrame(Parcel in) {
    // The id is not stored in the parcel, so it is supplied again here.
    super("PRIV");
    owner = Util.castNonNull(in.readString());
    data = Util.castNonNull(in.createByteArray());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    PrivFrame other = (PrivFrame) obj;
    // Arrays.equals compares byte contents, so two frames with equal payloads in different arrays
    // are equal.
    return Util.areEqual(owner, other.owner) && Arrays.equals(data, other.data);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (owner != null ? owner.hashCode() : 0);
    result = 31 * result + Arrays.hashCode(data);
    return result;
  }

  @Override
  public String toString() {
    // The payload is left out, so large data never reaches the string.
    return id + ": owner=" + owner;
  }

  // Parcelable 实现

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(owner);
    // Must follow owner, because the Parcel constructor reads the string first.
    dest.writeByteArray(data);
  }

  public static final Parcelable.Creator<PrivFrame> CREATOR =
      new Parcelable.Creator<PrivFrame>() {

        @Override
        public PrivFrame createFromParcel(Parcel in) {
          return new PrivFrame(in);
        }

        @Override
        public PrivFrame[] newArray(int size) {
          return new PrivFrame[size];
        }
      };
}
