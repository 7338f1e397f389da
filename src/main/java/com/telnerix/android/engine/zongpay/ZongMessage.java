package com.telnerix.android.engine.zongpay;

import com.telnerix.android.engine.xml.pojo.flow.ZongAction;
import com.telnerix.android.engine.xml.pojo.flow.ZongRespond;

import java.util.ArrayList;

/**
 * This class is used to define message which will ultimately navigate the view
 */
public class ZongMessage {

    ZongRespond response;
    ZongAction action;

    /**
     * inResponse must not be null.
     */
    public ZongMessage(ZongRespond inResponse) {
        response = inResponse;
        ArrayList<ZongAction> actionsList = inResponse.getActionsList();
        //use the last action of the response, or an empty one if there is none
        action = (actionsList != null && actionsList.size() > 0) ? actionsList.get(actionsList.size() - 1) : new ZongAction();
    }

    public ZongRespond getResponse() {
        return response;
    }

    public ZongAction getAction() {
        return action;
    }

    /**
     * This method decides that which view should be displayed
     * @return String: the name of the view
     */
    public String getView() {
        return getResponse().getView();
    }
}
