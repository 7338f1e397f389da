package com.telnerix.android.engine.xml.pojo.flow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * XML Respond Utility.<br/>
 * <br/>
 * <p>
 * Basically a POJO holder for parsed XML Tree.
 * </p>
 */
public class ZongRespond implements Parcelable {

  /**
   * A set of actions sent in by the server.
   */
  private ArrayList<ZongAction> actionsList;

  /**
   * Layout View (if any).
   */
  private String view;

  /**
   * Constructor
   */
  public ZongRespond() {
    super();
    actionsList = new ArrayList<ZongAction>();
  }

  /**
   * Constructor : Parcelable
   *
   * @param in Parcel
   */
  public ZongRespond(Parcel in) {
    // Read order must match writeToParcel: view, then the action count, then the actions. Each
    // action is rebuilt by its own parcel constructor, together with its params.
    view = in.readString();

    int size = in.readInt();
    // Actions follow only when the count is positive, as written in writeToParcel.
    if (size > 0) {
      ZongAction[] arrayElem = ZongAction.CREATOR.newArray(size);

      in.readTypedArray(arrayElem, ZongAction.CREATOR);

      actionsList = new ArrayList<ZongAction>();
      for (ZongAction elem : arrayElem) {
        actionsList.add(elem);
      }
    } else {
      actionsList = new ArrayList<ZongAction>();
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
    out.writeString(view);

    // actionsList must be non-null here.
    int size = actionsList.size();

    out.writeInt(size);
    if (size > 0) {
      out.writeTypedArray(actionsList.toArray(new ZongAction[size]), flags);
    }
  }

  public ArrayList<ZongAction> getActionsList() {
    return actionsList;
  }

  /**
   * Stores the given list, not a copy, and the parser appends actions to it while parsing.
   */
  public void setActionsList(ArrayList<ZongAction> actionsList) {
    this.actionsList = actionsList;
  }

  public String getView() {
    return view;
  }

  public void setView(String view) {
    this.view = view;
  }

  /**
   * Creator for Parcelable Interface.
   */
  public static final Creator<ZongRespond> CREATOR = new Creator<ZongRespond>() {
    public ZongRespond createFromParcel(Parcel in) {
      return new ZongRespond(in);
    }

    public ZongRespond[] newArray(int size) {
      return new ZongRespond[size];
    }
  };
}
