/*
 * BLE implementation of CommunicationManager. It opens the GATT link with a BleGattCallback that
 * reads and writes these public fields, guards the whole setup with a single connect timer, and
 * writes outgoing commands to writeCharacteristic. The callback fills in the characteristics and
 * advances state, so send only works after service discovery has set writeCharacteristic.
 * Disconnects started here set activeDisconnect, so the callback does not report them as abnormal.
 */
package com.valberia.htd.code;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.valberia.htd.code.base.ValberiaDevice;
import com.valberia.htd.code.bean.CommunicateErrorCode;
import com.valberia.htd.code.callback.CommunicateCallback;
import com.valberia.htd.code.connect.ValberiaSdk;
import com.valberia.htd.code.tools.Utils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 通信管理类
 *
 */
public class BleManager extends CommunicationManager {
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic = null;
    public BluetoothGattService service;
    public ValberiaDevice valberiaDevice;
    public boolean activeDisconnect;
    public BluetoothGattCallback gattCallback = new BleGattCallback(this);
    public CommunicateCallback callback;
    public int state=2;
    /**
     * Holds the chunks of one long message; each long send replaces it, discarding any chunks not
     * yet written.
     */
    public Queue<byte[]> writeQueue = new LinkedList<>();//当发送数据包大于队列中数据长度是，用这个队列进行处理
    public Context context;
    //自定义日志开关
    public boolean logEnabled=false;
    public String TAG="BleCommunicateManager";
    public BleManager(Context context,ValberiaDevice device) {
        this.context=context;
        this.valberiaDevice=device;
        this.device=device.getDevice();
        device.getRecord();
    }



    public Timer connectTimer;


    @Override
    public void send(byte [] datas) {
        UUID uuid=BleUuids.selectUuid();
        Log.w(TAG, "发数据UUID:"+uuid.toString());
        if (writeQueue!=null&&datas.length>20)//大于20，放于消息队列中逐条发送
        {
            // Messages over 20 bytes, the payload of a default-MTU write, are cut into 20-byte
            // chunks; for example, 45 bytes become 20, 20 and 5, written in order on this thread.
            writeQueue.clear();
            Queue<byte []> queue=new LinkedList<>();
            int j=0;
            while(j<datas.length)
            {
                byte [] tmp=new byte[datas.length-j];
                System.arraycopy(datas,j,tmp,0,datas.length-j);
                if (tmp.length<=20)
                {
                    byte [] item=new byte[tmp.length];
                    System.arraycopy(tmp,0,item,0,tmp.length);
                    j+=tmp.length;
                    queue.offer(item);
                }else
                {
                    byte [] item=new byte[20];
                    System.arraycopy(datas,j,item,0,20);
                    j+=20;
                    queue.offer(item);
                }
            }
            writeQueue=queue;
            // Each run writes one chunk, so this loop drains the queue before send returns.
            while (!writeQueue.isEmpty())
                writeNextChunk.run();
        }else
            //直接发送的数据
        {
            // Short messages are written once with the no-response write type; unlike chunks, a
            // write rejected here is not retried.
            if (datas.length<=20) {
                writeCharacteristic.setValue(datas);
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                gatt.writeCharacteristic(writeCharacteristic);
            }
        }
    }



    @Override
    public void connect(BluetoothDevice device, CommunicateCallback callback) {
        this.callback=callback;
        // Uses the device captured in the constructor, not the parameter; autoConnect is false, so
        // this is a single direct attempt.
        gatt=this.device.connectGatt(context,false,gattCallback);
        state=CommunicateErrorCode.CONNECT_FAILED;
        // A configured value of 0 is replaced by 20 000 ms.
        int connectOvertime=ValberiaSdk.connectOverTime;
        if (connectOvertime==0)
            connectOvertime=20000;
        // Only one timer is scheduled; a connect made while one is pending keeps the earlier
        // deadline.
        if (connectTimer==null) {
            connectTimer = new Timer();
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (gatt!=null) {
                        // state holds the last step reached, such as CONNECT_FAILED if the link
                        // never came up or NOTIFY_FAILED if the descriptor write never succeeded,
                        // so the reported code names where setup stalled.
                        BleManager.this.callback.onCommunicateFailed(state);
                        if (valberiaDevice!=null)
                            valberiaDevice.cancelResponseTimer();
                        if(gatt!=null)
                        {
                            activeDisconnect=true;
                            gatt.disconnect();
                            if (connectTimer!=null) {
                                connectTimer.cancel();
                                connectTimer=null;
                            }
                        }
                    }
                }
            }, connectOvertime);
        }
    }

    @Override
    public void disconnect() {
        if (valberiaDevice!=null)
            valberiaDevice.cancelResponseTimer();
        if(gatt!=null)
        {
            // Set before disconnecting so onConnectionStateChange treats the drop as requested and
            // skips ABNORMAL_DISCONNECT.
            activeDisconnect=true;
            gatt.disconnect();
            if (connectTimer!=null) {
                connectTimer.cancel();
                connectTimer=null;
            }
        }
    }
    ConcurrentLinkedQueue<byte []> queue_notify=new ConcurrentLinkedQueue<>();

    private Runnable writeNextChunk = new Runnable() {
        @Override
        public void run() {
            if (writeQueue!=null&&!writeQueue.isEmpty()) {
                if (writeQueue.peek()==null)
                    return;
                writeCharacteristic.setValue(writeQueue.poll());
                // Chunks use the default, acknowledged write type, unlike short messages.
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                boolean flag = false;
                // writeCharacteristic returns false when the write cannot be started, so this
                // retries every 3 ms until the chunk is accepted.
                while (!flag) {
                    flag = gatt.writeCharacteristic(writeCharacteristic);

                    Log.w("发送的一包数据", Utils.bytesToHexString(writeCharacteristic.getValue())+"数据长度"+writeCharacteristic.getValue().length);

                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    };

  
}
