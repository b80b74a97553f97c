/*
 * Bridges a JavaScript app to a Bluetooth LE door lock and to a web server. Most jsmethod_ calls
 * store their context in mJsCallback, work synchronously (often sleeping in polling loops), and
 * answer once with a JSON object whose status is "" on success and "fail" or a message otherwise,
 * plus an err text. Lock traffic goes through the inner BLEClass, which frames, scrambles and
 * queues writes to one GATT characteristic and parses notified replies into fields the callers
 * poll, chiefly byRecvCmd, bCommandStatus, mBattery and the error code. Server calls go through
 * ExecWebApi, which runs a LockWebApi thread and waits for it. Lock history read over BLE is kept
 * in the DAOs until an upload thread or uploadhistory posts it. A connect call must set bConnect
 * before the lock commands will act, and disconnect clears it.
 */
package com.dorrobex.moduleSmartLock;

import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session that every jsmethod_ call shares: the connection flag, the server settings,
 * the open rules from the server and the one BLEClass link. Each call that uses mJsCallback
 * overwrites it on entry and clears it after replying.
 */
public class APIModuleSmartlock extends UZModule {

    /**
     * Context of the call being answered: set at the start of a jsmethod, used for its single
     * success reply, nulled right after that reply, and dropped by onClean. jsmethod_showAlert
     * answers through its own parameter instead.
     */
    private UZModuleContext mJsCallback;
    /**
     * Builder of the alert currently shown. While it is non-null, jsmethod_showAlert returns at
     * once without replying. The OK handlers reset it, and the debug dialogs elsewhere store their
     * own builder here.
     */
    private AlertDialog.Builder mAlert;
    /**
     * Local history stores. BLEClass inserts a row for each record it reads from the lock, and the
     * upload paths read all rows and delete each one the server accepts. The background upload
     * threads replace both with new instances built on the same context.
     */
    LockHistoryDAO lockHistoryDAO;
    CardHistoryDAO cardHistoryDAO;
    /**
     * Snapshots of all history rows taken by the most recent upload pass; both the jsmethod and
     * the background upload threads write them.
     */
    private List<LockItem> lockItems;
    private List<CardItem> cardItems;
    /**
     * Thread started by jsmethod_connectnowait; disconnect and onClean stop it by clearing m_bRun
     * and interrupting it.
     */
    private LockConnect mLockConnect = null;
    private final Lock _mutex = new ReentrantLock(true);
    /**
     * Request key set by jsmethod_setkey. While it has any characters, LockWebApi wraps the body
     * as {"data": ...} through DES.encrypt and Base64, and unwraps replies the same way.
     */
    private String strCryptKey = "";
    private int nScan = 0;
    public String strBaseURL = "";
    /**
     * Suffix added after the API name, so a request goes to strBaseURL + API name + strWebExt; an
     * empty value adds nothing.
     */
    public String strWebExt = "";
    /**
     * When true, requests, server replies and card add or delete results are shown in modal alert
     * dialogs.
     */
    private boolean bDebug = false;
    /**
     * When false, connect grants access without the server and with open type 0, openclose skips
     * the password rules, and addcard and delcard report success without posting to the server.
     */
    private boolean bServer = true;
    /**
     * Session flag checked by almost every lock command. It turns true only after the lock has
     * reported a battery value, either in jsmethod_connect or on the LockConnect thread, and
     * jsmethod_disconnect clears it.
     */
    private boolean bConnect = false;
    /**
     * Session identity, set by connect and cleared by disconnect. strLockID is also the Bluetooth
     * address used for every reconnect.
     */
    private String strUserID = "";
    private String strLockID = "";
    /**
     * Card number of the latest card command. It is shared by addcard, delcard, setcard, delidcard
     * and setidcard, and it is posted to the server with card changes.
     */
    private String strCardID = "";
    /**
     * Password passed to jsmethod_connect. openclose compares it with strUserPassword for open
     * type 1 and with strOtp for open type 2.
     */
    private String strInputPassword = "";
    private String strPassword = "";
    /**
     * Open rule from the server reply: 0 opens without a check, 1 needs the user password, and 2
     * needs the one-time password within nOtpSecond seconds of m_tStart. The value -1 set by
     * disconnect matches no case in openclose, which therefore answers "fail".
     */
    private int nOpenType = -1;
    private String strUserPassword = "";
    /**
     * One-time password and its lifetime in seconds, both from the server; openclose clears strOtp
     * after its one successful use.
     */
    private String strOtp = "";
    private int nOtpSecond = 0;
    /**
     * m_tStart marks when the one-time password arrived, in milliseconds. m_tConnectStart and
     * m_tConnectEnd bracket the BLE connect so that connect_time can be reported.
     */
    private long m_tStart = 0, m_tConnectStart, m_tConnectEnd;

    /**
     * Request code sent with the system prompt that asks the user to switch Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    static final int ACTIVITY_REQUEST_CODE_A = 100;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * The lock link. scanstart, connect and connectnowait create it, and each connect replaces it.
     * disconnect drops it, and so does scanstop when no session is open.
     */
    private BLEClass mBLEClass;

    /**
     * Command bytes: the first body byte of each packet sent to the lock and of each reply.
     * DataAvailable dispatches on the reply's byte, and Lock_SendData waits until byRecvCmd equals
     * the byte it expects.
     */
    private static final byte CMD_LOCK = 'B';	//0x42
    private static final byte CMD_STATUS = 'C';
    private static final byte CMD_CARD_QUERY = 'D';
    private static final byte CMD_CARD_ADD = 'E';
    private static final byte CMD_CARD_DEL = 'F';
    private static final byte CMD_CARD_ACTIVE = 'G';
    private static final byte CMD_FINGER = 'e';
    private static final byte CMD_ID_CARD = 'I';
    private static final byte CMD_SET_PASSWORD = 'P';
    private static final byte CMD_SET_PHONE = 'p';

    /**
     * Further command bytes, for clock, module, buzzer, record query, quit, debug dump and finger
     * module packets, used the same way.
     */
    private static final byte CMD_RTC_ADJUST = 'A';
    private static final byte CMD_CARD_MODULE = 'M';
    private static final byte CMD_CARD_TYPE = 'm';
    private static final byte CMD_SET_BUZZER = 'S';
    private static final byte CMD_QUERY_RECORD = 'R';
    private static final byte CMD_QUIT = 'Q';
    private static final byte CMD_DEBUG = 'd';
    private static final byte CMD_FINGER_MODULE = 'f';

    /**
     * Method names passed to ExecWebApi; every call in this class passes strMethodPost.
     */
    public static final String strMethodGet = "GET";
    public static final String strMethodPost = "POST";

    /**
     * API names. Each request goes to strBaseURL + name + strWebExt, so a root B and suffix E give
     * B + "intelligent-index-addlock" + E for the add-lock call.
     */
    public static final String strWebApiRequestLock = "intelligent-index-requestlockinfo";
    public static final String strWebApiOpenClose = "intelligent-index-opencloselock";
    public static final String strWebApiLockStatus = "intelligent-index-lockstatus";
    public static final String strWebApiAddCard = "intelligent-index-addcard";
    public static final String strWebApiDelCard = "intelligent-index-delcard";
    public static final String strWebApiCardHistory = "intelligent-index-cardhistory";
    public static final String strWebApiLockHistory = "intelligent-index-lockhistory";
    public static final String strWebApiAddLock = "intelligent-index-addlock";
    public static final String strWebApiDelLock = "intelligent-index-dellock";
    public static final String strWebApiRequestRelation = "intelligent-index-requestlockrelation";

    /**
     * Looks up the Bluetooth manager and adapter without keeping them, clears the URL settings and
     * opens both history DAOs on the module's context.
     */
    public APIModuleSmartlock(UZWebView webView) {
        super(webView);

        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothManager.getAdapter();

        strBaseURL = "";
        strWebExt = "";
        cardHistoryDAO = new CardHistoryDAO(getContext());
        lockHistoryDAO = new LockHistoryDAO(getContext());
    }

    /**
     * Shows a single modal alert with the msg parameter and replies with buttonIndex 1 only when
     * OK is tapped, so the JS callback fires on the user's action rather than when this method
     * returns. While a dialog is up, further calls return at once and never reply.
     */
    public void jsmethod_showAlert(final UZModuleContext moduleContext) {
        if (mAlert != null) {
            return;
        }
        String msg = moduleContext.optString("msg");
        mAlert = new AlertDialog.Builder(mContext);
        mAlert.setTitle("Title");
        mAlert.setMessage(msg);
        mAlert.setCancelable(false);
        // The handler clears mAlert before replying, so the next showAlert can open a new dialog.
        mAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mAlert = null;
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("buttonIndex", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }
                });
        mAlert.show();

    }

    // BLE Control

    public void jsmethod_btopen(UZModuleContext moduleContext) {
        // Reports status "open" when the adapter is missing or switched off, after launching the
        // system request to enable it. Reports "" when Bluetooth is already on. The reply does not
        // wait for the user's choice in that request.
        mJsCallback = moduleContext;

        String strStatus = "";
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
        // A device without an adapter is treated like one with Bluetooth off.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            strStatus = "open";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", "");
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports "" when an adapter exists and is on, and "fail" otherwise; nothing is started or
     * changed.
     */
    public void jsmethod_btstatus(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "";
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
        if (btAdapter == null || !btAdapter.isEnabled()) {
            strStatus = "fail";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", "");
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Web
    public void jsmethod_sethost(UZModuleContext moduleContext) {
        // Stores host as the server root after checking its scheme. Anything else gets "fail" with
        // a reason, and the stored root stays unchanged.
        mJsCallback = moduleContext;

        String strStatus = "";
        String strErr = "";
        String host = moduleContext.optString("host");
        if (host.length() == 0 || (host.length() > 7 && host.substring(0, 7).equals("http://"))
                || (host.length() > 8 && host.substring(0, 8).equals("https://"))) {
            strBaseURL = host;
        } else {
            strStatus = "fail";
            strErr = "Invalid url, must lead by http:// or https://";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the URL suffix for all later requests; any value is accepted, empty included.
     */
    public void jsmethod_setext(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        strWebExt = moduleContext.optString("extension");

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", "");
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets strCryptKey. Each LockWebApi reads it when it runs to decide whether to wrap the
     * request and unwrap the reply.
     */
    public void jsmethod_setkey(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        strCryptKey = moduleContext.optString("key");

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", "");
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables debug dialogs only for the exact string "1"; any other value, or a missing one,
     * disables them. The reply echoes the new setting.
     */
    public void jsmethod_debug(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String str = moduleContext.optString("debug");
        if (str.equals("1")) {
            bDebug = true;
        } else {
            bDebug = false;
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", "");
            ret.put("debug", bDebug);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables server use only for the exact string "1" and disables it otherwise. The reply echoes
     * the new setting.
     */
    public void jsmethod_server(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String str = moduleContext.optString("server");
        if (str.equals("1")) {
            bServer = true;
        } else {
            bServer = false;
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", "");
            ret.put("server", bServer);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the lock a set-password packet for phone and password. It answers "" only when the
     * lock acknowledges with status byte 1; without a session it answers "Not connected".
     */
    public void jsmethod_getlockinfo(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            boolean bError = false;
            String strPhone = moduleContext.optString("phone");
            String strPassword = moduleContext.optString("password");
            // A phone number over 12 characters is an error; shorter ones are padded on the left
            // below.
            if (strPhone.length() > 12) {
                bError = true;
                strErr = "phone length error";
            }
            if (strPhone.length() < 12) {
                // "000000000000".substring(n) yields 12 - n zeros, so "12345" becomes
                // "000000012345", the 12 digits that Lock_SetPassword packs into 6 BCD bytes.
                strPhone = "000000000000".substring(strPhone.length()) + strPhone;
            }
            // Exactly 6 characters are needed because Lock_SetPassword reads 3 packed bytes. When
            // both checks fail, the password message wins because it is set last.
            if (strPassword.length() != 6) {
                bError = true;
                strErr = "password length error";
            }
            if (bError == false) {
                // Lock_SetPassword already waits through Lock_SendData's 6 s cycle. This loop then
                // checks every 100 ms, resends after each 500 ms without a reply and disconnects
                // at the third lapse. Each resend blocks for its own cycle, so a silent lock holds
                // the call about 6 + 0.5 + 6 + 6 s, roughly 19 s, before the disconnect.
                mBLEClass.Lock_SetPassword(strPhone, strPassword);
                int nReTry = 0;
                long tResend = System.currentTimeMillis();
                while (mBLEClass.getRecveiveCmd() != CMD_SET_PASSWORD) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long tCurrent = System.currentTimeMillis();
                    if ((tCurrent - tResend) < 500) {
                        continue;
                    }
                    nReTry++;
                    if (nReTry >= 3) {
                        mBLEClass.disconnect();
                        break;
                    }
                    mBLEClass.Lock_SetPassword(strPhone, strPassword);
                    tResend = tCurrent;
                }
                // The command byte shows that a reply came. Its status byte, copied into
                // bCommandStatus, shows whether the lock accepted the command.
                if (mBLEClass.getRecveiveCmd() == CMD_SET_PASSWORD) {
                    if (mBLEClass.getCommandStatus() == true) {
                        strStatus = "";
                    }
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Lock

    public void jsmethod_scanstart(UZModuleContext moduleContext) {
        // Starts a background scan for the comma-separated lock_id list without connecting. The
        // reply only says whether the scan was set up; scanstatus reports which locks were seen.
        mJsCallback = moduleContext;

        String strStatus = "";
        String strErr = "";
        if (bConnect == false) {
            strLockID = moduleContext.optString("lock_id");
            moduleContext.optInt("timeout");
            if (mBLEClass == null) {
                mBLEClass = new BLEClass(getContext());
                mBLEClass.initialize();
            }
            if (mBLEClass.Lock_ScanStart(strLockID) == false) {
                strStatus = "fail";
            }
        } else {
            // When already connected, the status field itself holds "Already connected" and err
            // stays empty.
            strStatus = "Already connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers with a map from each listed lock id to 1 if it was seen since the scan started, or 0
     * if not, and status "" once at least one was seen. For example, the list "A,B" with only B
     * seen gives {"A":0,"B":1}. Without a BLEClass the map is empty, status is "fail" and err is
     * "scan not start".
     */
    public void jsmethod_scanstatus(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "";
        String strErr = "";
        if (mBLEClass == null) {
            strErr = "scan not start";
        }
        try {
            JSONObject ret = new JSONObject();
            JSONObject objLock = new JSONObject();
            int nCount = 0;
            if (mBLEClass != null) {
                for (int i = 0; i < mBLEClass.Lock_GetScanCount(); i++) {
                    // Each listed id becomes a key, so an id listed twice appears once, with its
                    // last status.
                    objLock.put(mBLEClass.Lock_GetScanItem(i), mBLEClass.Lock_GetScanStatus(i));
                    nCount += mBLEClass.Lock_GetScanStatus(i);
                }
            }
            if (nCount > 0) {
                strStatus = "";
            } else {
                strStatus = "fail";
            }

            ret.put("status", strStatus);
            ret.put("data", objLock);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops scanning and answers with the same seen map and status rule as scanstatus. The map is
     * read after the stop, so it is final.
     */
    public void jsmethod_scanstop(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "";
        String strErr = "";
        if (mBLEClass == null) {
            strErr = "scan not start";
        } else {
            mBLEClass.Lock_ScanStop();
        }

        try {
            JSONObject ret = new JSONObject();
            JSONObject objLock = new JSONObject();
            int nCount = 0;
            if (mBLEClass != null) {
                for (int i = 0; i < mBLEClass.Lock_GetScanCount(); i++) {
                    objLock.put(mBLEClass.Lock_GetScanItem(i), mBLEClass.Lock_GetScanStatus(i));
                    nCount += mBLEClass.Lock_GetScanStatus(i);
                }
            }
            if (nCount > 0) {
                strStatus = "";
            } else {
                strStatus = "fail";
            }

            ret.put("status", strStatus);
            ret.put("data", objLock);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no session open, the scanner is dropped and a later scanstatus reports "scan not
        // start". A connected session keeps the object because its link lives there.
        if (!bConnect) {
            mBLEClass = null;
        }
    }

    /**
     * Full blocking connect. It may first ask the server whether user_id may use lock_id, then
     * connects over BLE, requests the lock status and waits for the battery value. The single
     * reply gives status, battery on a 0–10 scale, percent, err and connect_time in seconds.
     */
    public void jsmethod_connect(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strConnectTime = "";
        if (bConnect == false) {
            strUserID = moduleContext.optString("user_id");
            strLockID = moduleContext.optString("lock_id");
            // timeout is in seconds. nRetry counts 50 ms polls in Lock_Connect, and nTimeOut is
            // milliseconds for the whole BLE phase; timeout 10 gives 200 polls, about 10 s, and
            // 10000 ms.
            int nTimeout = moduleContext.optInt("timeout");
            int nRetry = (int) (20 * nTimeout);
            int nTimeOut = (int) (1000 * nTimeout);
            strInputPassword = moduleContext.optString("password");
            // The server is asked only when bServer is on and a root URL is set; otherwise access
            // is granted locally with open type 0.
            if (bServer == true && strBaseURL.length() != 0) {
                String strWebResult = "";
                try {
                    JSONObject jsObj = new JSONObject();
                    jsObj.put("user_id", strUserID);
                    jsObj.put("lock_id", strLockID);
                    jsObj.put("password", strInputPassword);
                    strWebResult = ExecWebApi(strBaseURL, strWebApiRequestLock, jsObj, strMethodPost);

                    // Debug mode shows the raw server reply. show() returns at once, so the
                    // connect continues while the dialog is up.
                    if (bDebug == true) {
                        String msg = "reponse " + strWebResult;
                        mAlert = new AlertDialog.Builder(mContext);
                        mAlert.setTitle("Title");
                        mAlert.setMessage(msg);
                        mAlert.setCancelable(false);
                        mAlert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mAlert = null;
                                    }
                                });
                        mAlert.show();
                    }
                } catch (Exception e) {
                }

                // With no reply, or with any exception while building or sending the request,
                // strStatus stays "fail" and no BLE connect is tried.
                if (strWebResult.length() > 0) {
                    try {
                        // Unescapes \" and then lets unquote remove one pair of surrounding
                        // quotes, when the text both starts and ends with one, before parsing it
                        // as a JSON object.
                        strWebResult = strWebResult.replace("\\\"", "\"");
                        strWebResult = unquote(strWebResult);
                        JSONObject ret = new JSONObject(strWebResult);
                        // An empty server status grants access. The reply then supplies the open
                        // rule, the one-time password with its lifetime, and the user password
                        // that openclose later checks; m_tStart starts the one-time password's
                        // clock here.
                        strStatus = ret.getString("status");
                        if (strStatus.equals("")) {
                            // A missing or non-numeric field throws JSONException, which is
                            // printed; fields read before it keep their new values.
                            nOpenType = ret.getInt("opentype");
                            nOtpSecond = ret.getInt("otp_second");
                            m_tStart = System.currentTimeMillis();
                            strOtp = ret.getString("otp");
                            strPassword = ret.getString("password");
                            strUserPassword = ret.getString("user_password");
                            strErr = "";
                        } else {
                            // Any non-empty server status is reported as "lock_id error", and the
                            // call ends as "fail" without touching Bluetooth.
                            strErr = "lock_id error";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                nOpenType = 0;
                strStatus = "";
            }
            if (strStatus.equals("")) {
                // tStart is taken before the BLE connect, so the battery wait below shares one
                // time budget with the connect itself.
                long tStart = System.currentTimeMillis();
                // Uploads of history left from earlier sessions start here on their own threads
                // and run in parallel with the connect.
                LockCardHistory mCardHistory = new LockCardHistory();
                mCardHistory.start();
                new LockRecordUpload().start();

                // Any previous BLEClass is dropped without a disconnect call, and the session gets
                // a fresh one.
                if (mBLEClass != null) {
                    mBLEClass = null;
                }
                strStatus = "";
                if (mBLEClass == null) {
                    mBLEClass = new BLEClass(getContext());
                    // initialize fails only when the Bluetooth manager or adapter cannot be
                    // obtained; this is reported as "Service error".
                    if (!mBLEClass.initialize()) {
                        strStatus = "fail";
                        strErr = "Service error";
                    }
                }
                if (strStatus.equals("")) {
                    m_tConnectStart = System.currentTimeMillis();
                    // Blocks until the GATT link is up with services discovered, or gives up after
                    // nRetry polls.
                    if (Lock_Connect(strLockID, nRetry) == true) {
                        m_tConnectEnd = System.currentTimeMillis();
                        strStatus = "";
                        // Elapsed connect time in seconds with two decimals; 1500 ms gives "1.50".
                        strConnectTime = String.format("%.2f", (double) (float) (m_tConnectEnd - m_tConnectStart) / 1000.0);

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int nLoop = 0;
                        int nReTry = 0;
                        // connect() reset the battery to -1, so the loop waits for a status or
                        // open reply to set it. nLoop is never reset, so once it reaches 10 (500
                        // ms) only the next two turns resend the request. Each resend blocks in
                        // Lock_SendData until a reply arrives or its 6 s cycle ends.
                        mBLEClass.Lock_GetStatus();
                        while (mBLEClass.getBatteryState() < 0) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            nLoop++;
                            if (nLoop >= 10) {
                                nReTry++;
                                if (nReTry < 3) {
                                    mBLEClass.Lock_GetStatus();
                                }
                            }
                            long tCurrent = System.currentTimeMillis();
                            long nDiff = tCurrent - tStart;
                            // The budget is measured from tStart, so the BLE connect time counts
                            // against it. With timeout 10, a connect that took 9 s leaves about 1
                            // s for the battery.
                            if (nDiff > nTimeOut) {
                                // disconnect also closes the GATT handle, so the next connect
                                // creates a new one.
                                mBLEClass.disconnect();
                                strStatus = "fail";
                                strErr = "Device connect, but status read timeout";
                                break;
                            }
                            // err carries the last reading seen inside the loop. If the first
                            // request already set the battery, the loop never runs and err stays
                            // "".
                            strErr = "Battery = " + mBLEClass.getBatteryState() + "%";
                        }
                        // True only when the loop ended because a battery value arrived.
                        bConnect = strStatus.equals("");
                    } else {
                        strStatus = "fail";
                        strErr = "Connect Lock Timeout";
                    }
                }
            } else {
                strStatus = "fail";
            }
        } else {
            strErr = "Already connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            if (strStatus.equals("")) {
                // The 0–10 scale rounds the percentage to the nearest tenth: 87% gives (87 + 5) /
                // 10 = 9, 100% gives 10 and 4% gives 0.
                ret.put("battery", (mBLEClass.getBatteryState() + 5) / 10);
                ret.put("percent", mBLEClass.getBatteryState());
            }
            ret.put("err", strErr);
            ret.put("connect_time", strConnectTime);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the BLE connect on a LockConnect thread and answers at once with status "connecting".
     * The JS side then polls connectstate, which turns to "1" once the thread has read the
     * battery. No server check is made, and open type 0 lets openclose run without a password.
     */
    public void jsmethod_connectnowait(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == false) {
            strLockID = moduleContext.optString("lock_id");
            int nTimeout = moduleContext.optInt("timeout");
            // nTimeOut counts the thread's 50 ms turns; timeout 10 gives 200 turns, about 10 s.
            int nTimeOut = (int) (20 * nTimeout);
            nOpenType = 0;
            if (mBLEClass != null) {
                mBLEClass = null;
            }
            strStatus = "";
            if (mBLEClass == null) {
                mBLEClass = new BLEClass(getContext());
                if (!mBLEClass.initialize()) {
                    strStatus = "fail";
                    strErr = "Service error";
                }
            }
            if (strStatus.equals("")) {
                mLockConnect = new LockConnect(strLockID, nTimeOut);
                mLockConnect.start();
                m_tConnectStart = System.currentTimeMillis();
            }
        } else {
            // The status field still reads "connecting" in this case and after a service error;
            // only err tells these apart.
            strErr = "Already connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", "connecting");
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Background form of Lock_Connect followed by the battery wait. It starts the GATT connect,
     * waits for the link and services, requests the status until the battery arrives, and then
     * sets the module's bConnect itself. It ends on success, on timeout with a disconnect, or when
     * m_bRun is cleared.
     */
    private class LockConnect extends Thread {
        /**
         * m_strMac is the lock address and m_nTimeout a count of 50 ms turns; other threads write
         * m_bRun to stop the loop.
         */
        public String m_strMac;
        public int m_nTimeout;
        public boolean m_bRun;

        public LockConnect(String strMac, int nTimeout) {
            m_strMac = strMac;
            m_nTimeout = nTimeout;
            m_bRun = true;
        }

        @Override
        public void run() {
            // its own hold on the link: a disconnect may drop the module's while this runs
            BLEClass mBLEClass = APIModuleSmartlock.this.mBLEClass;
            // connect() only starts the attempt. A false return ends the thread at once and leaves
            // bConnect false.
            if (!mBLEClass.connect(m_strMac)) {
                return;
            }

            // The outer and inner waits share nLoop, so turns spent waiting for the battery also
            // count toward the outer limit and the resend threshold. After a link that took 10
            // turns, the inner loop resends on its first two turns.
            int nLoop = 0;
            while (m_bRun) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mBLEClass != null) {
                    // Services must be discovered as well, since enableNotify runs then; before
                    // that, no notification subscription exists for replies to come through.
                    if (mBLEClass.getConnectState() == BLEClass.STATE_CONNECTED) {
                        if (mBLEClass.getServiceState()) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            int nReTry = 0;
                            mBLEClass.Lock_GetStatus();
                            long tCurrent = System.currentTimeMillis();
                            // Inner budget in milliseconds, m_nTimeout × 50; 200 × 50 = 10000 ms,
                            // counted from the status request.
                            long nTimeOut = m_nTimeout * 50;
                            while (mBLEClass.getBatteryState() < 0) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                nLoop++;
                                if (nLoop >= 10) {
                                    nReTry++;
                                    if (nReTry < 3) {
                                        mBLEClass.Lock_GetStatus();
                                    }
                                }
                                long tNow = System.currentTimeMillis();
                                long nDiff = tNow - tCurrent;
                                if (nDiff > nTimeOut) {
                                    mBLEClass.disconnect();
                                    break;
                                }
                            }
                            // Written from this thread; the JS side learns of it through
                            // jsmethod_connectstate.
                            bConnect = mBLEClass.getBatteryState() >= 0;

                            // The thread ends here whether or not the battery arrived; a timeout
                            // in the inner loop has already disconnected.
                            break;
                        }
                    } else if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                        mBLEClass.connect(m_strMac);
                    }
                }
                nLoop++;
                // After m_nTimeout turns without a finished connect, the attempt is abandoned with
                // a disconnect.
                if (nLoop > m_nTimeout) {
                    mBLEClass.disconnect();
                    break;
                }
            }
        }
    }

    /**
     * Clears the session fields, stops a pending LockConnect, disconnects and drops the BLEClass,
     * and answers "" only if a session had been connected. bConnect is cleared after the reply is
     * sent.
     */
    public void jsmethod_disconnect(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        strUserID = "";
        strLockID = "";
        nOpenType = -1;
        strPassword = "";
        strOtp = "";
        nOtpSecond = 0;
        m_tStart = 0;

        if (mLockConnect != null) {
            // The 100 ms pause gives the thread time to see m_bRun false at its next 50 ms turn
            // before the interrupt.
            mLockConnect.m_bRun = false;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLockConnect.interrupt();
            mLockConnect = null;
        }

        if (mBLEClass != null) {
            mBLEClass.disconnect();
            mBLEClass = null;
        }
        // The answer reflects the state before this call; the link is torn down either way.
        if (bConnect == true) {
            strStatus = "";
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bConnect = false;
    }

    /**
     * Reports connect "1" or "0" from bConnect and, when connected, battery on the 0–10 scale and
     * percent. The lock is not queried, so these are the values last parsed from a reply.
     */
    public void jsmethod_connectstate(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String bState = "0";
        if (bConnect) {
            bState = "1";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("connect", bState);
            ret.put("err", "");
            if (bConnect) {
                ret.put("battery", (mBLEClass.getBatteryState() + 5) / 10);
                ret.put("percent", mBLEClass.getBatteryState());
            }
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Server only: posts user_id, lock_id, type and card_enable to the add-lock API and returns
     * the server's status, or "fail" when no reply comes or it does not parse. No Bluetooth
     * traffic is involved and no session is needed.
     */
    public void jsmethod_addlock(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strWebResult = "";
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("user_id", moduleContext.optString("user_id"));
            jsObj.put("lock_id", moduleContext.optString("lock_id"));
            jsObj.put("type", moduleContext.optString("type"));
            jsObj.put("card_enable", moduleContext.optString("card_enable"));
            strWebResult = ExecWebApi(strBaseURL, strWebApiAddLock, jsObj, strMethodPost);
        } catch (Exception e) {
            strWebResult = "";
        }

        // Same unescape and unquote steps as in connect; a parse error keeps "fail".
        if (strWebResult.length() > 0) {
            try {
                strWebResult = strWebResult.replace("\\\"", "\"");
                strWebResult = unquote(strWebResult);
                JSONObject ret = new JSONObject(strWebResult);
                strStatus = ret.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", "");
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server-only removal of a lock for a user; the reply carries the server's status, or "fail"
     * as in addlock.
     */
    public void jsmethod_dellock(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strWebResult = "";
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("user_id", moduleContext.optString("user_id"));
            jsObj.put("lock_id", moduleContext.optString("lock_id"));
            strWebResult = ExecWebApi(strBaseURL, strWebApiDelLock, jsObj, strMethodPost);
        } catch (Exception e) {
            strWebResult = "";
        }

        if (strWebResult.length() > 0) {
            try {
                strWebResult = strWebResult.replace("\\\"", "\"");
                strWebResult = unquote(strWebResult);
                JSONObject ret = new JSONObject(strWebResult);
                strStatus = ret.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", "");
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks the open rule in nOpenType, sends the open command with the session user id, waits
     * for the lock's reply and then reports the open to the server's lock-status API. The
     * openclose parameter is read, but the packet always carries operation 1.
     */
    public void jsmethod_openclose(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strWebResult = "";
        if (bConnect == true) {
            moduleContext.optInt("openclose");

            // Without the server there are no open rules, so any connected caller may open.
            if (bServer == false) {
                nOpenType = 0;
            }

            boolean bOK = false;

            switch (nOpenType) {
                case 0:
                    bOK = true;
                    break;
                case 1:
                    // Open type 1 compares the connect-time password with the user password the
                    // server returned.
                    if (strInputPassword.equals(strUserPassword) == true) {
                        bOK = true;
                    } else {
                        strErr = "password incorrect";
                    }
                    break;
                // Open type 2 accepts the one-time password once and only inside its window. With
                // otp_second 60, a call 59.9 s after connect gives nTimeAfter 59 and is checked,
                // while 60.0 s gives 60 and fails with "time expired".
                case 2:
                    long m_tNow = System.currentTimeMillis();
                    int nTimeAfter = (int) ((m_tNow - m_tStart) / 1000);
                    if (nTimeAfter < nOtpSecond) {
                        if (strInputPassword.equals(strOtp) == true) {
                            // Clearing m_tStart makes the elapsed time equal the whole clock
                            // value, so every later attempt fails with "time expired" until a new
                            // connect.
                            strOtp = "";
                            m_tStart = 0;
                            bOK = true;
                        } else {
                            strErr = "password incorrect";
                        }
                    } else {
                        strErr = "time expired";
                    }
                    break;
            }

            if (bOK) {
                // Lock_OpenClose packs the user id as 12 BCD digits, so "12345" goes out as 00 00
                // 00 01 23 45.
                mBLEClass.setUserID(strUserID);
                mBLEClass.Lock_OpenClose(1);

                int nReTry = 0;
                long tNow = System.currentTimeMillis();
                long tResend = tNow;

                // Same reply wait as in getlockinfo: 100 ms polls, a resend after each 500 ms
                // without the CMD_LOCK reply, and a disconnect at the third lapse.
                while (mBLEClass.getRecveiveCmd() != CMD_LOCK) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    tNow = System.currentTimeMillis();
                    long nDiff = tNow - tResend;
                    if (nDiff < 500) {
                        continue;
                    }
                    nReTry++;
                    if (nReTry >= 3) {
                        mBLEClass.disconnect();
                        break;
                    }
                    mBLEClass.Lock_OpenClose(1);
                    tResend = tNow;
                }

                // The lock has answered, so status is "" whatever the server call returns; a
                // server failure is only caught.
                if (mBLEClass.getRecveiveCmd() == CMD_LOCK) {
                    try {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("user_id", strUserID);
                        jsObj.put("lock_id", strLockID);
                        jsObj.put("openclose", 1);
                        strWebResult = ExecWebApi(strBaseURL, strWebApiLockStatus, jsObj, strMethodPost);
                    } catch (Exception e) {
                        strWebResult = "";
                    }
                    strStatus = "";
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens with a phone number and 6-character password that the lock itself checks, without the
     * server or nOpenType. The reply's result byte decides: 1 is success, 2 is "password expired",
     * and anything else is "password incorrect".
     */
    public void jsmethod_openlock(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            String strPhone = moduleContext.optString("phone");
            String strPassword = moduleContext.optString("password");
            boolean bError = false;
            if (strPhone.length() > 12) {
                bError = true;
                strErr = "phone length error";
            }
            // Same 12-digit left padding as in getlockinfo.
            if (strPhone.length() < 12) {
                strPhone = "000000000000".substring(strPhone.length()) + strPhone;
            }
            if (strPassword.length() != 6) {
                bError = true;
                strErr = "password length error";
            }
            if (bError == false) {
                mBLEClass.Lock_Open(strPhone, strPassword);

                int nReTry = 0;
                long tNow = System.currentTimeMillis();
                long tResend = tNow;

                // Same reply wait as in openclose, resending the phone and password packet.
                while (mBLEClass.getRecveiveCmd() != CMD_LOCK) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    tNow = System.currentTimeMillis();
                    long nDiff = tNow - tResend;
                    if (nDiff < 500) {
                        continue;
                    }
                    nReTry++;
                    if (nReTry >= 3) {
                        mBLEClass.disconnect();
                        break;
                    }
                    mBLEClass.Lock_Open(strPhone, strPassword);
                    tResend = tNow;
                }

                if (mBLEClass.getRecveiveCmd() == CMD_LOCK) {
                    // The result byte comes from the CMD_LOCK reply just checked for.
                    int nOpenLockResult = mBLEClass.getOpenLockResult();
                    if (nOpenLockResult == 1) {
                        strStatus = "";
                    } else if (nOpenLockResult == 2) {
                        strErr = "password expired";
                    } else {
                        strErr = "password incorrect";
                    }
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            if (strStatus.equals("")) {
                // Unlike connect, battery here is the raw percentage.
                ret.put("battery", mBLEClass.getBatteryState());
            }
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a phone and password pair in the lock. A rejected command is reported as "password
     * already cleared" when the password was "FFFFFF" and as "no space" otherwise; a missing reply
     * leaves "fail" with no err.
     */
    public void jsmethod_setpassword(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            boolean bError = false;
            String strPhone = moduleContext.optString("phone");
            String strPassword = moduleContext.optString("password");
            if (strPhone.length() > 12) {
                bError = true;
                strErr = "phone length error";
            }
            if (strPhone.length() < 12) {
                strPhone = "000000000000".substring(strPhone.length()) + strPhone;
            }
            if (strPassword.length() != 6) {
                bError = true;
                strErr = "password length error";
            }
            // Either length error stops the command, and the message kept is the last one set.
            if (bError == false) {
                mBLEClass.Lock_SetPassword(strPhone, strPassword);
                int nReTry = 0;
                long tResend = System.currentTimeMillis();
                // Same resend loop as in getlockinfo, so a silent lock blocks the call for about
                // 19 s.
                while (mBLEClass.getRecveiveCmd() != CMD_SET_PASSWORD) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long tCurrent = System.currentTimeMillis();
                    if ((tCurrent - tResend) < 500) {
                        continue;
                    }
                    nReTry++;
                    if (nReTry >= 3) {
                        mBLEClass.disconnect();
                        break;
                    }
                    mBLEClass.Lock_SetPassword(strPhone, strPassword);
                    tResend = tCurrent;
                }
                if (mBLEClass.getRecveiveCmd() == CMD_SET_PASSWORD) {
                    if (mBLEClass.getCommandStatus() == true) {
                        strStatus = "";
                    } else {
                        if (strPassword.equals("FFFFFF")) {
                            strErr = "password already cleared";
                        } else {
                            strErr = "no space";
                        }
                    }
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a phone number with begin and end values through Lock_SetPhone. On failure the lock's
     * error code goes into errcode, and ERR_PHONE_NOT_FOUND gets its own text. The password
     * parameter is read but not sent.
     */
    public void jsmethod_setphone(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strErrno = "";
        if (bConnect == true) {
            boolean bError = false;
            String strPhone = moduleContext.optString("phone");
            moduleContext.optString("password");		//暂时不需要
            if (strPhone.length() > 12) {
                bError = true;
                strErr = "phone length error";
            }
            if (strPhone.length() < 12) {
                strPhone = "000000000000".substring(strPhone.length()) + strPhone;
            }
            String strBegin = moduleContext.optString("begin");
            String strEnd = moduleContext.optString("end");

            // If the link dropped, one reconnect is started, and only a reconnect that cannot even
            // start ends the call with "Connection lost!". A true return means an attempt is under
            // way; the command below then depends on Lock_SendData's resends.
            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            if (bError == false) {
                // bError is reused with the opposite sense: true means the command got its reply
                // and the lock accepted it.
                bError = mBLEClass.Lock_SetPhone(strPhone, strBegin, strEnd);
                if (bError) {
                    bError = mBLEClass.getCommandStatus();
                }
                if (bError == true) {
                    strStatus = "";
                } else {
                    // Lock_SetPhone clears bCommandStatus first, so a missing reply also lands
                    // here, with the error code last stored by any command.
                    int nErr = mBLEClass.getFingerErrcode();
                    if (nErr == BLEClass.ERR_PHONE_NOT_FOUND) {
                        strErr = "Phone No. not found";
                    } else {
                        strErr = "Set Fail";
                    }
                    strErrno = String.valueOf(nErr);
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            ret.put("errcode", strErrno);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the type parameter as one byte and reports "" only when the lock answers with status
     * 1.
     */
    public void jsmethod_setcardtype(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            int nType = moduleContext.optInt("type");

            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            boolean bResult = mBLEClass.Lock_SetCardType(nType);
            if (bResult == true) {
                bResult = mBLEClass.getCommandStatus();
            }
            if (bResult == true) {
                strStatus = "";
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a numeric card. With a card number, the lock receives it directly; with none, the lock
     * is told to detect a card and the call polls for it for up to timeout seconds. A confirmed
     * number is posted to the server when bServer is set, and the server's own JSON then becomes
     * the whole reply.
     */
    public void jsmethod_addcard(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            strCardID = moduleContext.optString("card");
            long nCardNo;
            // An empty card selects detect mode through the negative number.
            if (strCardID.length() == 0) {
                nCardNo = -1;
            } else {
                // A non-numeric card throws NumberFormatException out of the method before any
                // reply is sent.
                nCardNo = Integer.parseInt(strCardID);
            }
            int nTimeout = moduleContext.optInt("timeout");
            // The same timeout goes to the lock as a byte in seconds and is used here as the local
            // wait in milliseconds; 30 becomes 30000 ms.
            int nTimeOut = 1000 * nTimeout;
            // Same reconnect check as in setphone.
            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            // Lock_AddCard sets mDetectCard to -1 and waits for a CMD_CARD_ADD reply, whose status
            // byte then sets it: 0xfe gives 0, 0x01 gives -1, and 0x02 gives the detected number.
            boolean bResult = mBLEClass.Lock_AddCard(nCardNo, nTimeout);
            if (bResult == true) {
                String strStatusAdd = "";

                // Detect mode: the acknowledgment leaves -1, so the loop polls every 100 ms until
                // a later reply carries a number or 0xffffff, or the wait passes nTimeOut.
                if (nCardNo < 0) {
                    long nDetectCardNo = -1;
                    // clearReceiveCmd does not touch mDetectCard, so a value already reported
                    // stays visible to the loop.
                    mBLEClass.clearReceiveCmd();
                    long tStart = System.currentTimeMillis();
                    while (true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        long tNow = System.currentTimeMillis();
                        long nDiff = tNow - tStart;
                        if (nDiff >= nTimeOut) {
                            bResult = false;
                            strStatusAdd = "add card timeout";
                            break;
                        }
                        nDetectCardNo = mBLEClass.getDetectCardNo();
                        if (nDetectCardNo == -1) {
                            continue;
                        }
                        nCardNo = nDetectCardNo;
                        // 0xffffff (16777215) is the value this code reports as "no space"; any
                        // other number, 0 included, ends the wait as found.
                        if (nDetectCardNo != 0xffffff) {
                            strCardID = String.format("%d", nDetectCardNo);
                            bResult = true;
                            break;
                        }
                        strStatusAdd = "no space";
                        bResult = false;
                        break;
                    }
                }

                if (bResult == true) {
                    // Re-reads the detected number. In direct mode it comes from the
                    // acknowledgment itself, so a direct add answered with 0xfe gives 0 and the
                    // "already exist" text below.
                    nCardNo = mBLEClass.getDetectCardNo();
                }
                // Success needs a positive number other than 0xffffff. A direct add answered with
                // status 0x01 leaves -1 and ends in the last branch with an empty err.
                if (bResult == true && nCardNo > 0 && nCardNo != 0xffffff) {
                    if (bDebug == true) {
                        String msg = "Add Card " + nCardNo;
                        mAlert = new AlertDialog.Builder(mContext);
                        mAlert.setTitle("Title");
                        mAlert.setMessage(msg);
                        mAlert.setCancelable(false);
                        mAlert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mAlert = null;
                                    }
                                });
                        mAlert.show();
                    }

                    // With the server on, the server's reply decides what the caller sees; an
                    // unparseable reply falls through to "fail" with an empty err.
                    if (bServer == true) {
                        String strWebResult = "";
                        try {
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("user_id", strUserID);
                            jsObj.put("lock_id", strLockID);
                            jsObj.put("card", strCardID);
                            strWebResult = ExecWebApi(strBaseURL, strWebApiAddCard, jsObj, strMethodPost);
                        } catch (Exception e) {
                            strWebResult = "";
                        }
                        if (strWebResult.length() > 0) {
                            try {
                                strWebResult = strWebResult.replace("\\\"", "\"");
                                strWebResult = unquote(strWebResult);
                                JSONObject ret = new JSONObject(strWebResult);
                                // Returns early: the parsed server object is the answer, with no
                                // status field added.
                                mJsCallback.success(ret, true);
                                mJsCallback = null;
                                strStatus = "";
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            strErr = "Server without response";
                        }
                    } else {
                        strStatus = "";
                    }
                } else if (nCardNo == 0) {
                    strErr = "Card No. already exist";
                } else if (nCardNo == 0xffffff) {
                    strErr = "no space";
                } else {
                    strErr = strStatusAdd;
                }
            } else {
                strErr = "Add command error";
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a numeric card from the lock and, once the lock accepts, from the server when
     * bServer is set, returning the server's JSON. Any lock failure, including no reply, is
     * reported as "card does not exist".
     */
    public void jsmethod_delcard(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            strCardID = moduleContext.optString("card");
            // A non-numeric card throws NumberFormatException before any reply.
            int nCardNo = Integer.parseInt(strCardID);
            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            // Lock_DelCard clears bCommandStatus first, so only an accepting reply sets it true.
            boolean bResult = mBLEClass.Lock_DelCard(nCardNo);
            if (bResult == true) {
                bResult = mBLEClass.getCommandStatus();
            }
            if (bResult == true) {
                if (bDebug == true) {
                    String msg = "Del Card " + nCardNo + "";
                    mAlert = new AlertDialog.Builder(mContext);
                    mAlert.setTitle("Title");
                    mAlert.setMessage(msg);
                    mAlert.setCancelable(false);
                    mAlert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mAlert = null;
                                }
                            });
                    mAlert.show();
                }
                if (bServer == true) {
                    String strWebResult = "";
                    try {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("user_id", strUserID);
                        jsObj.put("lock_id", strLockID);
                        jsObj.put("card", strCardID);
                        strWebResult = ExecWebApi(strBaseURL, strWebApiDelCard, jsObj, strMethodPost);
                    } catch (Exception e) {
                        strWebResult = "";
                    }
                    if (strWebResult.length() > 0) {
                        try {
                            strWebResult = strWebResult.replace("\\\"", "\"");
                            strWebResult = unquote(strWebResult);
                            JSONObject ret = new JSONObject(strWebResult);
                            // As in addcard, the parsed server object replaces the usual answer.
                            mJsCallback.success(ret, true);
                            mJsCallback = null;
                            strStatus = "";
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        strErr = "Server without response";
                    }
                } else {
                    strStatus = "";
                }
            } else {
                strErr = "card does not exist";
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies del, active or inactive to a numeric card and waits for a CMD_CARD_DEL or
     * CMD_CARD_ACTIVE reply. It reports "" for any activate reply or an accepted delete. Only a
     * delete is also posted to the server, whose parsed reply then replaces the answer.
     */
    public void jsmethod_setcard(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            String strOperation = moduleContext.optString("operation");			//操作
            strCardID = moduleContext.optString("card");
            int nCardNo = Integer.parseInt(strCardID);
            // Here a link whose services are not yet discovered also triggers a reconnect.
            if (!mBLEClass.getServiceState() || mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            // Maps the operation text to an action number; "add" maps to 0, for which no packet is
            // sent below.
            int nAction = -1;
            switch (strOperation) {
                case "add":
                    nAction = 0;
                    break;
                case "del":
                    nAction = 1;
                    break;
                case "active":
                    nAction = 2;
                    break;
                case "inactive":
                    nAction = 3;
                    break;
            }

            switch (nAction) {
                case 1:		//del
                    mBLEClass.Lock_DelCard(nCardNo);
                    break;
                case 2:		//active
                    mBLEClass.Lock_ActiveCard(nCardNo, 1);
                    break;
                case 3:		//inactive
                    mBLEClass.Lock_ActiveCard(nCardNo, 0);
                    break;
            }

            int nReTry = 0;
            long tNow = System.currentTimeMillis();
            long tResend = tNow;

            // Waits for either reply byte, with the same 500 ms resend and third-lapse disconnect
            // as the other loops; each resend repeats the chosen action.
            while (mBLEClass.getRecveiveCmd() != CMD_CARD_DEL && mBLEClass.getRecveiveCmd() != CMD_CARD_ACTIVE) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                tNow = System.currentTimeMillis();
                long nDiff = tNow - tResend;
                if (nDiff < 500) {
                    continue;
                }
                nReTry++;
                if (nReTry >= 3) {
                    mBLEClass.disconnect();
                    break;
                }
                switch (nAction) {
                    case 1:		//del
                        mBLEClass.Lock_DelCard(nCardNo);
                        break;
                    case 2:		//active
                        mBLEClass.Lock_ActiveCard(nCardNo, 1);
                        break;
                    case 3:		//inactive
                        mBLEClass.Lock_ActiveCard(nCardNo, 0);
                        break;
                }
                tResend = tNow;
            }

            String strWebResult = "";
            // An activate reply counts as success without a status check, because DataAvailable
            // stores no status for CMD_CARD_ACTIVE.
            if (mBLEClass.getRecveiveCmd() == CMD_CARD_ACTIVE
                    || (mBLEClass.getRecveiveCmd() == CMD_CARD_DEL && mBLEClass.getCommandStatus())) {
                strStatus = "";
            }
            try {
                JSONObject jsObj = new JSONObject();
                jsObj.put("user_id", strUserID);
                jsObj.put("lock_id", strLockID);
                jsObj.put("card", strCardID);
                // only a deleted card is posted to the server
                if (nAction == 1) {
                    strWebResult = ExecWebApi(strBaseURL, strWebApiDelCard, jsObj, strMethodPost);
                }
            } catch (Exception e) {
                strWebResult = "";
            }
            // For other actions strWebResult stays "", so the usual answer below is sent.
            if (strWebResult.length() > 0) {
                try {
                    strWebResult = strWebResult.replace("\\\"", "\"");
                    strWebResult = unquote(strWebResult);
                    JSONObject ret = new JSONObject(strWebResult);
                    mJsCallback.success(ret, true);
                    mJsCallback = null;
                    strStatus = "";
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            strErr = "Not connected";
        }


        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts fingerprint enrollment. An accepted reply answers "". A rejected one maps its error
     * code, read from reply bytes 3–4 low byte first, to a message. Progress is then polled with
     * jsmethod_enrollstatus.
     */
    public void jsmethod_fingerenroll(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            // A false return means no enroll reply came within Lock_SendData's 6 s, and the answer
            // is "fail" with no err.
            boolean bResult = mBLEClass.Lock_Enroll();
            if (bResult == true) {
                if (mBLEClass.getCommandStatus() == true) {
                    strStatus = "";
                } else {
                    int nErr = mBLEClass.getFingerErrcode();
                    if (nErr == BLEClass.ERR_NO_SPACE) {
                        strErr = "no space";
                    } else if (nErr == BLEClass.ERR_ENROLL_FAIL) {
                        strErr = "enroll fail";
                    } else {
                        strErr = "Error code = " + nErr;
                    }
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls enrollment. An accepted reply gives enroll (the lock's status byte) and fingerid (from
     * bytes 3–4); status 2 with bytes 05 00 gives enroll 2 and fingerid 5. A status byte of 0 is a
     * failure, and bytes 3–4 are then the error code.
     */
    public void jsmethod_enrollstatus(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        int nFingerID = 0;
        int nEnrollStatus = 0;
        if (bConnect == true) {
            boolean bResult = mBLEClass.Lock_EnrollStatus();
            if (bResult == true) {
                if (mBLEClass.getCommandStatus() == true) {
                    nFingerID = mBLEClass.getFingerID();
                    nEnrollStatus = mBLEClass.getEnrollStatus();
                    strStatus = "";
                } else {
                    int nErr = mBLEClass.getFingerErrcode();
                    if (nErr == BLEClass.ERR_ENROLL_TIMEOUT) {
                        strErr = "Enroll timeout";
                    } else if (nErr == BLEClass.ERR_FINGER_EXIST) {
                        strErr = "Finger already exist";
                    } else if (nErr == BLEClass.ERR_FINGER_BAD) {
                        strErr = "Finger quality bad";
                    } else if (nErr == BLEClass.ERR_FINGER_ENROLL_FAIL) {
                        strErr = "Finger enroll fail";
                    } else {
                        strErr = "Error code=" + nErr;
                    }
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("enroll", nEnrollStatus);
            ret.put("fingerid", nFingerID);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels enrollment. An accepted reply answers "" with err "Enroll Cancel"; a rejected one
     * answers "fail" with "Not enroll".
     */
    public void jsmethod_enrollcancel(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            boolean bResult = mBLEClass.Lock_EnrollCancel();
            if (bResult == true) {
                if (mBLEClass.getCommandStatus() == true) {
                    strStatus = "";
                    strErr = "Enroll Cancel";
                } else {
                    strErr = "Not enroll";
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one fingerprint id, parsed as a decimal number and sent low byte first. Codes other
     * than the two named ones give "fail" with an empty err.
     */
    public void jsmethod_fingerdel(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            // A non-numeric fingerid throws NumberFormatException before any reply.
            int nFingerID = Integer.parseInt(moduleContext.optString("fingerid"));						//fingerid
            boolean bResult = mBLEClass.Lock_FingerDel(nFingerID);
            if (bResult == true) {
                if (mBLEClass.getCommandStatus() == true) {
                    strStatus = "";
                } else {
                    int nErr = mBLEClass.getFingerErrcode();
                    if (nErr == BLEClass.ERR_FINGER_ID) {
                        strErr = "Invalid Finger ID";    //无效指纹ID
                    } else if (nErr == BLEClass.ERR_FINGER_NOT_FOUND) {
                        strErr = "Finger ID does not exist";    //没有指纹ID
                    }
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends begin and end values for a fingerprint id and returns the reply's error code as
     * errcode on failure; ERR_ID_NOT_FOUND gets its own text.
     */
    public void jsmethod_fingerset(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strErrno = "";
        if (bConnect == true) {
            int nFingerID = Integer.parseInt(moduleContext.optString("fingerid"));						//fingerid
            String strBegin = moduleContext.optString("begin");
            String strEnd = moduleContext.optString("end");

            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            // Lock_FingerSet refuses begin or end values over 10 digits before sending, and that
            // also ends in the failure branch below.
            boolean bResult = mBLEClass.Lock_FingerSet(nFingerID, strBegin, strEnd);
            if (bResult == true) {
                bResult = mBLEClass.getCommandStatus();
            }
            if (bResult == true) {
                strStatus = "";
            } else {
                int nErr = mBLEClass.getFingerErrcode();
                if (nErr == BLEClass.ERR_ID_NOT_FOUND) {
                    strErr = "Finger ID not found";    //没有指纹ID
                } else {
                    strErr = "Set Fail";
                }
                strErrno = String.valueOf(nErr);
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            ret.put("errcode", strErrno);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all stored fingerprints with one subcommand; failures map error codes as fingerdel
     * does.
     */
    public void jsmethod_fingerclear(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {

            boolean bResult = mBLEClass.Lock_FingerClear();
            if (bResult == true) {
                if (mBLEClass.getCommandStatus() == true) {
                    strStatus = "";
                } else {
                    int nErr = mBLEClass.getFingerErrcode();
                    if (nErr == BLEClass.ERR_FINGER_ID) {
                        strErr = "Invalid Finger ID";    //无效指纹ID
                    } else if (nErr == BLEClass.ERR_FINGER_NOT_FOUND) {
                        strErr = "Finger ID does not exist";    //没有指纹ID
                    }
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an ID card. A given card id is sent for the lock to store; an empty one asks the lock
     * to wait for a card, and the call polls getDetectCardID for up to timeout seconds. The answer
     * carries the card id on success and the lock's error code as errcode on failure.
     */
    public void jsmethod_addidcard(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strErrno = "";
        // The local strCardID shadows the field, so this call leaves the session's card number
        // unchanged.
        String strCardID = "";
        if (bConnect == true) {
            int nTimeout = moduleContext.optInt("timeout");
            int nTimeOut = 1000 * nTimeout;
            strCardID = moduleContext.optString("card");

            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            // Lock_IDCardAdd returns false without sending when the id packs into more than 8
            // bytes, with ERR_CARD_ID_LENGTH as the code.
            boolean bResult = mBLEClass.Lock_IDCardAdd(nTimeout, strCardID);
            if (bResult == true) {
                bResult = mBLEClass.getCommandStatus();
            }
            if (bResult == true) {
                // no card given: wait for the lock to report a detected card
                if (strCardID.length() <= 0) {
                    // Clearing empties mStrDetectCard, so the wait ends only on a card report
                    // parsed after this point.
                    mBLEClass.clearReceiveCmd();
                    long tStart = System.currentTimeMillis();
                    strCardID = "";
                    bResult = false;
                    while (true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        long tNow = System.currentTimeMillis();
                        long nDiff = tNow - tStart;
                        if (nDiff >= nTimeOut) {
                            strErr = "add card timeout";
                            break;
                        }
                        strCardID = mBLEClass.getDetectCardID();
                        if (strCardID.length() > 0) {
                            // A reported id with error 0 is new. For ERR_CARD_EXIST the existing
                            // id is returned in card, while status stays "fail" with "Duplicate".
                            int nErr = mBLEClass.getFingerErrcode();
                            if (nErr == 0) {
                                bResult = true;
                            }
                            break;
                        }
                    }
                }
                // With a given id, success needs only the accepted acknowledgment, since strCardID
                // is the caller's own.
                if (bResult == true && strCardID.length() > 0) {
                    strStatus = "";
                } else {
                    int nErr = mBLEClass.getFingerErrcode();
                    strErrno = String.valueOf(nErr);
                    if (nErr == BLEClass.ERR_CARD_SPACE_FULL) {
                        strErr = "CARD SPACE FULL";
                    } else if (nErr == BLEClass.ERR_CARD_EXIST) {
                        strErr = "Duplicate";
                    } else if (nErr == BLEClass.ERR_CARD_TIMEOUT) {
                        strErr = "Timeout";
                    }
                }
            } else {
                strErrno = String.valueOf(mBLEClass.getFingerErrcode());
                int nErr = mBLEClass.getFingerErrcode();
                if (nErr == BLEClass.ERR_CARD_SPACE_FULL) {
                    strErr = "CARD SPACE FULL";
                } else {
                    strErr = "Add command error";
                }
                strCardID = "";
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            ret.put("errcode", strErrno);
            ret.put("card", strCardID);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the lock to read one ID card and waits up to timeout seconds for its id, which is
     * returned in card. The id "FFFFFFFFFFFFFFFF", which DataAvailable stores when a read reports
     * ERR_CARD_EXIST, counts as a failure.
     */
    public void jsmethod_readidcard(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strErrno = "";
        String strCardID = "";
        if (bConnect == true) {
            int nTimeout = moduleContext.optInt("timeout");
            int nTimeOut = 1000 * nTimeout;

            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            boolean bResult = mBLEClass.Lock_IDCardRead(nTimeout);
            if (bResult == true) {
                bResult = mBLEClass.getCommandStatus();
            }
            if (bResult == true) {
                mBLEClass.clearReceiveCmd();
                long tStart = System.currentTimeMillis();
                bResult = false;
                while (true) {

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long tNow = System.currentTimeMillis();
                    long nDiff = tNow - tStart;
                    if (nDiff >= nTimeOut) {
                        strErr = "Read card timeout";
                        break;
                    }
                    // getDetectCardID becomes non-empty only when an accepted read or status reply
                    // is parsed.
                    strCardID = mBLEClass.getDetectCardID();
                    if (strCardID.length() > 0) {
                        if (!strCardID.equals("FFFFFFFFFFFFFFFF")) {
                            bResult = true;
                        }
                        break;
                    }
                }
                // errcode is filled only when the command itself fails, in the branch further
                // down.
                if (bResult == true && strCardID.length() > 0) {
                    strStatus = "";
                } else {
                    int nErr = mBLEClass.getFingerErrcode();
                    if (nErr == BLEClass.ERR_CARD_SPACE_FULL) {
                        strErr = "CARD SPACE FULL";
                    } else if (nErr == BLEClass.ERR_CARD_EXIST) {
                        strErr = "Duplicate";
                    } else if (nErr == BLEClass.ERR_CARD_TIMEOUT) {
                        strErr = "Timeout";
                    }
                }
            } else {

                int nErr = mBLEClass.getFingerErrcode();
                strErrno = String.valueOf(nErr);
                if (nErr == BLEClass.ERR_CARD_SPACE_FULL) {
                    strErr = "CARD SPACE FULL";
                } else {
                    strErr = "Add command error";
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            ret.put("errcode", strErrno);
            ret.put("card", strCardID);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes one ID card by its hex id. Failures report ERR_CARD_NOT_FOUND by name and any code
     * in errcode.
     */
    public void jsmethod_delidcard(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strErrno = "";
        if (bConnect == true) {
            strCardID = moduleContext.optString("card");

            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (!mBLEClass.connect(strLockID)) {
                    mBLEClass.disconnect();
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", "fail");
                        ret.put("err", "Connection lost!");
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            // Lock_DelIDCard uses another subcommand for the id "FFFFFFFFFFFFFFFF" and clears
            // bCommandStatus before sending.
            boolean bResult = mBLEClass.Lock_DelIDCard(strCardID);
            if (bResult == true) {
                bResult = mBLEClass.getCommandStatus();
            }
            if (bResult == true) {
                strStatus = "";
            } else {
                int nErr = mBLEClass.getFingerErrcode();
                if (nErr == BLEClass.ERR_CARD_NOT_FOUND) {
                    strErr = "CARD No. not found";
                } else {
                    strErr = "Del Fail";
                }
                strErrno = String.valueOf(nErr);
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            ret.put("errcode", strErrno);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets begin and end values for an ID card, checking lengths before any Bluetooth traffic: the
     * card id needs 16 characters, and begin and end need 10 each. A 10-digit begin packs into 5
     * BCD bytes, the most Lock_SetIDCard accepts.
     */
    public void jsmethod_setidcard(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strErrno = "";
        if (bConnect == true) {
            strCardID = moduleContext.optString("card");
            String strBegin = moduleContext.optString("begin");
            String strEnd = moduleContext.optString("end");
            boolean bError = false;
            if (strCardID.length() != 16) {
                bError = true;
            }
            if (strBegin.length() != 10) {
                bError = true;
            }
            if (strEnd.length() != 10) {
                bError = true;
            }
            if (bError == false) {

                if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                    if (!mBLEClass.connect(strLockID)) {
                        mBLEClass.disconnect();
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("status", "fail");
                            ret.put("err", "Connection lost!");
                            mJsCallback.success(ret, true);
                            mJsCallback = null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }

                bError = mBLEClass.Lock_SetIDCard(strCardID, strBegin, strEnd);
                if (bError) {
                    bError = mBLEClass.getCommandStatus();
                }
                if (bError == true) {
                    strStatus = "";
                } else {
                    // ERR_CARD_NOT_FOUND has the same value, 0x0F04, as ERR_ID_NOT_FOUND and
                    // ERR_PHONE_NOT_FOUND, so the text depends on which command was sent.
                    strErrno = String.valueOf(mBLEClass.getFingerErrcode());
                    int nErr = mBLEClass.getFingerErrcode();
                    if (nErr == BLEClass.ERR_CARD_NOT_FOUND) {
                        strErr = "CARD No. not found";
                    } else {
                        strErr = "Set Fail";
                    }
                }
            } else {
                strErr = "Parameter length error";
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            ret.put("errcode", strErrno);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one maintenance subcommand named by cmd. The dump and clear commands send CMD_DEBUG
     * subcodes, while recordcurr and recordnext query a history record and describe it in err. An
     * unknown cmd sends nothing and answers "fail".
     */
    public void jsmethod_debugcommand(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        if (bConnect == true) {
            boolean bResult = false;
            String strCommand = moduleContext.optString("cmd");						//cmd
            if (strCommand.equals("dumprecord")) {
                bResult = mBLEClass.Lock_RecordDump();
            } else if (strCommand.equals("dumpcard")) {
                bResult = mBLEClass.Lock_CardDump();
            } else if (strCommand.equals("dumpfinger")) {
                bResult = mBLEClass.Lock_FingerDump();
            } else if (strCommand.equals("dumpphone")) {
                bResult = mBLEClass.Lock_PhoneDump();
            } else if (strCommand.equals("recordcurr")) {
                // Key 0 is sent for recordcurr and 1 for recordnext, the same keys Lock_ReadRecord
                // uses for its first and later reads.
                bResult = mBLEClass.Lock_QueryReport(0);
                // RecordItem is the single object that DataAvailable rewrites on each record
                // reply, so without a reply it still holds the previous record.
                RecordInfo rInfo = mBLEClass.getReordInfo();
                if (rInfo.nType != -1) {
                    strErr = "Index=" + rInfo.nIndex + " type=" + rInfo.nType;
                    // Type 3 records also carry an account, a finger index and a finger number.
                    if (rInfo.nType == 3) {
                        strErr += " " + rInfo.strAccount + "-" + rInfo.nFingerIndex + "-" + rInfo.nFinger;
                    }
                } else {
                    strErr = "Record Empty";
                }
            } else if (strCommand.equals("recordnext")) {
                bResult = mBLEClass.Lock_QueryReport(1);
                RecordInfo rInfo = mBLEClass.getReordInfo();
                // For recordnext, records of other types are shown only by their type.
                strErr = "Record type=" + rInfo.nType;
                if (rInfo.nType != -1) {
                    if (rInfo.nType == 3) {
                        strErr = "Index=" + rInfo.nIndex + " type=" + rInfo.nType;
                        if (rInfo.nType == 3) {
                            strErr += " " + rInfo.strAccount + "-" + rInfo.nFingerIndex + "-" + rInfo.nFinger;
                        }
                    }
                } else {
                    strErr = "Record Empty";
                }
            } else if (strCommand.equals("clear")) {
                bResult = mBLEClass.Lock_RecordClear();
            }

            // A record reply always sets bCommandStatus true, so for those commands success
            // depends only on whether a reply came.
            if (bResult == true) {
                if (mBLEClass.getCommandStatus() == true) {
                    strStatus = "";
                } else {
                    strErr = "Error code = " + mBLEClass.getFingerErrcode();
                }
            }
        } else {
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies at most two history records per call from the lock into the local DAOs. Firmware
     * below 32, as read from the status reply, uses the card-query records; newer firmware uses
     * the general record query. read gives the number stored, and status is "" even when that
     * number is 0.
     */
    public void jsmethod_readhistory(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "";
        String strErr = "";
        int nReadHistory = 0;

        if (bConnect == true) {
            if (mBLEClass.getFirmwareVersion() < 32)
                nReadHistory = mBLEClass.Lock_ReadCardRecord();
            else
                nReadHistory = mBLEClass.Lock_ReadRecord();
        } else {
            strStatus = "fail";
            strErr = "Not connected";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            ret.put("read", nReadHistory);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts every stored card history row (product "card") or lock history row (product "lock") to
     * the server, one request per row, and deletes each row the server answers with an empty
     * status. status is "" once at least one row was accepted; other product values answer "fail"
     * with no err.
     */
    public void jsmethod_uploadhistory(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        String strStatus = "fail";
        String strErr = "";
        String strProduct = moduleContext.optString("product");

        if (strProduct.equals("card")) {
            cardItems = cardHistoryDAO.getAll();
            // Only an empty table gives "history empty"; if every row fails, status stays "fail"
            // with an empty err.
            if (cardItems.size() != 0) {
                for (CardItem cardItem : cardItems) {
                    Log.e(TAG, cardItem.getLockId() + ":" + cardItem.getUserId() + ":" +
                            cardItem.getCardId() + ":" + cardItem.getDate() + ":" + cardItem.getTime());
                    // Without a root URL the rows are only logged and kept.
                    if (strBaseURL.length() != 0) {
                        String strWebResult = "";
                        try {
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("user_id", cardItem.getUserId());
                            jsObj.put("lock_id", cardItem.getLockId());
                            jsObj.put("card", cardItem.getCardId());
                            jsObj.put("date", cardItem.getDate());
                            jsObj.put("time", cardItem.getTime());
                            // Each request blocks this call for up to about 6 s, so a long history
                            // makes the reply slow.
                            strWebResult = ExecWebApi(strBaseURL, strWebApiCardHistory, jsObj, strMethodPost);
                        } catch (Exception e) {
                            strWebResult = "";
                        }
                        if (strWebResult.length() > 0) {
                            try {
                                strWebResult = strWebResult.replace("\\\"", "\"");
                                strWebResult = unquote(strWebResult);
                                JSONObject ret = new JSONObject(strWebResult);
                                if (ret.getString("status").equals("")) {
                                    // A row is deleted only after the server accepted it, so rows
                                    // from failed posts are sent again on the next upload.
                                    cardHistoryDAO.delete(cardItem.getId());
                                    strStatus = "";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                strErr = "history empty";
            }
        } else if (strProduct.equals("lock")) {
            lockItems = lockHistoryDAO.getAll();
            if (lockItems.size() != 0) {
                for (LockItem lockItem : lockItems) {
                    Log.e(TAG, lockItem.getLockId() + ":" + lockItem.getType() + ":" +
                            lockItem.getCardId() + ":" + lockItem.getUserId() + ":" +
                            lockItem.getFingerId() + ":" + lockItem.getDate() + ":" + lockItem.getTime());
                    // Without a root URL the lock rows are likewise only logged.
                    if (strBaseURL.length() != 0) {
                        String strWebResult = "";
                        try {
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("lock_id", lockItem.getLockId());
                            jsObj.put("user_id", lockItem.getUserId());
                            jsObj.put("type", lockItem.getType());
                            jsObj.put("card", lockItem.getCardId());
                            jsObj.put("fingerid", lockItem.getFingerId());
                            jsObj.put("date", lockItem.getDate());
                            jsObj.put("time", lockItem.getTime());
                            strWebResult = ExecWebApi(strBaseURL, strWebApiLockHistory, jsObj, strMethodPost);
                        } catch (Exception e) {
                            strWebResult = "";
                        }
                        if (strWebResult.length() > 0) {
                            try {
                                strWebResult = strWebResult.replace("\\\"", "\"");
                                strWebResult = unquote(strWebResult);
                                JSONObject ret = new JSONObject(strWebResult);
                                if (ret.getString("status").equals("")) {
                                    // Lock rows follow the same delete-on-acceptance rule.
                                    lockHistoryDAO.delete(lockItem.getId());
                                    strStatus = "";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                strErr = "history empty";
            }
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("status", strStatus);
            ret.put("err", strErr);
            mJsCallback.success(ret, true);
            mJsCallback = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Teardown called by the module framework. It stops the background connect thread, closes the
     * GATT handle without a disconnect request, and drops the dialog builder and callback; the
     * BLEClass object itself is kept.
     */
    @Override
    protected void onClean() {
        if (mLockConnect != null) {
            mLockConnect.m_bRun = false;
            mLockConnect.interrupt();
            mLockConnect = null;
        }

        if (mBLEClass != null) {
            mBLEClass.close();
        }
        if (mAlert != null) {
            mAlert = null;
        }
        if (mJsCallback != null) {
            mJsCallback = null;
        }
    }

    /**
     * Removes one pair of surrounding double quotes, so the text "abc" written with its quotes
     * becomes abc. Null, empty text, a lone quote, and any text that does not both start and end
     * with a quote come back unchanged.
     */
    public String unquote(String str) {
        int nLen = str == null ? -1 : str.length();
        if (str == null || nLen == 0 || nLen <= 1 || str.charAt(0) != '"' || str.charAt(nLen - 1) != '"') {
            return str;
        } else {
            return str.substring(1, nLen - 1);
        }
    }

    /**
     * Variant taking a parameter string, which appears only in the debug dialog as a query string.
     * It waits up to about 300 polls of 50 ms, roughly 15 s, then returns whatever the thread has.
     */
    private String ExecWebApi(String strBaseURL, String strURL, String strParam, String strMethod) {
        LockWebApi mWebApi = new LockWebApi(strBaseURL, strURL, strParam, strMethod);
        int nLoop = 0;
        if (bDebug == true) {
            String msg = strBaseURL + strURL + strWebExt + "?" + strParam;
            mAlert = new AlertDialog.Builder(mContext);
            mAlert.setTitle("Title");
            mAlert.setMessage(msg);
            mAlert.setCancelable(false);
            mAlert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mAlert = null;
                        }
                    });
            mAlert.show();
        }
        mWebApi.start();
        while (mWebApi.IsComplete() == false) {
            try {
                Thread.sleep(50);
                nLoop++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (nLoop > 300) {
                break;
            }
        }
        return mWebApi.getResult();
    }


    /**
     * Runs one request on a LockWebApi thread and blocks the caller, polling every 50 ms. It
     * returns the reply text, or "" on any failure or when 121 polls (about 6 s) pass first.
     */
    private String ExecWebApi(String strBaseURL, String strURL, JSONObject jsParam, String strMethod) {
        LockWebApi mWebApi = new LockWebApi(strBaseURL, strURL, jsParam, strMethod);
        int nLoop = 0;
        if (bDebug == true) {
            // The debug dialog shows the full URL, the JSON body before any encryption, and the
            // method.
            String msg = strBaseURL + strURL + strWebExt + " " + jsParam.toString() + " " + strMethod;
            mAlert = new AlertDialog.Builder(mContext);
            mAlert.setTitle("Title");
            mAlert.setMessage(msg);
            mAlert.setCancelable(false);
            mAlert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mAlert = null;
                        }
                    });
            mAlert.show();
        }
        // The result is read after the loop, so a thread still running at that point gives its
        // initial "".
        mWebApi.start();
        while (mWebApi.IsComplete() == false) {
            try {
                Thread.sleep(50);
                nLoop++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // the request's own connect and read timeouts, 3 s each
            if (nLoop > 120) {
                break;
            }
        }
        return mWebApi.getResult();
    }

    /**
     * One-shot HTTP worker: run() sends jsObj, wrapped when strCryptKey is set, to strBaseUrl +
     * strUrl + strWebExt. It reads the reply and sets bComplete last, which ExecWebApi polls.
     */
    private class LockWebApi extends Thread {
        private boolean bComplete = false;
        private boolean bSuccess = false;
        private String strBaseUrl;
        private String strUrl;
        private String strParam;
        private String strResult;
        private String strMethod;
        private JSONObject jsObj;

        public LockWebApi(String strBaseURL, String strURL, String strP, String strM) {
            strBaseUrl = strBaseURL;
            strUrl = strURL;
            strParam = strP;
            strMethod = strM;
            strResult = "";
            bComplete = false;
        }

        public LockWebApi(String strBaseURL, String strURL, JSONObject jsP, String strM) {
            strBaseUrl = strBaseURL;
            strUrl = strURL;
            jsObj = jsP;
            strMethod = strM;
            strResult = "";
            bComplete = false;
        }

        /**
         * Empty until a request completes without error.
         */
        public String getResult() {
            return strResult;
        }

        /**
         * True once run has ended, whether or not the request succeeded.
         */
        public boolean IsComplete() {
            return bComplete;
        }

        @Override
        public void run() {
            try {
                String strFullURL = "";
                String strData = jsObj.toString();

                // The key bytes come from the module field at the moment this thread runs, and
                // both encryption and decryption use them.
                byte[] bKey = strCryptKey.getBytes();
                if (strCryptKey.length() > 0) {
                    byte[] bData = DES.encrypt(strData.getBytes(), bKey);
                    // Base64.DEFAULT may break long output into lines; the newlines are escaped
                    // inside the JSON string.
                    String strEcrypt = new String(Base64.encode(bData, Base64.DEFAULT));
                    JSONObject jsReqData = new JSONObject();
                    jsReqData.put("data", strEcrypt);
                    strData = jsReqData.toString();
                }

                StringBuilder sbResult = new StringBuilder();

                // No separator is inserted between the root, the API name and the suffix.
                strFullURL = strBaseUrl + strUrl + strWebExt;
                URL url = new URL(strFullURL);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpConn.setRequestProperty("Accept", "application/json");
                httpConn.setRequestMethod(strMethod);
                httpConn.setConnectTimeout(3000);
                httpConn.setReadTimeout(3000);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setUseCaches(false);
                OutputStream httpOut = httpConn.getOutputStream();
                DataOutputStream dataOut = new DataOutputStream(httpOut);
                dataOut.writeBytes(strData);
                dataOut.flush();
                dataOut.close();
                httpOut.close();
                // getInputStream throws for HTTP error statuses, and the catch turns that into an
                // empty result.
                InputStream httpIn = httpConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpIn));
                String line;

                while ((line = reader.readLine()) != null) {
                    // A '\r' follows every line, so a one-line reply ends with '\r'.
                    sbResult.append(line).append('\r');
                }
                reader.close();

                String strReadData = sbResult.toString();

                // Replies are unwrapped only when there is a key and the text is non-empty: the
                // "data" field is Base64-decoded and passed to DES.decrypt with the same key
                // bytes.
                if (strCryptKey.length() > 0 && strReadData.length() > 0) {
                    strReadData = strReadData.replace("\\\"", "\"");
                    strReadData = unquote(strReadData);
                    JSONObject ret = new JSONObject(strReadData);
                    String strData1 = ret.getString("data");
                    byte[] bData1 = Base64.decode(strData1.getBytes(), Base64.DEFAULT);
                    byte[] bReadData = DES.decrypt(bData1, bKey);
                    strReadData = new String(bReadData);
                }
                // strResult is assigned only after every step succeeded, so any exception (bad
                // URL, timeout, HTTP error, JSON or cipher error) leaves it "".
                strResult = strReadData;
                bSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set outside the try, so ExecWebApi also stops waiting after a failure.
            bComplete = true;
        }

    }

    /**
     * Blocking BLE connect for jsmethod_connect. It starts a GATT connect to strMac, then polls
     * every 50 ms until the link is connected with services discovered, restarting the attempt
     * whenever the state falls to disconnected, and disconnects after nTimeout polls. The result
     * is the final link state, so a timeout normally gives false.
     */
    public boolean Lock_Connect(String strMac, int nTimeout) {
        if (!mBLEClass.connect(strMac)) {
            return false;
        }

        int nLoop = 0;
        while (true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Both conditions are required because commands need the subscription that is set up
            // once services are found.
            if (mBLEClass.getConnectState() == BLEClass.STATE_CONNECTED && mBLEClass.getServiceState()) {
                break;
            }
            if (mBLEClass.getConnectState() == BLEClass.STATE_DISCONNECTED) {
                // A fall back to disconnected, for example after the callback's own retries,
                // starts a new attempt.
                mBLEClass.connect(strMac);
            }
            nLoop++;
            if (nLoop > nTimeout) {
                mBLEClass.disconnect();
                break;
            }
        }
        return mBLEClass.getConnectState() == BLEClass.STATE_CONNECTED;
    }


    /**
     * One lock link. It owns the GATT connection, sends framed and scrambled commands through a
     * write queue, parses reply frames into fields, and also runs the scan behind scanstart.
     * Requests are synchronous: Lock_SendData writes and sleeps until byRecvCmd shows the expected
     * reply, which the GATT callback thread sets.
     */
    public class BLEClass {
        public final static String TAG = "BLEClass";

        /**
         * The lock's service and its two characteristics: enableNotify subscribes to BLE_UUID_RX
         * for replies, and writeCharacteristic sends commands on BLE_UUID_TX.
         */
        public final static String BLE_UUID_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
        public final static String BLE_UUID_RX = "0000ffe1-0000-1000-8000-00805f9b34fb";
        public final static String BLE_UUID_TX = "0000ffe2-0000-1000-8000-00805f9b34fb";
        /**
         * Limit on the reconnects the GATT callback makes after an error status.
         */
        private final static int MAX_CONNECT_RETRY = 8;

        private BluetoothManager mBluetoothManager = null;
        private BluetoothAdapter mBluetoothAdapter = null;
        private BluetoothAdapter.LeScanCallback mBLEScanCallback;
        private Timer mBLEScanTimer;
        private BLEScanHandler mBLEScanHandler;
        private BluetoothGatt mBluetoothGatt;
        /**
         * Source of the 4-bit random offset used to scramble each sent frame.
         */
        private Random ran = new Random();

        private static final int STATE_DISCONNECTED = 0;
        private static final int STATE_CONNECTING = 1;
        private static final int STATE_CONNECTED = 2;

        /**
         * connect, disconnect and the GATT callback write this; the polling loops read it from
         * other threads.
         */
        private int mConnectionState = STATE_DISCONNECTED;

        /**
         * Scan targets from Lock_ScanStart; the entry at the same index in nScanList turns 1 once
         * that address is seen.
         */
        private String strScanList[];
        private int nScanList[];

        /**
         * Address last passed to connect. CheckConnection reuses it to reconnect, and each history
         * row stores it. mBluetoothDeviceAddress is the address the current GATT handle was made
         * for.
         */
        private String strConnectAddress = "";
        private String mBluetoothDeviceAddress;

        /**
         * User id packed into the app open packet and stored with history rows; openclose sets it
         * through setUserID.
         */
        private String mStrUserID = "";
        /**
         * True once services are discovered and notifications enabled; connect and the disconnect
         * callback reset it.
         */
        private boolean mServiceState = false;
        private int mLockState = 0;
        private int mOpenLockResult = 0;
        /**
         * -1 means no battery value yet. connect resets it, and status or open replies set it to
         * 0–100.
         */
        private int mBattery = -1;
        private int nConnectRetry = 0;
        /**
         * Taken from the status reply. A value of 32 or more switches readhistory to the general
         * record query and the battery to the lock's own percentage.
         */
        private int mFirmwareVersion = 0;
        private int mCardMode = 0;
        /**
         * Record count from the status reply; the read methods use it as their upper limit.
         */
        private int mCardRecords = 0;
        private long mCardNo = 0;
        private int mFingerID = -1;
        private int mEnrollStatus = 0;
        /**
         * Last error code from finger, ID card and phone replies alike. A command without a reply
         * leaves the previous value.
         */
        private int mFingerErrCode = 0;
        /**
         * Hex id of the last ID card the lock reported, "" until a report. clearReceiveCmd and the
         * ID card senders clear it.
         */
        private String mStrDetectCard = "";

        private byte byFingerCmd;

        /**
         * Command byte of the last complete reply. Lock_SendData clears it before each send, so
         * the wait ends only on a fresh reply. DataAvailable sets it after the reply's fields, so
         * a waiter that sees it can read them.
         */
        private byte byRecvCmd = 0;
        /**
         * Card number from the last card-add reply, or the 0 or -1 set there; Lock_AddCard resets
         * it to -1.
         */
        private long mDetectCard = 0;
        private long mRecordIndex = 0;
        /**
         * Status of the last reply that carries one. Several senders clear it first, so a missing
         * reply reads as failure.
         */
        private boolean bCommandStatus = false;

        private Context mContext = null;

        /**
         * Receive state machine that can span notifications: state 0 waits for 0xaa, 1 for 0x55, 2
         * reads the header, 3 the length, 4 the body and 5 the checksum byte. nPacketEnc and
         * nPacketOff are the header's low and high nibbles.
         */
        private int nPacketState = 0;
        private int nPacketIndex = 0;
        private int nPacketLength = 0;
        private int nPacketEnc = 0;
        private int nPacketOff = 0;
        /**
         * Body of the frame being assembled; a length over 64 drops the frame.
         */
        private byte byBlePacket[] = new byte[64];

        /**
         * Frames or frame halves waiting to go out; only one characteristic write is in flight at
         * a time.
         */
        private Queue<byte[]> writeQueue = new LinkedList<byte[]>();
        private boolean isWriting = false;

        /**
         * Scrambling tables and their inverses, built once per object. Sending always uses key 1,
         * while each reply selects its table with its header's low nibble.
         */
        private int[] byEncTable1 = encTable(3, 1);
        private int[] byDecTable1 = decTable(byEncTable1);
        private int[] byEncTable2 = encTable(5, 2);
        private int[] byDecTable2 = decTable(byEncTable2);
        private int[] byEncTable3 = encTable(7, 3);
        private int[] byDecTable3 = decTable(byEncTable3);
        private int[] byEncTable4 = encTable(9, 4);
        private int[] byDecTable4 = decTable(byEncTable4);

        /**
         * The record parsed from the last CMD_QUERY_RECORD reply: one object, overwritten by each
         * reply and handed out by getReordInfo.
         */
        private RecordInfo RecordItem = null;

        public static final int CARD_MODE_NORMAL = 0;
        public static final int CARD_MODE_ADD = 1;
        public static final int CARD_MODE_DISABLE = 2;

        /**
         * Error codes as they arrive in replies, 16 bits with the low byte first.
         * ERR_ID_NOT_FOUND, ERR_CARD_NOT_FOUND and ERR_PHONE_NOT_FOUND share 0x0F04, so the
         * command that was sent decides the meaning.
         */
        private static final int ERR_NO_SPACE = 0x0F02;
        private static final int ERR_FINGER_EXIST = 0x19;
        private static final int ERR_FINGER_NOT_FOUND = 0x13;
        private static final int ERR_FINGER_ID = 0x60;
        private static final int ERR_ENROLL_TIMEOUT = 0x0F10;
        private static final int ERR_ENROLL_FAIL = 0x0F12;
        private static final int ERR_FINGER_ENROLL_FAIL = 0x30;
        private static final int ERR_FINGER_BAD = 0x21;
        private static final int ERR_ID_NOT_FOUND = 0x0F04;
        private static final int ERR_CARD_EXIST = 0x0F22;
        private static final int ERR_CARD_NOT_FOUND = 0x0F04;
        private static final int ERR_CARD_SPACE_FULL = 0x0F20;
        private static final int ERR_CARD_TIMEOUT = 0x0F21;
        private static final int ERR_CARD_ID_LENGTH = 0x0F05;
        private static final int ERR_PHONE_NOT_FOUND = 0x0F04;

        /**
         * The link is not opened here; initialize and connect follow.
         */
        public BLEClass(Context context) {
            mContext = context;
            RecordItem = new RecordInfo();
        }

        public int getConnectState() {
            return mConnectionState;
        }

        public boolean getServiceState() {
            return mServiceState;
        }

        public int getBatteryState() {
            return mBattery;
        }

        public byte getRecveiveCmd() {
            return byRecvCmd;
        }

        public int getOpenLockResult() {
            return mOpenLockResult;
        }

        /**
         * Resets the reply marker and the ID card id but not mDetectCard, so the numeric-card wait
         * still sees the value set by Lock_AddCard.
         */
        public void clearReceiveCmd() {
            byRecvCmd = 0;
            mStrDetectCard = "";
        }

        public long getDetectCardNo() {
            return mDetectCard;
        }

        public boolean getCommandStatus() {
            return bCommandStatus;
        }

        public void setUserID(String strUserID) {
            mStrUserID = strUserID;
        }

        public int getFingerID() {
            return mFingerID;
        }

        public int getFingerErrcode() {
            return mFingerErrCode;
        }

        public int getEnrollStatus() {
            return mEnrollStatus;
        }

        public String getDetectCardID() {
            return mStrDetectCard;
        }

        public int getFirmwareVersion() {
            return mFirmwareVersion;
        }

        public int getCardMode() {
            return 0;
        }

        public RecordInfo getReordInfo() {
            return RecordItem;
        }

        /**
         * Fetches the manager once and the adapter on every call, which lets connect recover after
         * disconnect or Lock_ScanStop cleared both. Returns false when either is unavailable.
         */
        public boolean initialize() {
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

                if (mBluetoothManager == null) {
                    Log.e(TAG, "Unable to initialize BluetoothManager.");
                    return false;
                }
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                return false;
            }
            return true;
        }

        /**
         * Runs on the scan callback and marks every target whose address equals the seen device's,
         * so an address listed twice is marked twice.
         */
        private void LockScannedDevice(final BluetoothDevice device, final int rssi, final String deviceName) {
            String strMac = device.getAddress();
            for (int i = 0; i < strScanList.length; i++) {
                if (strMac.equals(strScanList[i])) {
                    nScanList[i] = 1;
                }
            }
        }

        /**
         * Splits the comma list, trims each address and clears the seen flags. It then schedules
         * BLEScanHandler every 2 s, first after 100 ms, to restart the LE scan with the callback
         * built here.
         */
        public boolean Lock_ScanStart(String strDevice) {
            strScanList = strDevice.split(",");
            if (strScanList.length <= 0) {
                return false;
            }
            nScanList = new int[strScanList.length];
            for (int i = 0; i < strScanList.length; i++) {
                nScanList[i] = 0;
                strScanList[i] = strScanList[i].trim();
            }
            mBLEScanTimer = new Timer();
            mBLEScanHandler = new BLEScanHandler();
            mBLEScanTimer.schedule(mBLEScanHandler, 100, 2000);
            // The callback is assigned after scheduling, within the 100 ms before the first timer
            // run.
            mBLEScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    LockScannedDevice(device, rssi, device.getName());
                }
            };
            return true;
        }

        /**
         * True only when every listed target was seen; two targets with one seen sum to 1 of 2 and
         * give false.
         */
        public boolean Lock_ScanStatus() {
            if (strScanList == null) {
                return false;
            }
            int nDevices = 0;
            for (int i = 0; i < strScanList.length; i++) {
                nDevices += nScanList[i];
            }
            if (nDevices > 0 && nDevices == strScanList.length) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Stops the scan and timer and drops the adapter and manager; a later connect fetches them
         * again through initialize.
         */
        public void Lock_ScanStop() {
            mBluetoothAdapter.stopLeScan(mBLEScanCallback);
            mBLEScanCallback = null;
            if (mBLEScanTimer != null) {
                mBLEScanTimer.cancel();
                mBLEScanTimer = null;
            }
            if (mBLEScanHandler != null) {
                mBLEScanHandler.cancel();
                mBLEScanHandler = null;
            }
            mBluetoothAdapter = null;
            mBluetoothManager = null;
        }

        /**
         * Each tick stops the previous scan and starts a new one, so scanning restarts every 2 s
         * until Lock_ScanStop or disconnect cancels the timer.
         */
        private class BLEScanHandler extends TimerTask {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mBLEScanCallback);
                mBluetoothAdapter.startLeScan(mBLEScanCallback);
            }
        }

        /**
         * The scan accessors accept calls before any scan and indexes past the list, answering 0
         * or "".
         */
        public int Lock_GetScanCount() {
            if (strScanList != null) {
                return strScanList.length;
            } else {
                return 0;
            }
        }

        public int Lock_GetScanStatus(int nIndex) {
            if (strScanList == null) {
                return 0;
            }
            if (nIndex < strScanList.length) {
                return nScanList[nIndex];
            } else {
                return 0;
            }
        }

        public String Lock_GetScanItem(int nIndex) {
            if (strScanList == null) {
                return "";
            }
            if (nIndex < strScanList.length) {
                return strScanList[nIndex];
            } else {
                return "";
            }
        }


        /**
         * Resets the per-connection state and starts a GATT connect. true only means an attempt
         * began; onConnectionStateChange later marks the link connected. A repeat call for the
         * same address, with the handle still kept, reuses it through gatt.connect().
         */
        public boolean connect(final String address) {

            if (!initialize()) {
                return false;
            }
            if (mBluetoothManager == null || mBluetoothAdapter == null) {
                return false;
            }
            mServiceState = false;
            nConnectRetry = 0;
            // Clearing the reply marker, the write queue and the busy flag starts the new link
            // with no stale reply and no write thought to be in flight.
            byRecvCmd = 0;
            writeQueue.clear();
            isWriting = false;
            // -1 makes battery waits depend on a reply from this connection.
            mBattery = -1;
            strConnectAddress = address;
            if (mBluetoothAdapter == null || address == null) {
                Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }

            // Previously connected device.  Try to reconnect.
            if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                    && mBluetoothGatt != null) {
                Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                if (mBluetoothGatt.connect()) {
                    mConnectionState = STATE_CONNECTING;
                    // nPacketState 0 makes the receiver look for a fresh preamble on the new link.
                    nPacketState = 0;
                    return true;
                } else {
                    nPacketState = 0;
                    return false;
                }
            }

            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
                nPacketState = 0;
                return false;
            }
            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            if (mBluetoothGatt == null) {
                return false;
            }
            Log.d(TAG, "Trying to create a new connection.");
            mBluetoothDeviceAddress = address;
            mConnectionState = STATE_CONNECTING;
            nPacketState = 0;
            return true;
        }

        /**
         * Connects to a device object, for example one found by a scan, without the state resets
         * of connect(String); mBluetoothDeviceAddress takes the device's string form.
         */
        public boolean connect(BluetoothDevice bleDevice) {

            initialize();

            byRecvCmd = 0;
            if (bleDevice == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
                return false;
            }
            strConnectAddress = bleDevice.getAddress();

            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            mBluetoothGatt = bleDevice.connectGatt(mContext, false, mGattCallback);
            Log.d(TAG, "Trying to create a new connection.");
            mBluetoothDeviceAddress = bleDevice.toString();
            mConnectionState = STATE_CONNECTING;
            nPacketState = 0;
            return true;
        }

        /**
         * Disconnects an existing connection or cancel a pending connection. The disconnection result
         * is reported asynchronously through the
         * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
         * callback.
         */
        public void disconnect() {
            // Cleared first, so no check of getRecveiveCmd after this call can see an earlier
            // reply.
            byRecvCmd = 0;
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.disconnect();
            // close() closes the handle, unless the disconnect's callback has closed it already
            close();
            // closed: no callback will tell of it
            mConnectionState = STATE_DISCONNECTED;

            // Also stops a scan timer and drops the adapter and manager, so the next connect runs
            // initialize again.
            if (mBLEScanTimer != null) {
                mBLEScanTimer.cancel();
                mBLEScanTimer = null;
            }
            if (mBLEScanHandler != null) {
                mBLEScanHandler.cancel();
                mBLEScanHandler = null;
            }
            mBluetoothAdapter = null;
            mBluetoothManager = null;
        }

        /**
         * Releases and nulls the GATT handle, so later writes fail with "lost connection" and the
         * next connect creates a new handle.
         */
        public void close() {
            byRecvCmd = 0;
            if (mBluetoothGatt == null) {
                return;
            }
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        /**
         * Pass-through that does nothing until both the adapter and the GATT handle exist.
         */
        public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.readCharacteristic(characteristic);
        }

        /**
         * Same guard as readCharacteristic before changing notification on the handle.
         */
        public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        }

        /**
         * Requests a read of the RX characteristic; the value arrives through onCharacteristicRead
         * and is parsed like a notification.
         */
        public void readCustomCharacteristic() {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
			/*check if the service is available on the device*/
            BluetoothGattService mCustomService = mBluetoothGatt.getService(UUID.fromString(BLE_UUID_SERVICE));
            if (mCustomService == null) {
                Log.w(TAG, "Custom BLE Service not found");
                return;
            }
			/*get the read characteristic from the service*/
            BluetoothGattCharacteristic mBatteryLevelChar = mCustomService.getCharacteristic(UUID.fromString(BLE_UUID_RX));
            if (mBluetoothGatt.readCharacteristic(mBatteryLevelChar) == false) {
                Log.w(TAG, "Failed to read characteristic");
            }
        }

        // 写数据到蓝牙
        public void writeCustomCharacteristic(int value) {
            // Issues a write of the TX characteristic's current value directly, outside the queue
            // that writeCharacteristic uses.
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
			/*check if the service is available on the device*/
            BluetoothGattService mCustomService = mBluetoothGatt.getService(UUID.fromString(BLE_UUID_SERVICE));
            if (mCustomService == null) {
                Log.w(TAG, "Custom BLE Service not found");
                return;
            }
			/*get the write characteristic from the service*/
            BluetoothGattCharacteristic mWriteCharacteristic = mCustomService.getCharacteristic(UUID.fromString(BLE_UUID_TX));
            if (mWriteCharacteristic == null) {
                Log.w(TAG, "char not found");
                return;
            }

            if (mBluetoothGatt.writeCharacteristic(mWriteCharacteristic) == false) {
                Log.w(TAG, "Failed to write characteristic");
            }

            Log.w(TAG, "Henry writeCustomCharacteristic End");
        }

        // 新写数据到蓝牙
        public boolean writeCharacteristic(int nLength, byte[] byData) {
            // Builds one frame: ff aa 55, a header byte with the random offset in its high nibble
            // and key 1 in its low nibble, the body length, the body, and an XOR checksum of the
            // body. The body and checksum are then scrambled. A 7-byte status body gives a 13-byte
            // frame and one write.
            byte byBuf[];
            byBuf = new byte[nLength + 6];

            if (mBluetoothGatt == null) {
                Log.e(TAG, "lost connection");
                return false;
            }
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(BLE_UUID_SERVICE));
            if (service == null) {
                Log.e(TAG, "service not found!");
                return false;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BLE_UUID_TX));
            if (characteristic == null) {
                Log.e(TAG, "char not found!");
                return false;
            }

            // nRandom is 0–15, placed in the same header layout that DataAvailable reads
            // nPacketOff from in replies.
            int nRandom = ran.nextInt(16);

            byte checksum = 0;

            byBuf[0] = (byte) 0xff;
            byBuf[1] = (byte) 0xaa;
            byBuf[2] = (byte) 0x55;
            // For example, nRandom 5 gives 5 × 16 + 1 = 0x51.
            byBuf[3] = (byte) (nRandom * 16 + 1);
            byBuf[4] = (byte) nLength;
            // Only the first nLength bytes of byData are sent; Lock_Enroll allocates 9 but sends
            // 2.
            for (int i = 0; i < nLength; i++) {
                byBuf[5 + i] = byData[i];
                checksum = (byte) (checksum ^ byData[i]);
            }
            byBuf[5 + nLength] = checksum;

            // Scrambling starts at index 5, so the preamble, header and length stay plain. Each
            // byte b becomes table1[(b + nRandom) % 256]; 0x43 with offset 5 gives (72 × 3 + 1) &
            // 0xff = 217.
            for (int i = 5; i < nLength + 6; i++) {
                byBuf[i] = (byte) EncryptByte(byBuf[i] & 0xff, 0x01, nRandom);
            }

            // packets longer than 20 bytes are split into two writes
            if ((nLength + 6) > 20) {
                byte[] data1 = new byte[20];
                byte[] data2 = new byte[(nLength + 6) - 20];
                System.arraycopy(byBuf, 0, data1, 0, 20);
                System.arraycopy(byBuf, 20, data2, 0, data2.length);
                writeQueue.add(data1);
                writeQueue.add(data2);
                writeNextValueFromQueue(characteristic);
            } else {
                writeQueue.add(byBuf);
                writeNextValueFromQueue(characteristic);
            }
            // true means the frame was queued, not that it was sent or answered.
            return true;
        }

        /**
         * Enables notifications on the RX characteristic, both locally and by writing
         * ENABLE_NOTIFICATION_VALUE to each of its descriptors; onServicesDiscovered calls it.
         */
        public void enableNotify() {
            BluetoothGattService mCustomService = mBluetoothGatt.getService(UUID.fromString(BLE_UUID_SERVICE));
            if (mCustomService != null) {
                BluetoothGattCharacteristic mNotifyCharacteristic = mCustomService.getCharacteristic(UUID.fromString(BLE_UUID_RX));
                if (mNotifyCharacteristic != null) {
                    Log.i("mm", "" + mNotifyCharacteristic.getUuid());
                    mBluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, true);
                    List<BluetoothGattDescriptor> descriptors = mNotifyCharacteristic.getDescriptors();

                    for (BluetoothGattDescriptor dp : descriptors) {
                        dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(dp);
                    }
                }
            }
        }

        /**
         * Sends the head of the queue unless a write is in flight. onCharacteristicWrite clears
         * isWriting and calls this again, so the two halves of a split frame go out one after the
         * other.
         */
        private void writeNextValueFromQueue(BluetoothGattCharacteristic characteristic) {
            if (isWriting) return;
            if (writeQueue.size() == 0) return;

            isWriting = true;
            characteristic.setValue(writeQueue.poll());
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

        /**
         * Callbacks run on a Bluetooth thread, not on the jsmethod caller's, and update the fields
         * that the jsmethod loops poll while they sleep.
         */
        private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
            // A successful change starts service discovery on connect or closes the handle on
            // disconnect. Failures close the handle and may reconnect.
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mConnectionState = STATE_CONNECTED;
                        mServiceState = false;
                        Log.i(TAG, "Connected to GATT server.");
                        // Attempts to discover services after successful connection.
                        Log.i(TAG, "Attempting to start service discovery:");
                        // The discovery result arrives in onServicesDiscovered, which then enables
                        // notifications.
                        mBluetoothGatt.discoverServices();

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // close() nulls mBluetoothGatt before the state changes, so the next
                        // connect builds a new handle.
                        close();
                        mConnectionState = STATE_DISCONNECTED;
                        Log.i(TAG, "Disconnected from GATT server.");
                        mServiceState = false;
                    }
                } else if (status == 133) {
                    close();
                    if (nConnectRetry < MAX_CONNECT_RETRY) {
                        nConnectRetry++;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connect(mBluetoothDeviceAddress);
                    }
                } else if ((status != 0x101 || newState != 0) && status != 0x3e) {
                    close();
                    if (nConnectRetry < MAX_CONNECT_RETRY) {
                        nConnectRetry++;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connect(mBluetoothDeviceAddress);
                    }
                }


            }

            // The first successful discovery enables notifications and sets mServiceState, which
            // Lock_Connect and LockConnect wait for. A failed discovery is simply requested again.
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The flag prevents enabling notifications twice if discovery reports again.
                    if (mServiceState == false) {
                        enableNotify();
                        mServiceState = true;
                    }
                } else {
                    Log.w(TAG, "onServicesDiscovered received: " + status);
                    mBluetoothGatt.discoverServices();
                }
            }

            @Override
            public void onCharacteristicRead(
                    BluetoothGatt gatt,
                    BluetoothGattCharacteristic characteristic,
                    int status
            ) {
                // Read results take the same parsing path as notifications.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    DataAvailable(characteristic);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                DataAvailable(characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Every completed write, successful or not, releases the next queued chunk.
                isWriting = false;
                writeNextValueFromQueue(characteristic);
            }

        };

        /**
         * Feeds each received byte through the frame state machine. When a frame's checksum byte
         * arrives, it dispatches on the body's first byte to update the reply fields, then
         * publishes byRecvCmd. Bytes before aa 55 are skipped.
         */
        private void DataAvailable(BluetoothGattCharacteristic characteristic) {
            byte value[] = characteristic.getValue();
            if (value != null && value.length > 0) {
                for (int i = 0; i < value.length; i++) {
                    switch (nPacketState) {
                        case 0:
                            if (value[i] == (byte) 0xaa) {
                                nPacketState = 1;
                            }
                            break;
                        case 1:
                            if (value[i] == (byte) 0x55) {
                                nPacketState = 2;
                            }
                            break;
                        case 2:
                            nPacketEnc = value[i] & 0x0f;
                            nPacketOff = (value[i] >>> 4) & 0x0f;
                            nPacketState = 3;
                            break;
                        case 3:
                            nPacketLength = value[i] & 0xff;
                            nPacketIndex = 0;
                            // An oversized length resets to state 0, and the following bytes are
                            // searched for a new preamble.
                            if (nPacketLength > byBlePacket.length) {
                                nPacketState = 0;
                            } else {
                                nPacketState = 4;
                            }
                            break;
                        case 4:
                            // A header nibble of 0 means a plain body; other values pick the
                            // inverse table in DecryptByte.
                            if (nPacketEnc == 0) {
                                byBlePacket[nPacketIndex++] = value[i];
                            } else {
                                byBlePacket[nPacketIndex++] = (byte) (DecryptByte(value[i] & 0xff) & 0xff);
                            }
                            if (nPacketIndex >= nPacketLength) {
                                nPacketState = 5;
                            }
                            break;
                        case 5:
                            // The parser is reset before dispatch, so the next frame can start in
                            // the same notification.
                            nPacketState = 0;
                            if (nPacketEnc == 0) {
                                byte cksum = value[i];
                            } else {
                                byte cksum = (byte) (DecryptByte(value[i] & 0xff));
                            }

                            for (int k = 0; k < nPacketLength; k++) {
                                byte csum = byBlePacket[k];
                            }
                            switch (byBlePacket[0]) {
                                case CMD_LOCK:
                                    // Open reply: byte 1 is the result that openlock maps to its
                                    // messages; firmware 32 and later also send the battery
                                    // percentage in byte 2.
                                    mOpenLockResult = byBlePacket[1];
                                    if (mFirmwareVersion >= 32) {
                                        mBattery = byBlePacket[2];
                                    }
                                    break;
                                case CMD_STATUS:
                                    // battery voltage reading mapped to a percentage
                                    int vbat = ((byBlePacket[2] & 0xff) << 8) | (byBlePacket[1] & 0xff);
                                    if (vbat >= 920) {
                                        mBattery = 100;
                                    } else if (vbat >= 890) {
                                        vbat -= 890;
                                        mBattery = 90 + (vbat * 10) / 30;
                                    } else if (vbat >= 860) {
                                        vbat -= 860;
                                        mBattery = 80 + (vbat * 10) / 30;
                                    } else if (vbat >= 795) {
                                        vbat -= 795;
                                        mBattery = 60 + (vbat * 20) / 65;
                                    } else if (vbat >= 765) {
                                        vbat -= 765;
                                        mBattery = 40 + (vbat * 20) / 30;
                                    } else if (vbat >= 730) {
                                        vbat -= 730;
                                        mBattery = 20 + (vbat * 20) / 35;
                                    } else if (vbat >= 680) {
                                        vbat -= 680;
                                        mBattery = 10 + (vbat * 10) / 50;
                                    } else if (vbat >= 630) {
                                        vbat -= 630;
                                        mBattery = (vbat * 10) / 50;
                                    } else {
                                        mBattery = 0;
                                    }
                                    // Then come the lock state, the card mode, the 16-bit record
                                    // count in bytes 5–6 (low byte first) that bounds the history
                                    // reads, and the firmware version in byte 7.
                                    mLockState = byBlePacket[3] & 0xff;
                                    mCardMode = byBlePacket[4] & 0xff;
                                    mCardRecords = ((byBlePacket[6] & 0xff) << 8) | (byBlePacket[5] & 0xff);
                                    mFirmwareVersion = byBlePacket[7] & 0xff;
                                    // From firmware 32, the lock's own percentage in byte 8
                                    // replaces the mapped value.
                                    if (mFirmwareVersion >= 32) {
                                        mBattery = byBlePacket[8];
                                    }
                                    break;
                                case CMD_DEBUG:
                                    // Debug reply: byte 1 of 0x01 means success.
                                    if (byBlePacket[1] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                    }
                                    break;
                                case CMD_CARD_QUERY:
                                    // Card history record: BCD date and time in bytes 1–6 and a
                                    // 3-byte card number in bytes 7–9, high byte first. A card
                                    // number of 0 is not stored and ends Lock_ReadCardRecord.
                                    mCardNo = (byBlePacket[9] & 0xff) + (byBlePacket[8] & 0xff) * 256 + (byBlePacket[7] & 0xff) * 256 * 256;
                                    if (mCardNo != 0) {
                                        // %02X prints a BCD byte as its two digits, so 0x09 prints
                                        // as "09"; "20" goes before the year digits.
                                        String date = ("20" + String.format("%02X", byBlePacket[1]) + "-" +
                                                String.format("%02X", byBlePacket[2]) + "-" +
                                                String.format("%02X", byBlePacket[3])
                                        );
                                        String time = (String.format("%02X", byBlePacket[4]) + ":" +
                                                String.format("%02X", byBlePacket[5]) + ":" +
                                                String.format("%02X", byBlePacket[6])
                                        );

                                        cardHistoryDAO.insert(strConnectAddress, mStrUserID, String.format("%d", mCardNo), date, time);
                                    }
                                    break;
                                case CMD_CARD_ADD:
                                    // Card-add reply: status 0xfe gives 0, 0x01 gives -1 (which
                                    // addcard keeps waiting through), and 0x02 gives the number in
                                    // bytes 2–4, low byte first. Other statuses leave the value
                                    // unchanged.
                                    if (byBlePacket[1] == (byte) 0xfe) {
                                        mDetectCard = 0;
                                    } else if (byBlePacket[1] == 0x01) {
                                        mDetectCard = -1;
                                    } else if (byBlePacket[1] == 0x02) {
                                        mDetectCard = (byBlePacket[2] & 0xff) + (byBlePacket[3] & 0xff) * 256 + (byBlePacket[4] & 0xff) * 256 * 256;
                                    }
                                    break;
                                case CMD_CARD_DEL:		//delcard
                                    // Delete, module, buzzer, card type and finger module replies
                                    // share one form: byte 1 of 0x01 means success.
                                    if (byBlePacket[1] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                    }
                                    break;
                                case CMD_CARD_MODULE:
                                    if (byBlePacket[1] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                    }
                                    break;
                                case CMD_SET_BUZZER:
                                    if (byBlePacket[1] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                    }
                                    break;
                                case CMD_CARD_TYPE:
                                    if (byBlePacket[1] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                    }
                                    break;
                                case CMD_FINGER_MODULE:
                                    if (byBlePacket[1] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                    }
                                    break;
                                case CMD_FINGER:
                                    // Finger reply: byte 1 echoes the subcommand, byte 2 is the
                                    // status, and bytes 3–4 are a 16-bit value, low byte first.
                                    // That value is read as an error code or, for an accepted
                                    // enroll status, as the finger id. The error code and id are
                                    // reset first.
                                    mFingerErrCode = 0;
                                    mFingerID = -1;
                                    byFingerCmd = byBlePacket[1];
                                    if (byBlePacket[2] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                    }
                                    switch (byFingerCmd) {
                                        case 0x45:    //enroll
                                            if (bCommandStatus == false) {
                                                mFingerErrCode = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                            }
                                            break;
                                        case 0x53:    //enroll status
                                            if (byBlePacket[2] == 0x00) {
                                                bCommandStatus = false;
                                                mFingerErrCode = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                            } else {
                                                bCommandStatus = true;
                                                mFingerID = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                            }
                                            mEnrollStatus = byBlePacket[2];
                                            break;
                                        case 0x54:    //set
                                            mFingerErrCode = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                            break;
                                        case 0x44:    //del
                                            mFingerErrCode = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                            break;
                                    }
                                    break;
                                case CMD_ID_CARD:
                                    // ID card reply: byte 1 is the subcommand and byte 2 the
                                    // status; a failed status takes its error code from bytes 3–4.
                                    mFingerErrCode = 0;
                                    if (byBlePacket[2] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                        mFingerErrCode = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                    }
                                    if (byBlePacket[1] == 0x41) {    //add
                                        if (byBlePacket[2] == 0x01) {
                                            // An accepted add reply of 11 bytes carries the new
                                            // 8-byte id from byte 3. Other lengths carry an error
                                            // code in bytes 3–4 and, for ERR_CARD_EXIST, the
                                            // existing id from byte 5.
                                            if (nPacketLength == 11) {
                                                mStrDetectCard = byteArrayToHex(byBlePacket, 3, 8);
                                            } else {
                                                mFingerErrCode = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                                if (mFingerErrCode == ERR_CARD_EXIST) {
                                                    mStrDetectCard = byteArrayToHex(byBlePacket, 5, 8);
                                                }
                                            }
                                        }
                                    } else if (byBlePacket[1] == 0x44) {    //del
                                        mFingerErrCode = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                    } else if (byBlePacket[1] == 0x52 || byBlePacket[1] == 0x53) {    //read, status
                                        if (byBlePacket[2] == 0x01) {
                                            // Read and status replies carry the id the same way,
                                            // but a duplicate becomes the id "FFFFFFFFFFFFFFFF",
                                            // which readidcard treats as a failure.
                                            if (nPacketLength == 11) {
                                                mStrDetectCard = byteArrayToHex(byBlePacket, 3, 8);
                                            } else {
                                                mFingerErrCode = ((byBlePacket[4] & 0xff) << 8) | (byBlePacket[3] & 0xff);
                                                if (mFingerErrCode == ERR_CARD_EXIST) {
                                                    mStrDetectCard = "FFFFFFFFFFFFFFFF";
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case CMD_QUERY_RECORD:
                                    // History record: a 16-bit index (low byte first), the type,
                                    // the BCD date and time, then data from byte 10. Type 1 has a
                                    // 4-byte id and type 2 an 8-byte id; type 3 has a finger index
                                    // in the high nibble, a 12-bit finger number and a 6-byte
                                    // account.
                                    RecordItem.nIndex = ((byBlePacket[2] & 0xff) << 8) | (byBlePacket[1] & 0xff);
                                    RecordItem.nType = byBlePacket[3];
                                    RecordItem.strCardNo = "";
                                    RecordItem.strDate = ("20" + String.format("%02X", byBlePacket[4]) + "-" +
                                            String.format("%02X", byBlePacket[5]) + "-" +
                                            String.format("%02X", byBlePacket[6])
                                    );
                                    RecordItem.strTime = (String.format("%02X", byBlePacket[7]) + ":" +
                                            String.format("%02X", byBlePacket[8]) + ":" +
                                            String.format("%02X", byBlePacket[9])
                                    );
                                    switch (RecordItem.nType) {
                                        case 1:
                                            RecordItem.strCardNo = byteArrayToHex(byBlePacket, 10, 4);
                                            break;
                                        case 2:
                                            RecordItem.strCardNo = byteArrayToHex(byBlePacket, 10, 8);
                                            break;
                                        case 3:
                                            RecordItem.nFingerIndex = (byBlePacket[10] / 16);
                                            RecordItem.nFinger = (byBlePacket[11] & 0xff) + ((byBlePacket[10] & 0x0f) * 256);
                                            RecordItem.strAccount = byteArrayToHex(byBlePacket, 12, 6);
                                            break;
                                    }
                                    // Every record reply counts as a success, whatever its type.
                                    bCommandStatus = true;
                                    break;
                                case CMD_SET_PASSWORD:
                                    if (byBlePacket[1] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                    }
                                    break;
                                case CMD_SET_PHONE:
                                    if (byBlePacket[1] == 0x01) {
                                        bCommandStatus = true;
                                    } else {
                                        bCommandStatus = false;
                                        mFingerErrCode = ((byBlePacket[3] & 0xff) << 8) | (byBlePacket[2] & 0xff);
                                    }
                                    break;
                            }
                            byRecvCmd = byBlePacket[0];
                            break;
                    }
                }
            }
        }

        /** A cipher table: byte i goes to (i * factor + offset) mod 256; an odd factor takes every byte once. */
        private int[] encTable(int factor, int offset) {
            int[] table = new int[256];
            for (int i = 0; i < 256; i++) {
                table[i] = (i * factor + offset) & 0xff;
            }
            return table;
        }

        /** The table that undoes an encTable. */
        private int[] decTable(int[] enc) {
            int[] table = new int[256];
            for (int i = 0; i < 256; i++) {
                table[enc[i]] = i;
            }
            return table;
        }

        private int EncryptByte(int nNum, int nKey, int nRandom) {
            int nResult = 0;
            switch (nKey) {
                case 1:
                    nResult = byEncTable1[(nNum + nRandom) % 256];
                    break;
                case 2:
                    nResult = byEncTable1[(nNum + nRandom) % 256];
                    break;
                case 3:
                    nResult = byEncTable3[(nNum + nRandom) % 256];
                    break;
                case 4:
                    nResult = byEncTable4[(nNum + nRandom) % 256];
                    break;
            }
            return (byte) nResult;
        }

        private int DecryptByte(int nNum) {
            int nResult = 0;
            switch (nPacketEnc) {
                case 1:
                    nResult = byDecTable1[nNum];
                    if (nResult < nPacketOff) {
                        nResult += 256;
                    }
                    break;
                case 2:
                    nResult = byDecTable1[nNum];
                    if (nResult < nPacketOff) {
                        nResult += 256;
                    }
                    break;
                case 3:
                    nResult = byDecTable3[nNum];
                    if (nResult < nPacketOff) {
                        nResult += 256;
                    }
                    break;
                case 4:
                    nResult = byDecTable4[nNum];
                    if (nResult < nPacketOff) {
                        nResult += 256;
                    }
                    break;
                default:
                    return 0;
            }
            nResult = nResult - nPacketOff;
            return (byte) nResult;
        }

        private int ConvertToBCD(int nData) {
            return (nData / 10) * 16 + (nData % 10);
        }

        private byte[] toBcd(String asc) {
            int len = asc.length();
            byte bbt[] = new byte[(len + 1) / 2];
            // with an odd length the first digit goes into the low nibble
            boolean bLow = (len % 2 != 0);
            int p = 0;
            for (char c : asc.toCharArray()) {
                int n = (byte) (c - '0');
                if (n > 9) {
                    n = (byte) (n - 7);
                }
                if (bLow) {
                    bbt[p] = (byte) (n | bbt[p]);
                    p++;
                } else {
                    bbt[p] = (byte) ((byte) (n << 4) | bbt[p]);
                }
                bLow = !bLow;
            }
            return bbt;
        }

        public boolean CheckConnection() {
            boolean bResult = true;
            if (getConnectState() == BLEClass.STATE_DISCONNECTED) {
                if (connect(strConnectAddress) == false) {
                    bResult = false;
                    disconnect();
                }
            }
            return bResult;
        }

        public boolean Lock_GetStatus() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[7];
            byData[0] = CMD_STATUS;
            byData[1] = (byte) ConvertToBCD(Calendar.getInstance().get(Calendar.YEAR) % 100);
            byData[2] = (byte) ConvertToBCD(Calendar.getInstance().get(Calendar.MONTH) + 1);
            byData[3] = (byte) ConvertToBCD(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            byData[4] = (byte) ConvertToBCD(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            byData[5] = (byte) ConvertToBCD(Calendar.getInstance().get(Calendar.MINUTE));
            byData[6] = (byte) ConvertToBCD(Calendar.getInstance().get(Calendar.SECOND));

            return Lock_SendData(7, byData, CMD_STATUS, 3);
        }

        public boolean Lock_OpenClose(int nOperate) {
            if (CheckConnection() == false) {
                return false;
            }

            // 'B' 01 <operation> <user id, 12 BCD digits>: opened by the app for the user
            String strUser = "000000000000" + mStrUserID;
            byte byUser[] = toBcd(strUser.substring(strUser.length() - 12));
            byte byData[] = new byte[9];
            byData[0] = CMD_LOCK;
            byData[1] = 1;
            byData[2] = (byte) nOperate;
            System.arraycopy(byUser, 0, byData, 3, 6);
            mOpenLockResult = 0;

            return Lock_SendData(9, byData, CMD_LOCK, 3);
        }

        public boolean Lock_Quit() {
            if (CheckConnection() == false) {
                return false;
            }
            if (mConnectionState != STATE_CONNECTED) {
                return false;
            }
            byte byData[] = new byte[1];
            byData[0] = CMD_QUIT;
            return Lock_SendData(1, byData, CMD_QUIT, 3);
        }

        public boolean Lock_CardModule(boolean bOn) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[2];
            byData[0] = CMD_CARD_MODULE;
            if (bOn) {
                byData[1] = 0x01;
            } else {
                byData[1] = 0x00;
            }
            return Lock_SendData(2, byData, CMD_CARD_MODULE, 3);
        }

        public boolean Lock_SetCardType(int nType) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[2];
            byData[0] = CMD_CARD_TYPE;
            byData[1] = (byte) nType;
            return Lock_SendData(2, byData, CMD_CARD_TYPE, 3);
        }

        public boolean Lock_SetBuzzer(boolean bOn) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[2];
            byData[0] = CMD_SET_BUZZER;
            if (bOn) {
                byData[1] = 0x01;
            } else {
                byData[1] = 0x00;
            }
            return Lock_SendData(2, byData, CMD_SET_BUZZER, 3);
        }

        public boolean Lock_SetPassword(String strPhone, String strPassword) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[10];
            byData[0] = CMD_SET_PASSWORD;
            byte byPass[] = toBcd(strPassword.toUpperCase());
            byte byPhone[] = toBcd(strPhone.toUpperCase());
            byData[1] = byPass[0];
            byData[2] = byPass[1];
            byData[3] = byPass[2];
            byData[4] = byPhone[0];
            byData[5] = byPhone[1];
            byData[6] = byPhone[2];
            byData[7] = byPhone[3];
            byData[8] = byPhone[4];
            byData[9] = byPhone[5];
            return Lock_SendData(10, byData, CMD_SET_PASSWORD, 3);
        }

        public boolean Lock_SetPhone(String AdminPhone, String strBegin, String strEnd)            //电话号码设置
        {
            if (CheckConnection() == false)
                return false;

            bCommandStatus = false;
            byte byData[] = new byte[20];

            byData[0] = CMD_SET_PHONE;

            byte phone[] = toBcd(AdminPhone.toUpperCase());
            byte begin[] = toBcd(strBegin.toUpperCase());
            byte end[] = toBcd(strEnd.toUpperCase());

            if (begin.length > 5) {
                return false;
            }
            if (end.length > 5) {
                return false;
            }

            for (int i = 0, j = 1; i < phone.length; i++) {
                byData[j++] = phone[i];
            }
            for (int i = 0; i < begin.length; i++) {
                byData[i + 7] = begin[i];
            }
            for (int i = 0; i < end.length; i++) {
                byData[i + 12] = end[i];
            }
            return Lock_SendData(17, byData, CMD_SET_PHONE, 3);
        }

        public boolean Lock_Open(String strPhone, String strPassword) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[12];
            byData[0] = CMD_LOCK;
            byData[1] = 2;
            byData[2] = 3;
            byte byPass[] = toBcd(strPassword.toUpperCase());
            byte byPhone[] = toBcd(strPhone.toUpperCase());
            byData[3] = byPass[0];
            byData[4] = byPass[1];
            byData[5] = byPass[2];
            byData[6] = byPhone[0];
            byData[7] = byPhone[1];
            byData[8] = byPhone[2];
            byData[9] = byPhone[3];
            byData[10] = byPhone[4];
            byData[11] = byPhone[5];
            return Lock_SendData(12, byData, CMD_LOCK, 3);
        }

        public boolean Lock_QueryReport(int nKey) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[2];
            byData[0] = CMD_QUERY_RECORD;
            byData[1] = (byte) nKey;

            return Lock_SendData(2, byData, CMD_QUERY_RECORD, 3);
        }

        public boolean Lock_AddCard(long nAuto, int nTimeOut) {
            if (CheckConnection() == false) {
                return false;
            }

            mDetectCard = -1;
            byte byData[] = new byte[6];
            byData[0] = CMD_CARD_ADD;
            if (nAuto < 0) {
                byData[1] = 0x01;
                byData[2] = (byte) nTimeOut;
                byData[3] = 0x00;
                byData[4] = 0x00;
                byData[5] = 0x00;
            } else {
                byData[1] = 0x00;
                byData[2] = 0x00;
                byData[3] = (byte) ((nAuto % 256) & 0xff);
                nAuto = nAuto / 256;
                byData[4] = (byte) ((nAuto % 256) & 0xff);
                byData[5] = (byte) (((nAuto / 256) % 256) & 0xff);
            }
            return Lock_SendData(6, byData, CMD_CARD_ADD, 3);
        }

        public boolean Lock_DelCard(int nAuto) {
            if (CheckConnection() == false) {
                return false;
            }

            bCommandStatus = false;
            byte byData[] = new byte[5];
            byData[0] = CMD_CARD_DEL;
            if (nAuto < 0) {
                byData[1] = 0x00;
            } else {
                byData[1] = 0x01;
            }
            byData[2] = (byte) ((nAuto % 256) & 0xff);
            nAuto = nAuto / 256;
            byData[3] = (byte) ((nAuto % 256) & 0xff);
            byData[4] = (byte) (((nAuto / 256) % 256) & 0xff);
            return Lock_SendData(5, byData, CMD_CARD_DEL, 3);
        }


        public boolean Lock_ActiveCard(int nAuto, int nActive) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[5];
            byData[0] = CMD_CARD_ACTIVE;
            byData[1] = (byte) nActive;
            byData[2] = (byte) ((nAuto % 256) & 0xff);
            nAuto = nAuto / 256;
            byData[3] = (byte) ((nAuto % 256) & 0xff);
            byData[4] = (byte) (((nAuto / 256) % 256) & 0xff);
            return Lock_SendData(5, byData, CMD_CARD_ACTIVE, 3);
        }

        public boolean Lock_QueryCard(int nAuto) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[2];
            byData[0] = CMD_CARD_QUERY;
            byData[1] = (byte) nAuto;
            return Lock_SendData(2, byData, CMD_CARD_QUERY, 3);
        }

        public boolean Lock_IDCardAdd(int nTimeOut, String strCardID) {
            if (CheckConnection() == false) {
                return false;
            }

            mStrDetectCard = "";
            byte byData[] = new byte[11];
            if (strCardID.length() > 0) {
                byte byCard[] = toBcd(strCardID.toUpperCase());
                if (byCard.length > 8) {
                    mFingerErrCode = ERR_CARD_ID_LENGTH;
                    return false;
                }
                byData[0] = CMD_ID_CARD;
                byData[1] = 0x41;
                byData[2] = (byte) nTimeOut;

                int i;
                for (i = 0; i < byCard.length; i++) {
                    byData[i + 3] = byCard[i];
                }
                while (i < 8) {
                    byData[i + 3] = 0x00;
                    i++;
                }
                return Lock_SendData(11, byData, CMD_ID_CARD, 3);
            }
            byData[0] = CMD_ID_CARD;
            byData[1] = 0x41;
            byData[2] = (byte) nTimeOut;

            return Lock_SendData(3, byData, CMD_ID_CARD, 3);
        }

        public boolean Lock_IDCardRead(int nTimeOut) {
            if (CheckConnection() == false) {
                return false;
            }

            mStrDetectCard = "";
            byte byData[] = new byte[6];
            byData[0] = CMD_ID_CARD;
            byData[1] = 0x52;
            byData[2] = (byte) nTimeOut;

            return Lock_SendData(3, byData, CMD_ID_CARD, 3);
        }

        public boolean Lock_IDCardStatus() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_ID_CARD;
            byData[1] = 0x53;

            return Lock_SendData(2, byData, CMD_ID_CARD, 3);
        }

        public boolean Lock_DelIDCard(String szCardID) {
            String FULL_CARDID = "FFFFFFFFFFFFFFFF";
            if (CheckConnection() == false) {
                return false;
            }

            bCommandStatus = false;
            byte byData[] = new byte[10];
            byData[0] = CMD_ID_CARD;
            if (szCardID.equals(FULL_CARDID)) {
                byData[1] = 0x43;
            } else {
                byData[1] = 0x44;
            }
            byte byCard[] = toBcd(szCardID.toUpperCase());
            if (byCard.length > 8) {
                return false;
            }
            int i;
            for (i = 0; i < byCard.length; i++) {
                byData[i + 2] = byCard[i];
            }
            while (i < 8) {
                byData[i + 2] = 0x00;
                i++;
            }
            return Lock_SendData(10, byData, CMD_ID_CARD, 3);
        }

        public boolean Lock_SetIDCard(String strCardID, String strBegin, String strEnd) {
            if (CheckConnection() == false) {
                return false;
            }

            bCommandStatus = false;
            byte byData[] = new byte[20];
            byData[0] = CMD_ID_CARD;
            byData[1] = 0x54;
            byte card[] = toBcd(strCardID.toUpperCase());
            byte begin[] = toBcd(strBegin.toUpperCase());
            byte end[] = toBcd(strEnd.toUpperCase());

            if (card.length > 8) {
                return false;
            }
            if (begin.length > 5) {
                return false;
            }
            if (end.length > 5) {
                return false;
            }

            int i;
            for (i = 0; i < card.length; i++) {
                byData[i + 2] = card[i];
            }
            while (i < 8) {
                byData[i + 2] = 0x00;
                i++;
            }

            for (i = 0; i < begin.length; i++) {
                byData[i + 10] = begin[i];
            }

            for (i = 0; i < end.length; i++) {
                byData[i + 15] = end[i];
            }


            return Lock_SendData(20, byData, CMD_ID_CARD, 3);
        }

        public int Lock_ReadCardRecord() {
            if (mCardRecords == 0) {
                return 0;
            }
            int nRecord = 0;

            byte[] byData = new byte[2];
            int nLimitRecord = mCardRecords;
            if (nLimitRecord > 2) {
                nLimitRecord = 2;
            }
            for (int i = 0; i < nLimitRecord; i++) {
                int nIndex = 1;
                boolean bResult = false;
                for (int j = 0; j < 3; j++) {
                    byData[0] = CMD_CARD_QUERY;
                    byData[1] = (byte) nIndex;
                    bResult = Lock_SendData(2, byData, CMD_CARD_QUERY, 3);
                    if (bResult == false) {
                        nIndex = 0;
                        continue;
                    }
                    if (mCardNo == 0) {
                        return nRecord;
                    }
                    nRecord++;

                    break;
                }
            }
            return nRecord;
        }

        public int Lock_ReadRecord() {
            if (mCardRecords == 0) {
                return 0;
            }
            int nRecord = 0;
            int nLimitRecord = mCardRecords;
            if (nLimitRecord > 2) {
                nLimitRecord = 2;
            }
            int nIndex = 0;
            boolean bResult = false;
            for (int i = 0; i < nLimitRecord; i++) {
                bResult = Lock_QueryReport(nIndex);
                if (bResult == false) {
                    nIndex = 0;
                    continue;
                }
                RecordInfo rInfo = getReordInfo();
                if (rInfo.nType == -1) {
                    return nRecord;
                }

                lockHistoryDAO.insert(strConnectAddress, mStrUserID, String.format("%d", rInfo.nType), rInfo.strCardNo, String.format("%d", rInfo.nFinger), rInfo.strDate, rInfo.strTime);

                nRecord++;
                nIndex = 1;
            }
            if (bResult == true) {
                Lock_QueryReport(1);
            }
            return nRecord;
        }

        public boolean Lock_Enroll() {
            if (CheckConnection() == false) {
                return false;
            }

            mEnrollStatus = 0;
            byte byData[] = new byte[9];
            byData[0] = CMD_FINGER;
            byData[1] = 0x45;

            return Lock_SendData(2, byData, CMD_FINGER, 3);
        }

        public boolean Lock_EnrollStatus() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_FINGER;
            byData[1] = 0x53;

            return Lock_SendData(2, byData, CMD_FINGER, 3);
        }

        public boolean Lock_EnrollCancel() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_FINGER;
            byData[1] = 0x41;

            return Lock_SendData(2, byData, CMD_FINGER, 3);
        }

        public boolean Lock_FingerDel(int nFinger) {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[9];
            byData[0] = CMD_FINGER;
            byData[1] = 0x44;
            byData[2] = (byte) ((nFinger % 256) & 0xff);
            byData[3] = (byte) (((nFinger / 256) % 256) & 0xff);

            return Lock_SendData(4, byData, CMD_FINGER, 3);
        }

        public boolean Lock_FingerClear() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_FINGER;
            byData[1] = 0x43;

            return Lock_SendData(2, byData, CMD_FINGER, 3);
        }

        public boolean Lock_FingerSet(int nFinger, String strBegin, String strEnd) {
            if (CheckConnection() == false) {
                return false;
            }

            bCommandStatus = false;
            byte byData[] = new byte[20];
            byData[0] = CMD_FINGER;
            byData[1] = 0x54;
            byData[2] = (byte) ((nFinger % 256) & 0xff);
            byData[3] = (byte) (((nFinger / 256) % 256) & 0xff);

            byte begin[] = toBcd(strBegin.toUpperCase());
            byte end[] = toBcd(strEnd.toUpperCase());

            if (begin.length > 5) {
                return false;
            }
            if (end.length > 5) {
                return false;
            }

            int i;
            for (i = 0; i < begin.length; i++) {
                byData[i + 4] = begin[i];
            }

            for (i = 0; i < end.length; i++) {
                byData[i + 9] = end[i];
            }
            return Lock_SendData(14, byData, CMD_FINGER, 3);
        }

        public boolean Lock_RecordDump() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_DEBUG;
            byData[1] = 0x64;

            return Lock_SendData(2, byData, CMD_DEBUG, 3);
        }

        public boolean Lock_CardDump() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_DEBUG;
            byData[1] = 0x49;

            return Lock_SendData(2, byData, CMD_DEBUG, 3);
        }

        public boolean Lock_FingerDump() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_DEBUG;
            byData[1] = 0x66;

            return Lock_SendData(2, byData, CMD_DEBUG, 3);
        }

        public boolean Lock_PhoneDump() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_DEBUG;
            byData[1] = 0x50;

            return Lock_SendData(2, byData, CMD_DEBUG, 3);
        }

        public boolean Lock_RecordClear() {
            if (CheckConnection() == false) {
                return false;
            }

            byte byData[] = new byte[6];
            byData[0] = CMD_DEBUG;
            byData[1] = 0x63;

            return Lock_SendData(2, byData, CMD_DEBUG, 3);
        }

        private boolean Lock_SendData(int nLength, byte byData[], byte byResult, int nRetry) {
            int nTimeOut = 0;
            int nFail = 0;

            int currentapiVersion = Build.VERSION.SDK_INT;
            byRecvCmd = 0;
            writeCharacteristic(nLength, byData);

            // wait for the reply, resending every 2 seconds
            while (getRecveiveCmd() != byResult) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                nTimeOut++;
                if (nTimeOut >= 20) {
                    nFail++;
                    if (nFail < nRetry) {
                        writeCharacteristic(nLength, byData);
                        nTimeOut = 0;
                    } else {
                        return false;
                    }
                }
            }

            return true;
        }

        public String byteArrayToHexString(final byte[] data, int offset, int count) {
            StringBuffer buf = new StringBuffer();
            for (; count > 0; count--) {
                int a = data[offset] & 0x000000ff;
                if (a < 0x10) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(a).toUpperCase() + " ");
                offset++;
            }
            return buf.toString();
        }

        public String byteArrayToHex(final byte[] data, int offset, int count) {
            StringBuffer buf = new StringBuffer();
            for (; count > 0; count--) {
                int a = data[offset] & 0x000000ff;
                if (a < 0x10) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(a).toUpperCase());
                offset++;
            }
            return buf.toString();
        }
    }

    private class LockCardHistory extends Thread {
        @Override
        public void run() {
            cardHistoryDAO=new CardHistoryDAO(getContext());
            cardItems=cardHistoryDAO.getAll();
            for(CardItem cardItem: cardItems) {
                Log.e(TAG, cardItem.getLockId()+":"+cardItem.getUserId() + ":" +
                        cardItem.getCardId() + ":" + cardItem.getDate() + ":" + cardItem.getTime());
                if(strBaseURL.length()!=0){
                    String strWebResult = "";
                    try {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("user_id", cardItem.getUserId());
                        jsObj.put("lock_id", cardItem.getLockId());
                        jsObj.put("card", cardItem.getCardId());
                        jsObj.put("date", cardItem.getDate());
                        jsObj.put("time", cardItem.getTime());
                        strWebResult = ExecWebApi(strBaseURL, strWebApiCardHistory, jsObj, strMethodPost);
                    } catch (Exception e) {
                        strWebResult = "";
                    }
                    if (strWebResult.length() > 0) {
                        try {
                            strWebResult = strWebResult.replace("\\\"", "\"");
                            strWebResult = unquote(strWebResult);
                            JSONObject ret = new JSONObject(strWebResult);
                            String strStatus = ret.getString("status");
                            if (strStatus.equals("")) {
                                cardHistoryDAO.delete(cardItem.getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private class LockRecordUpload extends Thread{
        @Override
        public void run() {
            lockHistoryDAO=new LockHistoryDAO(getContext());
            lockItems=lockHistoryDAO.getAll();
            for(LockItem lockItem:lockItems){
                Log.e(TAG, lockItem.getLockId()+":"+lockItem.getType()+":" + lockItem.getCardId() + ":" + lockItem.getUserId() +
                        ":" + lockItem.getFingerId() +":"+ lockItem.getDate() + ":" + lockItem.getTime());
                if(strBaseURL.length()!=0) {
                    String strWebResult="";
                    try {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("user_id",lockItem.getUserId());
                        jsObj.put("lock_id",lockItem.getLockId());
                        jsObj.put("type", lockItem.getType());
                        jsObj.put("card", lockItem.getCardId());
                        jsObj.put("fingerid", lockItem.getFingerId());
                        jsObj.put("date", lockItem.getDate());
                        jsObj.put("time", lockItem.getTime());
                        strWebResult = ExecWebApi(strBaseURL, strWebApiLockHistory, jsObj, strMethodPost);
                    } catch (Exception e) {
                        strWebResult = "";
                    }
                    if (strWebResult.length() > 0) {
                        try {
                            strWebResult = strWebResult.replace("\\\"", "\"");
                            strWebResult = unquote(strWebResult);
                            JSONObject ret = new JSONObject(strWebResult);
                            String strStatus = ret.getString("status");
                            if (strStatus.equals("")) {
                                lockHistoryDAO.delete(lockItem.getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


}
