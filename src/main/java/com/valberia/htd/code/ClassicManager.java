/*
 * Classic Bluetooth RFCOMM implementation of CommunicationManager. connect starts a listening
 * server thread and, half a second later, a client thread that opens an outgoing socket to the
 * device. Once that socket connects, a read thread takes its streams, calls syncData and then
 * forwards every block it reads to valberiaDevice.onDataReceived. send writes only after the read
 * thread has set outputStream. disconnect closes the sockets and clears connected, which ends the
 * read loop when the blocked read fails.
 */
package com.valberia.htd.code;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.valberia.htd.code.base.ValberiaDevice;
import com.valberia.htd.code.bean.CommunicateErrorCode;
import com.valberia.htd.code.callback.CommunicateCallback;
import com.valberia.htd.code.tools.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * spp server通信
 */
public class ClassicManager extends CommunicationManager {
    public String TAG = "ClassicCommunicateManager";
    public BluetoothDevice device;
    public BluetoothSocket socket = null;
    public BluetoothServerSocket serverSocket = null;
    public InputStream inputStream;
    public OutputStream outputStream;
    public ServerListenThread serverThread;
    public ClientConnectThread clientThread;
    /**
     * Read loop condition; set after the client socket connects and cleared by disconnect.
     */
    public boolean connected = false;
    public BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public boolean ready = false;
    public Thread watchdogThread;
    public ValberiaDevice valberiaDevice;
    public CommunicateCallback callback;


    public ClassicManager(Context context, ValberiaDevice device) {
        this.device = device.getDevice();
        this.valberiaDevice = device;
    }

    @Override
    public void connect(BluetoothDevice bluetoothDevice, CommunicateCallback callback) {
        this.callback = callback;
        Log.e(TAG, "启动连接");
        Log.e(TAG, "设备名称" + bluetoothDevice.getName());
        serverThread = new ServerListenThread();
        serverThread.start();
        try {
            // This pause runs on the caller's thread, so connect blocks for about 500 ms.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        clientThread = new ClientConnectThread();
        clientThread.start();
    }


    @Override
    public void disconnect() {
        // Closing the client socket makes a read blocked in DataReadThread throw, which is what
        // stops that thread.
        try {
            if (socket != null)
                socket.close();
            // Interrupting the listener does not end a blocking accept(); closing its socket does.
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        connected = false;
        if (serverThread != null)
            serverThread.interrupt();
        // An interrupt during ClientConnectThread's initial sleep ends it before a socket is
        // created; the blocking socket calls are ended by the closes above.
        if (clientThread != null) {
            clientThread.interrupt();
        }

    }

    @Override
    public void send(byte[] orders) {
        // outputStream stays null until DataReadThread has obtained it, so commands sent earlier
        // are only logged.
        if (outputStream != null) {
            try {
                outputStream.write(orders);
                Log.e(TAG, "写入命令" + Utils.bytesToHexString(orders));
            } catch (IOException e) {
                Log.e(TAG, "写入失败");
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "建立连接失败");
        }
    }

    /**
     * Listens on the standard Serial Port Profile UUID under the name "btspp"; accept() blocks
     * until a peer connects or disconnect() closes the server socket.
     */
    private class ServerListenThread extends Thread {
        @Override
        public void run() {
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(
                        "btspp", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                BluetoothSocket socket = serverSocket.accept();
                Log.e(TAG, "服务端连接成功");
            } catch (Exception e) {
                Log.e(TAG, "服务器连接失败");
                e.printStackTrace();
            }
        }
    }


    private class ClientConnectThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));//创建连接
                watchdogThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100000);
                            if (!ready) {
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                watchdogThread.start();
                // Blocks until the link is up or fails; on success the streams are opened by
                // DataReadThread, not here.
                socket.connect();//连接
                connected = true;
                ready = true;
                new DataReadThread().start();//开启读取线程
            } catch (IOException e) {
                // Out of range or refused: the caller is told, and the socket and listener closed.
                callback.onCommunicateFailed(CommunicateErrorCode.CONNECT_FAILED);
                disconnect();
            } catch (Exception e) {
            }
        }

    }
    /**
     * Shared by DataReadThread; a single read returns at most 2048 bytes.
     */
    public byte[] readBuffer = new byte[2048];
    public int readCount;
    private class DataReadThread extends Thread {
        @Override
        public void run() {


            Log.e(TAG, "设备连接上");
            try {

                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                // The pause comes before syncData, which reports progress 4 and starts the
                // device's 20 s response timer.
                Thread.sleep(500);
                valberiaDevice.syncData();

            } catch (Exception e) {
                Log.e(TAG, "获取流出错" + e.toString());
            }
            while (connected) {
                try {
                    inputStream = socket.getInputStream();
                    // Blocks until bytes arrive; each positive count is copied into an array of
                    // exactly that length, so the device sees only the new bytes.
                    readCount = inputStream.read(readBuffer);
                    if (readCount > 0) {

                        Log.e(TAG, "读取到数组长度" + readCount);
                        byte[] received = new byte[readCount];
                        for (int k = 0; k < received.length; k++) {
                            received[k] = readBuffer[k];
                        }
                        Log.e(TAG, "读取到设备数据" + Utils.bytesToHexString(received));
                        valberiaDevice.onDataReceived(received);
                    }
                } catch (Exception e) {
                    // Any read failure, including the one caused by disconnect closing the socket,
                    // closes the input stream and leaves the loop.
                    e.printStackTrace();
                    try {
                        Log.e(TAG, "读取数据出现异常关闭流");
                        inputStream.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
                }
            }
            Log.e(TAG, "DataRead线程关闭");
        }

    }
}
