package com.telnerix.android.engine.xml.pojo.flow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * XML Action Utility.<br/>
 * <br/>
 * <p>
 * Basically a POJO holder for XML actions.
 * </p>
 */
public class ZongAction implements Parcelable {

  /**
   * The type of action.
   */
  private String type;

  /**
   * The url associated with the action.
   */
  private String url;

  /**
   * The event id of the action.
   */
  private String eventId;

  /**
   * The message to pass into the action.
   */
  private String message;

  /**
   * The parameters that get passed in to the
   * action.
   */
  private ArrayList<ZongParam> paramsList;

  /**
   * Constructor
   */
  public ZongAction() {
    super();
    paramsList = new ArrayList<ZongParam>();
  }

  /**
   * Constructor : Parcelable
   *
   * @param in Parcel
   */
  public ZongAction(Parcel in) {
    // Read order must match writeToParcel exactly: type, url, eventId, message, then the param
    // count and the params.
    type = in.readString();
    url = in.readString();
    eventId = in.readString();
    message = in.readString();

    int size = in.readInt();
    // The params array is in the parcel only when the count is positive, mirroring writeToParcel.
    // A count of 0 gives an empty list.
    if (size > 0) {
      // readTypedArray fills an array whose length equals the written count.
      ZongParam[] arrayElem = ZongParam.CREATOR.newArray(size);

      in.readTypedArray(arrayElem, ZongParam.CREATOR);

      paramsList = new ArrayList<ZongParam>();
      for (ZongParam elem : arrayElem) {
        paramsList.add(elem);
      }
    } else {
      paramsList = new ArrayList<ZongParam>();
    }
  }

  /**
   * Inherited Method.
   *
   * @return int
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Write To Parcel.
   *
   * @param out Parcel
   * @param flags int
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(type);
    out.writeString(url);
    out.writeString(eventId);
    out.writeString(message);

    // paramsList must be non-null here, so setParamsList(null) makes writing fail.
    int size = paramsList.size();

    out.writeInt(size);
    if (size > 0) {
      out.writeTypedArray(paramsList.toArray(new ZongParam[size]), flags);
    }
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getEventId() {
    return eventId;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public ArrayList<ZongParam> getParamsList() {
    return paramsList;
  }

  /**
   * Keeps the caller's list itself, and the parser then adds params through getParamsList.
   */
  public void setParamsList(ArrayList<ZongParam> paramsList) {
    this.paramsList = paramsList;
  }

  /**
   * Creator for Parcelable Interface.
   */
  public static final Creator<ZongAction> CREATOR = new Creator<ZongAction>() {
    public ZongAction createFromParcel(Parcel in) {
      return new ZongAction(in);
    }

    public ZongAction[] newArray(int size) {
      return new ZongAction[size];
    }
  };
}
