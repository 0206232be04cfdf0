/*
 * Edits one existing delivery address. onCreate fills the four form fields from the "address"
 * extra and closes the screen when that extra is missing. On save, the fields are read and the
 * form is rejected with a toast if any of them is empty; otherwise ModifyAddressTask sends the
 * address id and the new values to the server. On response code 5 the task broadcasts the list
 * screen's reload action and closes the screen. Any other outcome is shown as a toast, and the
 * form stays open for another try.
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
import com.welrolio.groupforpad.entity.DeliveryAddress;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;

/**
 * 配送地址修改
 */
public class DeliveryAddressModifyActivity extends Activity {

    /**
     * Created on first show and reused for every later task.
     */
    private ProgressDialog mProgressDialog;

    // 用户信息
    SharedPreferences prefs;
    /**
     * Form values copied from the fields on each save click. ModifyAddressTask reads them on the
     * background thread.
     */
    private String name;
    private String code;
    private String phone;
    private String address;
    private Button addBtn;
    /**
     * Address being edited. Only its id is sent to the server; the other values come from the
     * form.
     */
    private DeliveryAddress address_;
    /**
     * The edit texts are looked up again on every save click.
     */
    private EditText nameEt;

    private EditText phoneEt;

    private EditText codeEt;

    private EditText addressEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.wallpaper_close_enter,
                R.anim.wallpaper_close_exit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.add_address_view);
        titleInit();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.getIntent().getExtras() != null) {
            address_ = (DeliveryAddress) this.getIntent().getExtras()
                    .get("address");
            if (address_ != null) {
                // setValue looks up the form fields, so it only works after setContentView.
                setValue();
            }
        }
        // Without this extra there is no address to modify, so the screen closes.
        if (address_ == null) {
            finish();
            return;
        }

        addBtn = (Button) findViewById(R.id.add);
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameEt = ((EditText) findViewById(R.id.name));
                name = nameEt.getText().toString();

                codeEt = (EditText) findViewById(R.id.code);
                code = codeEt.getText().toString();
                addressEt = (EditText) findViewById(R.id.address);
                address = addressEt.getText().toString();

                phoneEt = (EditText) findViewById(R.id.phone);
                phone = phoneEt.getText().toString();

                // Example: a blank phone field gives phone "", so the toast appears and no request
                // is sent. Input made only of spaces is not "" and passes this check.
                if ("".equals(name) || "".equals(code) || "".equals(address)
                        || "".equals(phone)) {
                    Toast.makeText(DeliveryAddressModifyActivity.this,
                            getString(R.string.must_write).toString(),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Each valid click starts a new task with the values captured just above.
                new ModifyAddressTask().execute();

            }
        });
    }
    /**
     * Sets the header title and makes the back button close the screen without saving.
     */
    public void titleInit() {
        TextView title = (TextView) findViewById(R.id.head_text);
        Button back_btn = (Button) findViewById(R.id.head_button);
        title.setText("编辑配送地址");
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
     * Sends the change in the background and reports a failure through mReason. Only response code
     * 5 counts as success.
     */
    private class ModifyAddressTask extends AsyncTask<Void, Void, Boolean> {
        private static final boolean DEBUG = true;
        private static final String TAG = "ModifyAddressTask";

        private Exception mReason;
        private Response response;

        @Override
        protected void onPreExecute() {
            if (DEBUG)
                Log.d(TAG, "onPreExecute()");
            // 显示登录进度条
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            if (DEBUG)
                Log.d(TAG, "doInBackground()");

            GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
            GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

            try {
                // name, code, address and phone hold the values captured by the click that started
                // this task.
                response = groupPurchase.modifyMyAddress(
                        Preferences.getUserName(prefs), Preferences
                                .getPassword(prefs), String
                                .valueOf(address_.getAddressId()), name, code,
                        address, phone);

                // Any code other than 5 is turned into a GroupPurchaseException that carries the
                // server message.
                if (response != null && response.getCode() == 5) {
                    return true;
                } else {
                    throw new GroupPurchaseException(response.getMessage());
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

            if (success) {
                // Tells the list screen to reload so it shows the edited address, then closes this
                // screen.
                sendBroadcast(new Intent(
                        "com.welrolio.groupforpad.activity.DeliveryAddressListActivity"));
                finish();

            } else {
                // The form keeps its input, so the user can correct it and save again.
                NotificationsUtil.ToastReasonForFailure(
                        DeliveryAddressModifyActivity.this, mReason);
            }

            // 取消登录进度条
            dismissProgressDialog();
        }

        @Override
        protected void onCancelled() {
            // 取消登录进度条
            dismissProgressDialog();
        }
    }

    /**
     * Same dialog handling as the list screen: created once, shown, then resized to
     * GroupPurchaseLauncher.width and height.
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
     * Swallows IllegalArgumentException, which dismiss can throw once the dialog's window is
     * detached.
     */
    private void dismissProgressDialog() {

        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Copies the user name, code, address and mobile phone of address_ into the four form fields.
     */
    private void setValue() {
        ((EditText) findViewById(R.id.name)).setText(address_
                .getAddressUserName());
        ((EditText) findViewById(R.id.code))
                .setText(address_.getAddressCode());
        ((EditText) findViewById(R.id.address)).setText(address_
                .getAddressAddress());
        ((EditText) findViewById(R.id.phone)).setText(address_
                .getAddressMobliePhone());
    }
}
