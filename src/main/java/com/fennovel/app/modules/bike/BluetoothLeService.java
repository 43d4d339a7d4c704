/*
 * Connects over Bluetooth LE to the lock whose MAC arrives in the start intent, subscribes to its
 * notifications, then sends a handshake followed by an encrypted unlock command and reports lock
 * status to the server. onStartCommand connects. Connecting starts service discovery, discovery
 * posts notifyRunnable, and the finished descriptor write starts a polling thread when
 * GlobalData's lock status is "openLock". The polling thread and the notification callback both
 * send message 0 to mHandler, which writes the handshake bytes until a handshake reply sets
 * handShakeSuccess, and the encrypted command after that. isUnLockTimeOut is shared by the GATT
 * callback threads and the polling thread, and it decides whether polling goes on.
 */
package com.fennovel.app.modules.bike;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.BluetoothProgress;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.LockStatus;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.protocol.ServiceApi;
import com.melsanor.crypt.MelsanorCrypt;

import de.greenrobot.event.EventBus;

@SuppressLint("NewApi")
public class BluetoothLeService extends Service {

    /**
     * Null when the device has no Bluetooth adapter; onStartCommand then connects nothing.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Set only once services are discovered, so before that operateLock writes nothing and
     * onDestroy has no client to close.
     */
    private BluetoothGatt mGatt;

    private SharedPre mSharedPre;

    /**
     * Lock serial from the start intent, sent with every syncLockStatus call.
     */
    private String mSerial;

    /**
     * Expected as twelve hex digits without separators; onStartCommand upper-cases it, and the
     * handler lower-cases it again for encryption.
     */
    private String mAddresses;
    private BluetoothDevice mDevice;
    /**
     * Twelve hex digits cut from the handshake reply; it is set before handShakeSuccess turns
     * true, because the unlock command is encrypted from it.
     */
    private String mData;

    /**
     * Keeps the polling thread looping; volatile because GATT callbacks and onDestroy write it on
     * other threads while that thread reads it.
     */
    public volatile boolean isUnLockTimeOut = true;
    private String tripsId = "";
    private LockStatus mLockStatusBean;
    /**
     * Built once in onCreate and started at most once, since a Thread cannot be restarted; null
     * means polling is over for this service.
     */
    private Thread mUnLockTimeOutThread;
    /**
     * Counts disconnects since the last reset at five; a successful connection does not clear it.
     */
    private int count = 0;
    /**
     * Chooses what message 0 writes: false sends the handshake, true the encrypted unlock.
     */
    private boolean handShakeSuccess = false;
    /**
     * Built from the last two bytes of a 14-digit notification, byte-swapped, and sent to the
     * server with the next status sync.
     */
    private String onlySign = "";

    /**
     * Created without a Looper argument while the service is built on the main thread, so every
     * lock write made through it runs there, whichever thread sent the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The handshake bytes are the default payload; they are replaced only after a
                    // handshake reply has set mData.
                    byte[] readBytes = MelsanorCrypt.hexStringToBytes("03");
                    if (handShakeSuccess) {
                        Log.e("yzy", "发开锁指令:--- ");
                        readBytes = MelsanorCrypt.getInstance(BluetoothLeService.this).aesEncrypt(mAddresses.toLowerCase(), mData);
                    }else {
                        Log.e("yzy", "发握手指令:====== ");
                    }
                    operateLock(readBytes);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns on local notifications for the read characteristic, then writes the standard enable
     * value to its configuration descriptor so the lock starts sending; that write ends in
     * onDescriptorWrite. If the service or characteristic is missing, no descriptor is written and
     * polling never starts.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            final BluetoothGattService service = mGatt.getService(SampleGattAttributes.LOCK_SERVICE_UUID);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(SampleGattAttributes.LOCK_READ_UUID);
                if (characteristic != null) {
                    mGatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(SampleGattAttributes.NOTIFICATION_CONFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mGatt.writeDescriptor(descriptor);
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mSharedPre = SharedPre.getInstance(this);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Sends message 0 and reports 80 on passes 0, 5, 10 and so on, so with one-second sleeps a
        // command goes out at once and then about every five seconds (0 s, 5 s, 10 s) until
        // isUnLockTimeOut is false at the top of a pass.
        mUnLockTimeOutThread = new Thread() {
            @Override
            public void run() {
                super.run();
                int i = 0;
                while (isUnLockTimeOut) {
                    if (i % 5 == 0) {
                        mHandler.sendEmptyMessage(0);
                        sendProgress(80);
                    }
                    // Thread.sleep: under Robolectric SystemClock.sleep only moves the clock on
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    ++i;
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With Bluetooth missing or off nothing connects, and the service stays started until
        // something stops it.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (intent != null) {
                mSerial = intent.getStringExtra("serial");
                mAddresses = intent.getStringExtra("mac");
                Log.e("yzy", "mAddresses-=-=-=: " + mAddresses);
            }
            // Turns "a1b2c3d4e5f6" into "A1:B2:C3:D4:E5:F6": a colon follows each odd index except
            // the last, as getRemoteDevice accepts only upper-case, colon-separated addresses.
            if (mAddresses != null && !mAddresses.isEmpty()) {
                mAddresses = mAddresses.toUpperCase();
                StringBuffer data = new StringBuffer();
                for (int i = 0; i < mAddresses.length(); i++) {
                    data.append(mAddresses.charAt(i));
                    if (i % 2 == 1 && i != mAddresses.length() - 1) {
                        data.append(":");
                    }
                }
                mDevice = mBluetoothAdapter.getRemoteDevice(data.toString());
            }
            // A start intent without "mac" reuses the device from an earlier start, so each start
            // command opens another GATT connection.
            if (mDevice != null) {
                mDevice.connectGatt(this, false, mGattCallback);
            }
        }
        return START_NOT_STICKY;
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                            int newState) {
            // Reported on every state change, including a disconnect.
            sendProgress(40);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();//discoverServices是异步的，所以在onServicesDiscovered函数中建立通信
                Log.e("yzy", "连接成功-------: ");
                sendProgress(60);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("yzy", "链接失败-------: ");
                // The dropped client is closed; a reconnection opens a new one.
                gatt.close();
                // On the fifth drop the service reports -1, shows the failure toast and stops;
                // earlier drops reconnect at once without auto-connect.
                count++;
                if (count == 5) {
                    count = 0;
                    sendProgress(-1);
                    ToastUtil.showToast(BluetoothLeService.this, LanguageUtil.getInstance().getString("open_lock_fail"), Toast.LENGTH_SHORT);
                    stopSelf();
                } else {
                    if (mDevice != null)
                        mDevice.connectGatt(BluetoothLeService.this, false, mGattCallback);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Kept from this callback because operateLock and notifyRunnable need the
                // discovered services.
                mGatt = gatt;
                Log.e("yzy", "建立通信-------: ");
                mHandler.post(notifyRunnable);
            } else {
                Log.w("yzy", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Polling starts only when the global status was set to "openLock"; handShakeSuccess
            // is reset so the first command after a new subscription is again the handshake.
            if ("openLock".equals(GlobalData.getLockStatus())) {
                handShakeSuccess = false;
                isUnLockTimeOut = true;
                // A reconnection finds it running; once let go (null) it is not started again.
                if (mUnLockTimeOutThread != null && mUnLockTimeOutThread.getState() == Thread.State.NEW) {
                    mUnLockTimeOutThread.start();
                }
            } else {
                // Any other status stops the loop and drops the thread, so a later subscription
                // cannot start it.
                isUnLockTimeOut = false;
                mUnLockTimeOutThread = null;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Cleared on each notification, so a descriptor write after any reply will not restart
            // polling.
            GlobalData.setLockStatus("");
            byte[] code = characteristic.getValue();
            String str = Functions.bytesToHexStr(code).replace(" ", "");
            Log.e("yzy", "变化了:[code]=== " + str);
            // Twenty hex digits are a ten-byte handshake reply; digits 8 to 19, the last six
            // bytes, become mData, and the unlock command is sent at once instead of waiting for
            // the next poll, with polling kept on for retries.
            if (str.length() == 20) {
                // 握手应答，取出开锁指令加密所需的数据
                mData = str.substring(8,20);
                Log.e("yzy", "mData-----------: " + mData);
                isUnLockTimeOut = true;
                handShakeSuccess = true;
                mHandler.sendEmptyMessage(0);
            } else {
                // A seven-byte notification carries two bytes after the status; for "...AABB"
                // onlySign becomes "BBAA", and only the first ten digits are matched below.
                if(str.length() == 14){
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(str.substring(12,14));
                    stringBuffer.append(str.substring(10,12));
                    onlySign = stringBuffer.toString();
                    str = str.substring(0,10);
                }
                // The first two codes leave isUnLockTimeOut as it is; the third and any unknown
                // status stop polling.
                switch (str) {
                    case "4254520300":
                        Log.e("yzy", "异常");
                        sendProgress(-3);
                        break;
                    case "4254520301":
                        // Falls back to the saved trip id, so the close sync carries a trip
                        // recorded by an earlier run.
                        if (tripsId == null || tripsId.isEmpty()) {
                            tripsId = mSharedPre.getTripId();
                        }
                        syncLockStatus("closeLock");
                        Log.e("yzy", "用车完毕: ");
                        // The result event and stopSelf wait five seconds after the close sync is
                        // sent.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendProgress(-3);
                                EventBusModel eventBusModel = new EventBusModel<>(4);
                                eventBusModel.flag = "bluetoothlockbike";
                                eventBusModel.caller = "bluetoothlockbike";
                                EventBus.getDefault().post(eventBusModel);
                                stopSelf();
                            }
                        }, 5000);
                        break;
                    case "4254520302":
                        // Cleared so the open sync carries no trip; onEventMainThread stores the
                        // id the server returns.
                        tripsId = "";
                        syncLockStatus("openLock");
                        isUnLockTimeOut = false;
                        break;
                    default:
                        isUnLockTimeOut = false;
                        break;

                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e("yzy", "onCharacteristicWrite: ==");
        }
    };

    /**
     * Each post has its own BluetoothProgress, as it is read later on the main thread. Positive
     * values are percentages, -1 means the connection was given up, and -2 stops this service.
     */
    private void sendProgress(int i) {
        BluetoothProgress vProgress = new BluetoothProgress();
        vProgress.setProgress(i);
        EventBus.getDefault().post(vProgress);
    }

    /**
     * Looks up the write characteristic on each call and does nothing until services have been
     * discovered.
     */
    public void operateLock(byte[] readBytes) {
        if (mGatt != null) {
            BluetoothGattService service = mGatt.getService(SampleGattAttributes.LOCK_SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(SampleGattAttributes.LOCK_WRITE_UUID);
            characteristic.setValue(readBytes);
            mGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * 向后台同步锁状态
     *
     * @param operation 开关锁操作
     */
    private void syncLockStatus(String operation) {
        // Returns before the server answers; the answer comes back as an EventBusModel handled by
        // onEventMainThread.
        ServiceApi.getInstance().syncLockStatus(mSerial, operation, tripsId, onlySign, mSharedPre.getUserToken());
    }

    /**
     * Handles only a success flag whose caller is this service's sync. A code-0 reply with a
     * record saves its id as the trip id, and a non-empty order number also posts the
     * "bluetoothlockbike" event and stops the service. Any other code shows its message, except
     * 4001.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("syncLockStatus"))
                && pEventBusModel.caller.equals("BluetoothLeService.syncLockStatus")) {
            int code = pEventBusModel.getCode();
            sendProgress(-3);
            if (code == 0) {
                PackageModel<LockStatus> pm = pEventBusModel.getData();
                if (!pm.isNullRecord) {
                    mLockStatusBean = pm.getData();
                    tripsId = String.valueOf(mLockStatusBean.getId());
                    mSharedPre.saveTripId(tripsId);
                    if (mLockStatusBean.getOrderNo() != null && !mLockStatusBean.getOrderNo().isEmpty()) {
                        EventBusModel eventBusModel = new EventBusModel<>(4);
                        eventBusModel.flag = "bluetoothlockbike";
                        eventBusModel.caller = "bluetoothlockbike";
                        EventBus.getDefault().post(eventBusModel);
                        stopSelf();
                    }
                }
            } else if (code != 4001) {
                ToastUtil.showToast(this, RetCode.getCodeMsg(this, code));
            }
        }
    }

    /**
     * OpenLockActivity posts -2 when its timer runs out.
     */
    public void onEventMainThread(BluetoothProgress pProgress) {
        if (pProgress.getProgress() == -2) {
            stopSelf();
        }
    }


    @Override
    public void onDestroy() {
        Log.e("yzy", "onDestroy: service");
        EventBus.getDefault().unregister(this);
        GlobalData.setLockStatus("");
        mBluetoothAdapter = null;
        mDevice = null;
        mGattCallback = null;
        // Lets the polling thread leave its loop after its current sleep.
        isUnLockTimeOut = false;
        mUnLockTimeOutThread = null;
        MainActivity.hasStarted = false;
        if (mGatt != null) {
            // The link is disconnected before the client is released.
            mGatt.disconnect();
            mGatt.close();
        }
        super.onDestroy();
    }
}
