/*
 * Shows the user's delivery addresses in a list and lets the user choose one for the purchase,
 * edit it or delete it. The list reloads whenever any screen broadcasts the intent named after
 * this activity. onCreate reads the incoming extras, registers the reload receiver and starts the
 * first DeliveryAddressListTask, and every later load goes through the same task from the
 * receiver. The task fills the shared addresses field from the local database cache or the server,
 * depending on fromServer, and its onPostExecute builds a new AddressAdapter over that list.
 * Deleting runs its own background request, empties the cache and the list, then broadcasts to
 * start a reload.
 */
package com.welrolio.groupforpad.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.datebase.GroupPurchaseDBService;
import com.welrolio.groupforpad.entity.DeliveryAddress;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;
import com.welrolio.statistic.Statistic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 配送地址列表
 */
public class DeliveryAddressListActivity extends ListActivity {

    /**
     * Local cache of the user's addresses. Each use opens the database named by the user id from
     * preferences and closes it again straight after.
     */
    private GroupPurchaseDBService dbService;

    /**
     * Holds the last delete result. delBtn writes it on the background thread and reads it in its
     * onPostExecute; the load task keeps its own separate response field.
     */
    private Response response;
    // 配送地址返回响应

    private ProgressDialog mProgressDialog;

    /**
     * Default shared preferences. They supply the user name and password sent with every request
     * and the user id that names the cache database.
     */
    private SharedPreferences prefs;

    private MenuInflater mi;

    /**
     * Current address list. Each load task replaces it and the adapter that task builds shares it,
     * so clearing it in delBtn empties what the adapter shows.
     */
    private List<DeliveryAddress> addresses;
    /**
     * Id of the currently chosen address, from the "address_id" extra. It stays null when the
     * extra is absent, and then no row matches it.
     */
    private String address_id;
    private WelroLioOrder order;
    /**
     * Order number taken from the "order" extra and passed on to the add and modify screens. It
     * stays null when no order was given.
     */
    private String order_id;
    private ListView listview;
    /**
     * When true, the load task goes straight to the server. After a delete it becomes false, so
     * the next load reads the cache first and asks the server only when the cache is empty.
     */
    private boolean fromServer = true;
    /**
     * Read from the extra stored under the key "sourse". The value "noset" hides every row's
     * select button.
     */
    private String source;
    private AddressAdapter adapter;

    /**
     * Adapter over the list it is given, which it keeps rather than copies. Each row shows the
     * user name, address, code and mobile phone, and its select, edit and delete buttons call the
     * activity's selBtn, editBtn and delBtn.
     */
    public class AddressAdapter extends BaseAdapter {
        private Context context_;
        private List<DeliveryAddress> addresses_;

        public AddressAdapter(Context context, List<DeliveryAddress> addresses) {
            super();
            context_ = context;
            addresses_ = addresses;

        }

        @Override
        public int getCount() {
            return addresses_.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses_.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the item id; the address id is not used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final DeliveryAddress address_ = addresses_.get(position);

            // A fresh row is inflated on every call and convertView is ignored, so no view from
            // another position is ever reused.
            View v = View.inflate(context_, R.layout.address_view, null);

            // The comparison is written null-safe, so a missing source extra takes the
            // visible-button path.
            if ("noset".equals(source)) {
                ((Button) v.findViewById(R.id.sel_btn)).setVisibility(View.GONE);
            } else {
                ((Button) v.findViewById(R.id.sel_btn)).setVisibility(View.VISIBLE);
                ((Button) v.findViewById(R.id.sel_btn))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Passes the id as a string together with the address text, which
                                // selBtn stores as the chosen address name.
                                selBtn(String.valueOf(address_.getAddressId()),
                                        address_.getAddressAddress());
                            }
                        });
            }
             ((TextView) v.findViewById(R.id.name)).setText(address_
                     .getAddressUserName());
             ((TextView) v.findViewById(R.id.address)).setText(address_
                     .getAddressAddress());
             ((TextView) v.findViewById(R.id.code)).setText(address_
                     .getAddressCode());
             ((TextView) v.findViewById(R.id.phone)).setText(address_
                     .getAddressMobliePhone());
            

            // Example: with address_id "12", an address whose id is 12 gives "12".equals("12"), so
            // that row's select button is made non-clickable. This must run after the listener is
            // set, because setting a click listener makes a view clickable again.
            if (String.valueOf(address_.getAddressId()).equals(address_id)) {
                ((Button) v.findViewById(R.id.sel_btn)).setClickable(false);
            }

            ((Button) v.findViewById(R.id.edit_btn))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            editBtn(address_);

                        }
                    });
            ((Button) v.findViewById(R.id.del_btn))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The id goes to delBtn as a string, the same form used for the select
                            // button.
                            delBtn(String.valueOf(address_.getAddressId()));

                        }
                    });

            return v;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.wallpaper_close_enter,
                R.anim.wallpaper_close_exit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.address_list);
        // titleInit looks up header views, so it must follow setContentView.
        titleInit();

        // Registered here and unregistered in onDestroy. Any broadcast of this action, from this
        // screen or the modify screen, starts another load.
        registerReceiver(mReloadReceiver, new IntentFilter(
                "com.welrolio.groupforpad.activity.DeliveryAddressListActivity"));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mi = new MenuInflater(this);

        dbService = new GroupPurchaseDBService(this);

        // Any of these extras may be missing; address_id, order and source then stay null.
        if (getIntent().getExtras() != null) {
            address_id = (String) getIntent().getExtras().get("address_id");
            order = (WelroLioOrder) getIntent().getExtras().get("order");
            source = (String) getIntent().getExtras().get("sourse");
            if (order != null) {
                order_id = order.getOrderNumber();
            }
        }

        // This button becomes visible only after a load fails with the no-address message. It
        // opens the add screen by action name and passes the order number when there is one.
        findViewById(R.id.setting).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (order_id != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order_id", order_id);
                            startActivity(new Intent(
                                    "com.welrolio.groupforpad.activity.DELIVERYADDRESSADD")
                                    .putExtras(bundle));
                        } else {
                            startActivity(new Intent(
                                    "com.welrolio.groupforpad.activity.DELIVERYADDRESSADD"));
                        }

                    }
                });

        // First load. It always calls the server because fromServer starts as true.
        new DeliveryAddressListTask().execute();
    }

    /**
     * Sets the header title and makes the back button finish this screen. It also shows the right
     * header button, which opens DeliveryAddressAddActivity by class, without the order number
     * that the setting button passes.
     */
    public void titleInit() {
        TextView title = (TextView) findViewById(R.id.head_text);
        Button back_btn = (Button) findViewById(R.id.head_button);
        title.setText("配送地址");
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Button add_btn = (Button) findViewById(R.id.head_right_button);
        add_btn.setVisibility(View.VISIBLE);
        add_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(DeliveryAddressListActivity.this,
                        DeliveryAddressAddActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics: callPage on resume is paired with pageEnd in onPause.
        Statistic.callPage(this.getClass().getName());

    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistic.pageEnd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mReloadReceiver);
    }

    /**
     * Loads addresses from the cache or the server, depending on fromServer. Any exception is stored in
     * mReason and the task returns false, which shows a toast.
     */
    private class DeliveryAddressListTask extends
            AsyncTask<Void, Void, Boolean> {
        private static final boolean DEBUG = true;
        private static final String TAG = "TicketTask";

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
            try {

                // Cache path. It runs only after a delete has set fromServer to false.
                if (!fromServer) {
                    dbService
                            .openWritableDatabase(Long.toString(Preferences
                                    .getUserId(prefs)));
                    addresses = dbService.getAllMyDeliveryAddress();
                    dbService.close();
                    // An empty or missing cache falls through to the same server request as the
                    // else branch.
                    if (addresses == null || addresses.size() == 0) {
                        GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
                        GroupPurchase groupPurchase = groupPurchaseApp
                                .getGroupPurchase();
                        Object result = groupPurchase.getMyAllAddresses(
                                Preferences.getUserName(prefs),
                                Preferences.getPassword(prefs));
                        // getMyAllAddresses returns either a Response, whose message becomes the
                        // error, or an ArrayList of addresses. Any other result is reported as a
                        // busy server.
                        if (result instanceof Response) {
                            response = (Response) result;
                            throw new GroupPurchaseException(response
                                    .getMessage());
                        } else if (result instanceof ArrayList) {
                            addresses = (ArrayList<DeliveryAddress>) result;

                            // An empty server list becomes the no-address message, which
                            // onPostExecute matches by text to show the setting button.
                            if (addresses.size() > 0) {
                                dbService
                                        .openWritableDatabase(Long
                                                .toString(Preferences
                                                        .getUserId(prefs)));
                                // Replaces the whole cache with the fresh list: all entries are
                                // deleted first, then the new ones are stored.
                                dbService.deleteAllMyDeliveryAddress();
                                dbService.storeAllMyDeliveryAddress(addresses);
                                dbService.close();
                            } else {
                                throw new GroupPurchaseException("您还没有设置配送地址!");
                            }
                        } else {
                            throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
                        }
                    }

                } else {

                    GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
                    GroupPurchase groupPurchase = groupPurchaseApp
                            .getGroupPurchase();
                    Object result = groupPurchase.getMyAllAddresses(Preferences
                            .getUserName(prefs), Preferences.getPassword(prefs));
                    if (result instanceof Response) {
                        response = (Response) result;
                        throw new GroupPurchaseException(response
                                .getMessage());
                    } else if (result instanceof ArrayList) {
                        addresses = (ArrayList<DeliveryAddress>) result;

                        // Same handling as the cache fallback above: a non-empty list refreshes
                        // the cache, and an empty one becomes the no-address error.
                        if (addresses.size() > 0) {
                            dbService
                                    .openWritableDatabase(Long
                                            .toString(Preferences
                                                    .getUserId(prefs)));
                            dbService.deleteAllMyDeliveryAddress();
                            dbService.storeAllMyDeliveryAddress(addresses);
                            dbService.close();
                        } else {
                            throw new GroupPurchaseException("您还没有设置配送地址!");
                        }
                    } else {
                        throw new GroupPurchaseException("服务器繁忙,请稍后再试!");
                    }
                }

                // Reached only when addresses holds at least one entry, from the cache or from the
                // server.
                return true;
            } catch (Exception e) {
                // Every exception is caught here, so onPostExecute always runs and has a reason to
                // show.
                mReason = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (DEBUG)
                Log.d(TAG, "onPostExecute(): " + success);

            if (success) {
                // A new adapter is built on each success, so the list shows the list object this
                // load just assigned.
                listview = (ListView) findViewById(android.R.id.list);
                listview.setClickable(false);
                adapter = new AddressAdapter(DeliveryAddressListActivity.this,
                        addresses);
                listview.setAdapter(adapter);
                findViewById(R.id.setting).setVisibility(View.GONE);
            } else {
                // Matched by exact message text. Only the empty-list case shows the setting
                // button, which lets the user add a first address; every other failure hides it.
                if ("您还没有设置配送地址!".equals(mReason.getMessage())) {
                    findViewById(R.id.setting).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.setting).setVisibility(View.GONE);
                }
                NotificationsUtil.ToastReasonForFailure(
                        DeliveryAddressListActivity.this, mReason);

            }

            // 取消登录进度条
            dismissProgressDialog();
        }

        /**
         * A cancelled task skips onPostExecute, so the dialog is dismissed here instead.
         */
        @Override
        protected void onCancelled() {
            // 取消登录进度条
            dismissProgressDialog();
        }
    }

    /**
     * Opens the modify screen by action name with the address object and the order number, which
     * may be null. The modify screen broadcasts this screen's reload action when a save succeeds.
     */
    public void editBtn(DeliveryAddress address) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        bundle.putSerializable("order_id", order_id);
        startActivity(new Intent(
                "com.welrolio.groupforpad.activity.DELIVERYADDRESSMODIFY")
                .putExtras(bundle));

    }

    /**
     * Only response code 5 takes the success path. Any other code is thrown with the server
     * message and shown as a toast, and the list and cache stay unchanged. The request and the
     * cache write run in the background; the outcome is shown when they end.
     */
    public void delBtn(final String address_id) {

        // The application object and its GroupPurchase are fetched on the UI thread before the
        // background request starts.
        GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
        final GroupPurchase groupPurchase = groupPurchaseApp.getGroupPurchase();

        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    response = groupPurchase.deleteMyAddress(Preferences
                            .getUserName(prefs), Preferences.getPassword(prefs),
                            address_id);
                    if (response.getCode() == 5) {
                        dbService.openWritableDatabase(Long.toString(Preferences
                                .getUserId(prefs)));
                        // Every cached address is removed, not only the deleted one.
                        dbService.deleteAllMyDeliveryAddress();
                        dbService.close();
                        return null;
                    } else {
                        throw new GroupPurchaseException(response.getMessage());
                    }
                } catch (GroupPurchaseException e) {
                    return e;
                } catch (IOException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception reason) {
                if (reason == null) {
                    // The cache was emptied, so the cache-first reload this enables still falls
                    // back to the server.
                    fromServer = false;
                    // On success the server's message is also shown, through the same toast helper
                    // used for failures.
                    NotificationsUtil.ToastReasonForFailure(DeliveryAddressListActivity.this, new GroupPurchaseException(
                                    response.getMessage()));
                    // Tells the receiver registered for the OrdersActivity action that the
                    // addresses changed.
                    sendBroadcast(new Intent(
                            "com.welrolio.groupforpad.activity.OrdersActivity"));
                    // Empties the list the current adapter was built from, and tells the adapter.
                    // The broadcast below starts a reload that builds a new adapter.
                    addresses.clear();
                    adapter.notifyDataSetChanged();
                    sendBroadcast(new Intent(
                            "com.welrolio.groupforpad.activity.DeliveryAddressListActivity"));
                } else {
                    NotificationsUtil.ToastReasonForFailure(DeliveryAddressListActivity.this, reason);
                }
            }
        }.execute();

    }

    /**
     * Chooses the address for the purchase, as SendAddressListActivity does: it is kept in the
     * application and the preferences, and the list closes once it is saved.
     */
    public void selBtn(String address_id, String name) {
        GroupPurchaseApplication groupPurchaseApp = (GroupPurchaseApplication) getApplication();
        groupPurchaseApp.setAddressId(address_id);
        groupPurchaseApp.setAddressName(name);
        try {
            // finish runs only when storing succeeds. On GroupPurchaseException the application
            // fields are already set, but the screen stays open.
            Preferences.storeSendAddress(prefs.edit(), address_id, name);
            finish();
        } catch (GroupPurchaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each broadcast starts a new, independent load task that uses the current value of
     * fromServer.
     */
    private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v("onReceive: ", "--->" + intent);
            new DeliveryAddressListTask().execute();

        }

    };

    /**
     * Creates the dialog once and reuses it for later tasks. The user can cancel it, and after
     * each show its window is resized to GroupPurchaseLauncher.width and height.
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
     * Swallows IllegalArgumentException, which dismiss can throw when the dialog's window is no
     * longer attached to a window manager.
     */
    private void dismissProgressDialog() {

        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {

        }
    }
}
