/*
 * Drives one thermometer session over a CommunicationManager. connect passes the callback to the
 * manager, syncData reports progress 4 and arms a response timer, and each received packet
 * restarts that timer and is scanned for a 12-byte frame. A parsed reading reaches
 * onCommunicateSuccess as a ResultData string such as "36.6C". The timer waits 20 s for a first
 * reply; once any data has arrived, it waits only 100 ms after the latest packet, then
 * disconnects. Without a reply it also reports RESPONSE_TIMEOUT. setCommunicationManager must be
 * called before connect, sendData or any timer firing.
 */
package com.valberia.htd.code;

import android.util.Log;

import com.valberia.htd.code.base.ValberiaDevice;
import com.valberia.htd.code.bean.CommunicateErrorCode;
import com.valberia.htd.code.callback.CommunicateCallback;
import com.valberia.htd.code.device.ResultData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BiolandDevice extends ValberiaDevice implements DeviceOperations {
    public String TAG = "BiolandDevice";
    public CommunicationManager communicationManager;
    public CommunicateCallback callback;

    /**
     * Collects bytes across packets; bytes left after a complete frame stay queued for the next
     * call.
     */
    public ReceiveBuffer receiveBuffer = new ReceiveBuffer();

    //回调方法需要的成员变量
    public ResultData result; //体温的结果成员变量

    @Override
    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;

    }

    @Override
    public void connect(CommunicateCallback callback) {
        this.callback = callback;
        communicationManager.connect(getDevice(), callback);
    }

    @Override
    public void disconnect() {
        cancelResponseTimer();
        communicationManager.disconnect();
    }

    @Override
    public void sendData(byte[] orders) {
        communicationManager.send(orders);
    }

    @Override
    public void syncData() {
        callback.onCommunicateProgress(4);
        startResponseTimer();
    }

    @Override
    public void readtimeData() {
        Log.w(TAG, "不支持实时的设备");
    }

    @Override
    public void onResponseTimeOut() {
        if (callback != null) {
            callback.onCommunicateFailed(CommunicateErrorCode.RESPONSE_TIMEOUT);
        }
        communicationManager.disconnect();
    }

    @Override
    public void startResponseTimer() {
        responseTimer = new Timer();
        // responded picks the delay: 20 000 ms while waiting for the first reply, 100 ms once data
        // has arrived, so the session closes shortly after the last packet.
        int time = responded ? 100 : 20*1000;
        responseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelResponseTimer();
                if (responded)  //正常完成同步流程
                {

                    communicationManager.disconnect();
                } else {
                    if (callback != null) {
                        callback.onCommunicateFailed(CommunicateErrorCode.RESPONSE_TIMEOUT);
                    }
                    communicationManager.disconnect();
                }
            }
        }, time);
    }

    public boolean responded = false;


    @Override
    public void onDataReceived(byte[] datas) {
        Log.e(TAG, "onDataReceived:" + datas.length);
        // Restarting the timer on every packet pushes the 100 ms disconnect back, so a burst of
        // packets is read in full.
        responded = true;
        cancelResponseTimer();
        startResponseTimer();
        receiveBuffer.enqueue(datas);
        int length = receiveBuffer.queue.size();
        boolean started = false;
        List<Byte> list = new ArrayList<>();
        byte [] frame;
        // Bytes before the 0x55 header are dropped; from the header on, up to 12 bytes are taken.
        // The loop is bounded by the queue size at entry, and bytes polled while searching are
        // removed even if no full frame results.
        for(int i = 0; i < length; i++){
            if(!started){
                if(receiveBuffer.queue.peek() == (byte)0x55){//帧头 0x55
                    started = true;
                    list.add(receiveBuffer.queue.poll());
                    continue;
                }
                receiveBuffer.queue.poll();
                continue;
            }
            list.add(receiveBuffer.queue.poll());
            if(list.size() == 12){
                break;
            }
        }
        if(list.size() == 12){
            frame = new byte[list.size()];
            for (int j = 0; j < frame.length; j++){
                frame[j] = list.get(j);
            }
        }else {
            frame = null;
        }


        // A packet without a complete 12-byte frame reports DATA_EXCEPTION; the partial bytes
        // already polled are not put back.
        if(frame==null)
        {
            callback.onCommunicateFailed(CommunicateErrorCode.DATA_EXCEPTION);
            return;
        }
        // Byte 2 selects the frame type; only 0x03 carries a reading, and any other value is
        // reported as DATA_EXCEPTION.
        byte cmd = frame[2];
        switch (cmd){
            case 0x03:
                byte dataByte3 = frame[3];
                byte dataByte4 = frame[4];
                byte year = frame[5];
                byte month = frame[6];
                byte day = frame[7];
                int low = frame[9]&0XFF;
                int high = frame[10]&0XFF;//处理数据；
                // Bytes 9 and 10 form a little-endian unsigned value; the integer /10 drops the
                // last digit before the float /10. Example: 0x51 and 0x0E give 3665, then 366,
                // then 36.6, formatted as "36.6C".
                int temp = low|high<<8;
                float celsius = (temp&0XFFFF)/10/10.0F;
                result = new ResultData();
                DecimalFormat format = new DecimalFormat("##.0");
                result.temp = format.format(celsius)+"C";
                callback.onCommunicateSuccess(result);
                break;
            default:callback.onCommunicateFailed(CommunicateErrorCode.DATA_EXCEPTION);
        }
    }
}
