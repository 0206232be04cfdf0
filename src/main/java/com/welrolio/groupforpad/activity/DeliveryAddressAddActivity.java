/*
 * Collects a name, code, address and phone for a new delivery address. It sends them with the
 * stored account and an optional order id, then closes. Pressing the button copies the four inputs
 * into fields on the UI thread. It starts AddAddressTask only when none of them is empty. The
 * task's success broadcasts a reload to the address lists, and its failure toasts the reason and
 * keeps the form.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;
import java.util.List;

/**
 * 添加配送地址: the empty form of DeliveryAddressModifyActivity.
 */
public class DeliveryAddressAddActivity extends Activity {

    private ProgressDialog mProgressDialog;

    // 用户信息
    SharedPreferences prefs;
    /**
     * A snapshot of the form, taken on the UI thread when the button is pressed.
     */
    private String name;
    private String code;
    private String phone;
    private String address;
    /**
     * Passed in under "order_id" by the address list opened for an order; the new address is then
     * given to that order too.
     */
    private String order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the transition animation for this screen's entry.
        overridePendingTransition(R.anim.wallpaper_close_enter,
                R.anim.wallpaper_close_exit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.add_address_view);
        titleInit();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Either the extras or the key may be missing; in both cases order_id keeps its initial
        // empty value and is sent as it is.
        if (this.getIntent().getExtras() != null
                && this.getIntent().getExtras().get("order_id") != null) {
            order_id = (String) this.getIntent().getExtras().get("order_id");
        }

        Button addBtn = (Button) findViewById(R.id.add);
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The background task reads these fields, so they are filled here on the UI thread
                // before it starts.
                name = ((EditText) findViewById(R.id.name)).getText().toString();
                code = ((EditText) findViewById(R.id.code)).getText().toString();
                address = ((EditText) findViewById(R.id.address)).getText().toString();
                phone = ((EditText) findViewById(R.id.phone)).getText().toString();

                // All four inputs are required; a value made only of spaces is not empty and
                // passes this check.
                if ("".equals(name) || "".equals(code) || "".equals(address)
                        || "".equals(phone)) {
                    Toast.makeText(DeliveryAddressAddActivity.this,
                            getString(R.string.must_write).toString(),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Each press starts a new task, so pressing twice before the first reply sends the
                // address twice.
                new AddAddressTask().execute();
            }
        });
    }

    public void titleInit() {
        TextView title = (TextView) findViewById(R.id.head_text);
        Button back_btn = (Button) findViewById(R.id.head_button);
        title.setText("添加配送地址");
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistic.callPage(this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistic.pageEnd();
    }

    /**
     * The server answers a new address with the address list, or with a code: 5 is a success,
     * any other code is thrown with the server's message.
     */
    private class AddAddressTask extends AsyncTask<Void, Void, Boolean> {
        private static final boolean DEBUG = true;
        private static final String TAG = "AddAddressTask";

        private Exception mReason;
        private Response response;

        @Override
        protected void onPreExecute() {
            if (DEBUG)
                Log.d(TAG, "onPreExecute()");
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            if (DEBUG)
                Log.d(TAG, "doInBackground()");

            GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
            GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

            try {
                // Sends the account name and password, order_id, and the four form values in that
                // argument order.
                Object obj = groupPurchase.addMyAddress(
                        Preferences.getUserName(prefs),
                        Preferences.getPassword(prefs), order_id, name, code,
                        address, phone);
                // A List reply counts as success without reading its contents.
                if (obj instanceof List) {
                    return true;
                } else if (obj instanceof Response) {
                    response = (Response) obj;
                    if (response.getCode() == 5) {
                        return true;
                    }
                    // Thrown inside the try, so it lands in the catch below, and the server's
                    // message becomes the failure reason.
                    throw new GroupPurchaseException(response.getMessage());
                } else {
                    throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
                }
            } catch (GroupPurchaseException e) {
                mReason = e;
                return false;
            } catch (IOException e) {
                mReason = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (DEBUG)
                Log.d(TAG, "onPostExecute(): " + success);

            // The action string is named after DeliveryAddressListActivity; both address lists
            // listen for it and reload.
            if (success) {
                // Both address lists reload on this action.
                sendBroadcast(new Intent(
                        "com.welrolio.groupforpad.activity.DeliveryAddressListActivity"));
                finish();
            } else {
                NotificationsUtil.ToastReasonForFailure(
                        DeliveryAddressAddActivity.this, mReason);
            }
            dismissProgressDialog();
        }

        @Override
        protected void onCancelled() {
            dismissProgressDialog();
        }
    }

    /**
     * The dialog is made once and reused; it is published to the field only after setup, then
     * shown and sized to the GroupPurchaseLauncher dimensions.
     */
    private ProgressDialog showProgressDialog() {
        if (mProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.login_dialog_message));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);

            mProgressDialog = dialog;
        }
        mProgressDialog.show();
        mProgressDialog.getWindow().setLayout(GroupPurchaseLauncher.width,
                GroupPurchaseLauncher.height);
        return mProgressDialog;
    }

    /**
     * Called only after showProgressDialog, so the field is set. IllegalArgumentException from a
     * detached window is ignored.
     */
    private void dismissProgressDialog() {
        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }
}
