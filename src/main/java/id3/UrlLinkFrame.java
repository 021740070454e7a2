/*
 * Represents a URL link ID3 frame: a frame id, an optional description and a url string. Its
 * equality, hashing and Parcel round trip match the text frame's pattern. Fields are written in
 * the order id, description, url, and read back in that order by the package-private constructor
 * that CREATOR calls.
 */
package id3;

import android.os.Parcel;
import android.os.Parcelable;

import media.util.Util;

/**
 * URL 链接 ID3 帧。
 */
public final class UrlLinkFrame extends Id3Frame {

  public final String description;
  public final String url;

  public UrlLinkFrame(String id, String description, String url) {
    super(id);
    this.description = description;
    this.url = url;
  }

  /* package */ UrlLinkFrame(Parcel in) {
    super(Util.castNonNull(in.readString()));
    // description may come back null, while id and url are passed through Util.castNonNull.
    description = in.readString();
    url = Util.castNonNull(in.readString());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    UrlLinkFrame other = (UrlLinkFrame) obj;
    // Frames with the same url but different ids or descriptions are not equal.
    return id.equals(other.id)
        && Util.areEqual(description, other.description)
        && Util.areEqual(url, other.url);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Starts from 17 and folds in id, description and url, in that order, with factor 31; null
    // fields add 0.
    result = 31 * result + id.hashCode();
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (url != null ? url.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The description is omitted from the text form.
    return id + ": url=" + url;
  }

  // Parcelable 实现

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here must match the Parcel constructor, which reads id, then description, then
    // url.
    dest.writeString(id);
    dest.writeString(description);
    dest.writeString(url);
  }

  public static final Parcelable.Creator<UrlLinkFrame> CREATOR =
      new Parcelable.Creator<UrlLinkFrame>() {

        @Override
        public UrlLinkFrame createFromParcel(Parcel in) {
          return new UrlLinkFrame(in);
        }

        @Override
        public UrlLinkFrame[] newArray(int size) {
          return new UrlLinkFrame[size];
        }
      };
}
