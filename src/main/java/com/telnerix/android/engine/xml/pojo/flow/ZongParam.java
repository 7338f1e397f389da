package com.telnerix.android.engine.xml.pojo.flow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * XML Param Utility.<br/>
 * <br/>
 * <p>
 * Basically a POJO holder for the params of an XML action.
 * </p>
 */
public class ZongParam implements Parcelable {

  /**
   * The name of the param.
   */
  private String name;

  /**
   * The value sent in by the server.
   */
  private String value;

  /**
   * True when the application fills this param in (attribute isAndroidParameter).
   */
  private boolean isAndroidParam;

  /**
   * Constructor
   */
  public ZongParam() {
    super();
  }

  /**
   * Constructor : Parcelable
   *
   * @param in Parcel
   */
  public ZongParam(Parcel in) {
    // Read order must match writeToParcel: name, value, flag.
    name = in.readString();
    value = in.readString();
    isAndroidParam = in.readInt() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(name);
    out.writeString(value);
    out.writeInt(isAndroidParam ? 1 : 0);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isAndroidParam() {
    return isAndroidParam;
  }

  /**
   * @param isAndroidParam the raw attribute: "true" (any case) sets the flag, anything else or
   * null clears it
   */
  public void setIsAndroidParam(String isAndroidParam) {
    this.isAndroidParam = Boolean.parseBoolean(isAndroidParam);
  }

  /**
   * Creator for Parcelable Interface.
   */
  public static final Creator<ZongParam> CREATOR = new Creator<ZongParam>() {
    public ZongParam createFromParcel(Parcel in) {
      return new ZongParam(in);
    }

    public ZongParam[] newArray(int size) {
      return new ZongParam[size];
    }
  };
}
