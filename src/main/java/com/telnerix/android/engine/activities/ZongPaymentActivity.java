/*
 * Drives the payment screen from the flow server's answers. onCreate checks the request, builds
 * the views and sends the root exchange. Each answer arrives through handler on the main thread
 * and picks a view in showMessage or showEnd. The OK button then sends the next step from onOk,
 * with the values held in mapping. currentView and current carry the step between showMessage and
 * onOk, and showWaiting clears currentView while a request is out.
 */
package com.telnerix.android.engine.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnerix.android.engine.provider.ZongPersistanceHelper;
import com.telnerix.android.engine.utils.LoggerUtils;
import com.telnerix.android.engine.zongpay.ZongExchange;
import com.telnerix.android.engine.zongpay.ZongMessage;
import com.telnerix.android.engine.zongpay.ZongService;
import com.telnerix.android.engine.zongpay.ZongUriResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Carrier billing screen, started with the action "com.telnerix.mobile.PAYMENT.<package>" and the
 * extra "request" (ZongPaymentRequest). It runs the flow server's steps: the server names the view
 * to show ("msisdn": ask the phone number, "confirm": pick a price point and buy, "success": paid,
 * any other: the end of the flow, its message shown). The buy step is sent as the inventory
 * exchange and its answer is kept in ZongPersistanceProvider under the transaction reference.
 * Result: RESULT_OK with int extra "selectPricePointIndex" (index in the request's price points)
 * when paid, else RESULT_CANCELED.
 */
public class ZongPaymentActivity extends Activity {

    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_SELECTED_INDEX = "selectPricePointIndex";

    public static final String VIEW_MSISDN = "msisdn";
    public static final String VIEW_CONFIRM = "confirm";
    public static final String VIEW_SUCCESS = "success";

    /** Names of the values the application fills into the server's android params. */
    public static final String PARAM_MSISDN = "msisdn";
    /**
     * In the root params, each price point's reference goes under this name plus its index; the
     * buy step sends the chosen one under the bare name.
     */
    public static final String PARAM_ITEM_REF = "itemRef";

    private static final String LOG_TAG = ZongPaymentActivity.class.getSimpleName();
    private static final LoggerUtils logger = LoggerUtils.getInstance();

    private ZongPaymentRequest request;
    private ZongExchange exchange;
    private ZongMessage current;
    private String currentView;
    /**
     * Values sent with each step. It starts with the request's phone number and later takes the
     * typed number and the chosen item reference.
     */
    private final HashMap<String, String> mapping = new HashMap<String, String>();
    /**
     * Index of the bought price point; it stays 0 unless a confirm step sets it.
     */
    private int selectedIndex;

    private TextView messageText;
    private EditText msisdnInput;
    private RadioGroup pricePointsGroup;
    private Button okBtn;

    /**
     * Bound to the main looper so that the exchange's answers can touch the views; answers that
     * come after finish are dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing())
                return;
            switch (msg.what) {
            case ZongService.MSG_INVENTORY:
                // The buy step's answer: its raw XML is stored before the next view is shown.
                storeInventory(msg.getData().getByteArray(ZongService.KEY_SERIAL_XML));
                showMessage((ZongMessage) msg.obj);
                break;
            case ZongService.MSG_RESPONSE:
                showMessage((ZongMessage) msg.obj);
                break;
            default:
                // Any other code ends the flow, with obj as the text shown.
                showEnd((String) msg.obj);
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getParcelableExtra(EXTRA_REQUEST);
        // Without a URL or any price point there is no flow to run, so the screen closes as
        // canceled before any view or exchange exists.
        if (request == null || request.getUrl() == null || request.getPricepointsList().isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The views come first, because showWaiting and every answer write to them.
        buildViews();

        mapping.put(PARAM_MSISDN, request.getPhoneNumber());
        exchange = new ZongExchange(new ZongUriResolver(request.getUrl()), handler);
        showWaiting();
        exchange.doRootMessageExchange(getRootParams());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exchange is null when onCreate closed the screen early.
        if (exchange != null)
            exchange.closeExchange();
    }

    private HashMap<String, String> getRootParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerKey", request.getCustomerKey());
        params.put("appName", request.getAppName());
        params.put("transactionRef", request.getTransactionRef());
        params.put("country", request.getCountry());
        params.put("currency", request.getCurrency());
        params.put("lang", request.getLang());
        params.put("mno", request.getMno());
        params.put(PARAM_MSISDN, request.getPhoneNumber());
        params.put("simulation", Boolean.toString(request.getSimulationMode()));
        ArrayList<ZongPricePointsElement> pps = request.getPricepointsList();
        // Price points go as numbered keys: two points give pricePoints=2 and itemRef0, amount0,
        // ..., label1; Float.toString(1.5f) sends "1.5".
        params.put("pricePoints", Integer.toString(pps.size()));
        for (int i = 0; i < pps.size(); i++) {
            ZongPricePointsElement pp = pps.get(i);
            params.put(PARAM_ITEM_REF + i, pp.getItemRef());
            params.put("amount" + i, Float.toString(pp.getAmount()));
            params.put("quantity" + i, Integer.toString(pp.getQuantity()));
            params.put("itemDesc" + i, pp.getItemDesc());
            params.put("label" + i, pp.getLabel());
        }
        return params;
    }

    private void buildViews() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);

        TextView title = new TextView(this);
        title.setText("Pay by mobile phone");
        title.setTextSize(20);
        layout.addView(title);

        messageText = new TextView(this);
        layout.addView(messageText);

        msisdnInput = new EditText(this);
        msisdnInput.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(msisdnInput);

        pricePointsGroup = new RadioGroup(this);
        ArrayList<ZongPricePointsElement> pps = request.getPricepointsList();
        for (int i = 0; i < pps.size(); i++) {
            ZongPricePointsElement pp = pps.get(i);
            RadioButton rb = new RadioButton(this);
            // Ids start at 1 so that id - 1 in onOk is the price point's list index; for example,
            // the third button, id 3, is index 2.
            rb.setId(i + 1);
            // Locale.US keeps a dot in the amount on any device, so 0.99 shows as "0.99".
            rb.setText(pp.getLabel() + "  " + String.format(Locale.US, "%.2f", pp.getAmount()) + " " + request.getCurrency());
            pricePointsGroup.addView(rb);
        }
        // The first price point is chosen until the user picks another.
        pricePointsGroup.check(1);
        layout.addView(pricePointsGroup);

        okBtn = new Button(this);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOk();
            }
        });
        layout.addView(okBtn);

        Button cancelBtn = new Button(this);
        cancelBtn.setText("Cancel");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancelBtn);

        setContentView(layout);
    }

    private void showWaiting() {
        // With currentView null and current still set, onOk does nothing until the answer arrives.
        currentView = null;
        messageText.setText("Connecting...");
        msisdnInput.setVisibility(View.GONE);
        pricePointsGroup.setVisibility(View.GONE);
        okBtn.setVisibility(View.GONE);
    }

    private void showMessage(ZongMessage msg) {
        current = msg;
        // A missing view name counts as empty, which falls through to showEnd.
        String view = (msg.getView() != null) ? msg.getView().trim() : "";
        String text = msg.getAction().getMessage();
        if (request.getDebugMode())
            logger.debug(LOG_TAG, "View", view, text);

        // Success needs no action URL; the result carries the index chosen at the confirm step.
        if (VIEW_SUCCESS.equals(view)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_INDEX, selectedIndex));
            finish();
            return;
        }
        // A step view is only followed when its action says where to go next.
        if (msg.getAction().getUrl() == null || !(VIEW_MSISDN.equals(view) || VIEW_CONFIRM.equals(view))) {
            showEnd(text);
            return;
        }
        currentView = view;
        messageText.setText(text);
        okBtn.setVisibility(View.VISIBLE);
        // The phone field is refilled from mapping, so a repeated number step shows the number
        // sent last.
        if (VIEW_MSISDN.equals(view)) {
            msisdnInput.setText(mapping.get(PARAM_MSISDN));
            msisdnInput.setVisibility(View.VISIBLE);
            okBtn.setText("Continue");
        } else {
            pricePointsGroup.setVisibility(View.VISIBLE);
            okBtn.setText("Buy");
        }
    }

    /**
     * The flow ended without payment: shows why, OK closes the screen as canceled.
     */
    private void showEnd(String text) {
        // Clearing current makes the next OK press in onOk cancel the screen.
        currentView = null;
        current = null;
        messageText.setText(text != null ? text : "Payment not completed");
        msisdnInput.setVisibility(View.GONE);
        pricePointsGroup.setVisibility(View.GONE);
        okBtn.setText("OK");
        okBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Routes by the view shown. The number step sends the number with doMessageExchange, and the
     * confirm step sends the buy through flushMessageExchange, the inventory exchange. A press
     * while waiting does nothing.
     */
    private void onOk() {
        if (VIEW_MSISDN.equals(currentView)) {
            mapping.put(PARAM_MSISDN, msisdnInput.getText().toString().trim());
            // showWaiting hides the button before the send, so the same step is not sent twice
            // from here.
            showWaiting();
            exchange.doMessageExchange(current, mapping);
        } else if (VIEW_CONFIRM.equals(currentView)) {
            selectedIndex = pricePointsGroup.getCheckedRadioButtonId() - 1;
            // The bare itemRef key is set beside the numbered ones from the root params.
            mapping.put(PARAM_ITEM_REF, request.getPricepointsList().get(selectedIndex).getItemRef());
            showWaiting();
            exchange.flushMessageExchange(current, mapping);
        } else if (current == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Keeps the answer to the buy step (raw XML) with the transaction reference, country and
     * currency in ZongPersistanceProvider.
     */
    private void storeInventory(byte[] serialXml) {
        ContentValues values = ZongPersistanceHelper.ppSetContentValues(request.getTransactionRef(),
                request.getCountry(), request.getCurrency(), serialXml);
        // A failed insert is only logged, so the handler still shows the answer's view.
        try {
            getContentResolver().insert(ZongUriResolver.getPricePointsContentUri(getPackageName()), values);
        } catch (Exception e) {
            logger.error(LOG_TAG, "storeInventory", e);
        }
    }
}
