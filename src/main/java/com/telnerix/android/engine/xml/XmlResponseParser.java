package com.telnerix.android.engine.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.telnerix.android.engine.utils.LoggerUtils;
import com.telnerix.android.engine.xml.pojo.flow.ZongAction;
import com.telnerix.android.engine.xml.pojo.flow.ZongParam;
import com.telnerix.android.engine.xml.pojo.flow.ZongRespond;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * XML Parsing Engine.<br/>
 * This will parse XML responses coming from the flow server.<br/>
 * <br/>
 * <p>
 * Basically a parser using the Android SAX API.
 * </p>
 */
public class XmlResponseParser {

  /**
   * Log tag
   */
  private static final String LOG_TAG = XmlResponseParser.class
      .getSimpleName();
  private static final LoggerUtils logger = LoggerUtils.getInstance();

  /**
   * Main Entry Function to parse XML data received from flow server.<br/>
   * <br/>
   * <p>
   * The functions does not use Xpath.<br/>
   * Android uses a SAX engine to handle XML.
   * </p>
   *
   * @param is InputStream
   * @return ZongRespond, or null if parsing failed
   */
  public ZongRespond parse(InputStream is) {
    ZongRespond zgRespond = new ZongRespond();
    zgRespond.setActionsList(new ArrayList<ZongAction>());

    // Android SAX Parser
    RootElement respondRoot = new RootElement("ZgRespond");
    // Only ZgRespond/actions/action (with its message and params/param) and ZgRespond/view get
    // listeners; other elements are skipped.
    Element respondActions = respondRoot.getChild("actions");
    Element respondView = respondRoot.getChild("view");

    // Listeners must be attached before Xml.parse runs, because the content handler only reports
    // to elements set up beforehand.
    parseZgActions(respondActions, zgRespond);
    parseZgView(respondView, zgRespond);

    try {
      Xml.parse(is, Xml.Encoding.UTF_8, respondRoot.getContentHandler());
    }
    catch (Exception e) {
      logger.error(LOG_TAG, "Parse", e);
      // Any failure, including malformed XML, drops the partly filled result, so callers must
      // check for null.
      zgRespond = null;
    }
    return zgRespond;
  }

  /**
   * Each action element appends a new ZongAction. Its message and params then go to the last
   * action in the list, which relies on them being nested inside that action.
   */
  private void parseZgActions(Element nodeElem, final ZongRespond zgRespond) {
    Element respondAction = nodeElem.getChild("action");
    Element respondMessage = respondAction.getChild("message");
    Element respondParams = respondAction.getChild("params");

    // Create an action holder
    respondAction.setStartElementListener(new StartElementListener() {
      @Override
      public void start(Attributes attributes) {
        ZongAction action = new ZongAction();

        // Missing attributes come back as null and are stored that way.
        String type = attributes.getValue("type");
        String url = attributes.getValue("url");
        String eventId = attributes.getValue("eventId");

        action.setType(type);
        action.setUrl(url);
        action.setEventId(eventId);

        action.setParamsList(new ArrayList<ZongParam>());

        zgRespond.getActionsList().add(action);
      }
    });

    // Get message text
    respondMessage.setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        int len = zgRespond.getActionsList().size();
        // Message text is trimmed, unlike the view body.
        zgRespond.getActionsList().get(len - 1).setMessage(body.trim());
      }
    });

    // Grab params
    respondParams.getChild("param").setStartElementListener(
      new StartElementListener() {
        @Override
        public void start(Attributes attributes) {
          ZongParam param = new ZongParam();

          String name = attributes.getValue("name");
          String value = attributes.getValue("value");
          String isAndroidParam = attributes.getValue("isAndroidParameter");

          param.setName(name);
          param.setValue(value);
          param.setIsAndroidParam(isAndroidParam);

          int len = zgRespond.getActionsList().size();
          ZongAction action = zgRespond.getActionsList().get(len - 1);
          action.getParamsList().add(param);
        }
      });
  }

  private void parseZgView(Element nodeElem, final ZongRespond zgRespond) {
    nodeElem.setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        // The body is stored untrimmed, and with several view elements the last one wins.
        zgRespond.setView(body);
      }
    });
  }
}
