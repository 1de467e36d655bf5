/*
 * A TCP client for a backup peer found through network service discovery. One ClientThread
 * connects to the NsdServiceInfo host and port and runs a loop driven by an action value. It sends
 * a handshake with the device name, reads line replies, idles while sending heartbeats, and
 * uploads one file when asked, reporting each step to a single ClientSocketListener. The outer
 * Client keeps at most one thread. Callers start it, wait for onHandshakeOk, then call
 * beginFileTransfer, which wakes the idle worker through the shared lock. The loop, the socket I/O
 * and every listener callback run on the worker thread.
 */
package it.h3g.myphone.net;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.jaredrummler.android.device.DeviceName;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.utils.BackupUtility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class Client {

    private class ClientThread extends Thread {

        /**
         * run holds this lock for its whole loop and releases it only inside lock.wait in
         * DO_NOTHING. That wait is the only moment setAction can get in.
         */
        private final Object lock = new Object();
        /**
         * Starting at SEND_HANDSHAKE makes the first loop pass send the handshake.
         */
        private BackupUtility.Action action = BackupUtility.Action.SEND_HANDSHAKE;
        private NsdServiceInfo serviceInfo;
        private String fileName;
        private Socket mSocket;
        /**
         * Decides whether an idle wait that ends ends with a heartbeat (true) or leaves the action
         * set by setAction in place (false).
         */
        private boolean haveToSendHeartBeat = true;

        public ClientThread(NsdServiceInfo serviceInfo) {
            this.serviceInfo = serviceInfo;
        }

        /**
         * Must be set before setAction(SEND_FILE), which is the order beginFileTransfer uses.
         */
        public void setFileName(String fileName){
            this.fileName = fileName;
        }

        public void setAction(BackupUtility.Action action) {
            // Blocks the caller until the worker releases the lock. notify wakes the worker's 30
            // second wait, and clearing the heartbeat flag stops the woken worker from replacing
            // the new action with READ.
            synchronized (lock) {
                this.action = action;
                lock.notify();
                haveToSendHeartBeat = false;
            }
        }

        /**
         * An ok reply has the form action_handshake_ok|freeSpace|sdk, split on the pipe. For
         * example, action_handshake_ok|1024|23 gives onHandshakeOk(client, 1024, 23), while
         * action_handshake_ok|1024 gives an sdk of -1. An unrecognised line leaves the action at
         * READ, so the next pass reads again.
         */
        private void handleInputString(String inputString){
            if (inputString.contains("action_handshake_ok")) {

                if (mListener != null) {
                    final String[] messages = inputString.split("\\|");
                    mListener.onHandshakeOk(Client.this,
                            Long.parseLong(messages[1]),
                            Integer.parseInt(messages.length > 2 ? messages[2] : "-1"));
                }
                action = BackupUtility.Action.DO_NOTHING;
                haveToSendHeartBeat = true;
            } else if(inputString.startsWith("action_handshake_no")){
                if (mListener != null)
                    mListener.onHandshakeNo();
                action = BackupUtility.Action.BREAK;

            } else if(inputString.startsWith("action_send_file_ready")){
                // The peer accepted the announced file. The next pass re-enters SEND_FILE with the
                // file already set and performs the upload.
                action = BackupUtility.Action.SEND_FILE;
            }else if (inputString.contains("action_heartbeat_ok")) {
                action = BackupUtility.Action.DO_NOTHING;
            }
        }

        /**
         * Closing the socket from another thread makes a blocked readLine fail with
         * SocketException, which run handles.
         */
        public void closeSocket() {
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Streams the file in 2048-byte chunks directly on the socket stream. Before each write it
         * checks BackupUtility.isPerformingBackup and stops at once if it is false. Progress fires
         * only when the rounded percentage changes: for a 10000-byte file, the first chunk gives
         * 20.48, which rounds to 20 and differs from 0. An empty file skips the loop and ends with
         * 0 equal to its length, so it counts as complete.
         */
        private void performFileUpload(File file, OutputStream streamOut) throws IOException {
            int bytesRead;

            byte[] buff = new byte[2048];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file) );
            if(mListener != null) mListener.onFileStartSending(file.getName());

            double totalBytes = file.length();

            long bytesCount = 0;
            double lastPercent = 0;
            while((bytesRead = bis.read(buff)) > 0 ) {
                if(!BackupUtility.isPerformingBackup()){
                    // backup cancelled: close everything and stop
                    BackupUtility.backupCanceled = true;
                    streamOut.close();
                    bis.close();
                    mSocket.close();
                    interrupt();
                    return;
                }else {
                    streamOut.write(buff, 0, bytesRead);
                    bytesCount += bytesRead;
                    double percent = bytesCount * 100F / totalBytes;

                    if(Math.round(percent)!= lastPercent){
                        if (mListener != null) mListener.onFileProgressChanged(lastPercent);
                        lastPercent = Math.round(percent);
                    }
                }
            }

            // A count that differs from the file length is reported as an error disconnect.
            if(bytesCount != file.length()){
                streamOut.close();
                bis.close();
                mSocket.close();
                if(mListener != null) mListener.onSocketDisconnected(true);
                interrupt();
            }else{
                // On success the socket stream is flushed but not closed.
                bis.close();
                BackupUtility.backupCanceled = false;
                streamOut.flush();

                if (mListener != null && !BackupUtility.backupCanceled) {
                    mListener.onFileSendingComplete(file.getName());
                    // The sent file is deleted only when a listener is set.
                    file.delete();
                }
            }
        }


        @Override
        public void run() {
            try {
                // Opens the connection; the handshake is sent on the first pass of the loop.
                mSocket = new Socket(serviceInfo.getHost(), serviceInfo.getPort());
                mSocket.setSoTimeout(5000);
                PrintWriter out = new PrintWriter(mSocket.getOutputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
                // This is the raw socket stream that also lies under the PrintWriter, so file
                // bytes follow the text lines on the same connection.
                final OutputStream streamOut= mSocket.getOutputStream();
                boolean error = false;
                File file = null;

                synchronized (lock) {
                    while (!currentThread().isInterrupted()) {
                        // Each pass first checks that the peer is reachable, waiting up to 5
                        // seconds. If it is not, the loop ends with error set.
                        if (mSocket.getInetAddress() == null || !mSocket.getInetAddress().isReachable(5000)) {
                            error = true;
                            break;
                        }
                        Log.d(TAG, "run: action: " + action);
                        switch (action) {
                            case SEND_HANDSHAKE:
                                // A timeout of 0 makes later reads block with no time limit.
                                mSocket.setSoTimeout(0);
                                String deviceName = DeviceName.getDeviceName();

                                // The device name is appended straight after the command with no
                                // separator.
                                out.println("action_handshake" + deviceName);
                                out.flush();
                                if (mListener != null) {
                                    mListener.onHandshakeSent(Client.this);
                                }

                                action = BackupUtility.Action.READ;
                                break;
                            case READ:
                                // A null line means the peer closed the stream, which ends the
                                // loop.
                                String inputString = in.readLine();
                                if (inputString != null) {
                                    handleInputString(inputString);
                                } else action = BackupUtility.Action.BREAK;
                                break;

                            case DO_NOTHING:
                                try {
                                    // Waits up to 30 seconds and releases the lock meanwhile. If
                                    // setAction did not wake it, the heartbeat flag is still true,
                                    // so a heartbeat is sent and the reply is read.
                                    lock.wait(30000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    closeSocket();
                                }

                                if (haveToSendHeartBeat) {
                                    Log.d(TAG, "run: sending heartbeat...");
                                    out.println("action_heartbeat");
                                    out.flush();
                                    action = BackupUtility.Action.READ;
                                }
                                break;
                            case SEND_FILE:
                                // SEND_FILE takes two passes. The first announces the path and
                                // size, for example action_send_file/x/b.zip:5000, switches to
                                // READ to wait for the ready reply, and marks error so a
                                // disconnect at that point counts as a failure. The second pass
                                // uploads, clears the error and ends the loop.
                                if (fileName != null) {
                                    if (file == null) {
                                        // send file size
                                        file = new File(fileName);
                                        long length = file.length();
                                        Log.d(TAG, "run: file size: " + length);
                                        action = BackupUtility.Action.READ;
                                        out.println("action_send_file" + fileName + ":" + length);
                                        out.flush();
                                        error = true;
                                        break;
                                    }

                                    performFileUpload(file, streamOut);
                                    action = BackupUtility.Action.BREAK;
                                    error = false;
                                }
                                break;
                        }

                        // BREAK is the normal exit, and it also resets the shared cancel flag.
                        if (action == BackupUtility.Action.BREAK) {
                            BackupUtility.backupCanceled = false;
                            break;
                        }
                    }

                    in.close();
                    out.close();
                    mSocket.close();

                    // The listener learns whether the loop ended through an error path.
                    if (mListener != null) {
                        mListener.onSocketDisconnected(error);
                        interrupt();
                    }
                }
            } catch (SocketTimeoutException e) {
                // This catch comes before the general IOException catch, so a timeout restarts the
                // connection through the outer Client, which replaces this thread with a new one
                // that handshakes again.
                Log.d(TAG, "run: SocketTimeoutException");
                restartClientThread(serviceInfo);

            } catch (SocketException e) {
                // A socket error, including the one caused by closeSocket from another thread,
                // closes the socket and reports an error disconnect.
                e.printStackTrace();

                try {
                    if(mSocket != null) mSocket.close();
                } catch (IOException e1) {e1.printStackTrace();}
                interrupt();
                if(Client.this.mListener != null) Client.this.mListener.onSocketDisconnected(true);

            } catch (IOException e) {
                // Any other I/O failure also resets the shared backup state to IDLE before
                // reporting.
                MainActivity.mBackup.state = BackupUtility.BackupState.IDLE;
                e.printStackTrace();
                closeSocket();
                if(Client.this.mListener != null) Client.this.mListener.onSocketDisconnected(true);
            }
        }
    }

    /**
     * Every callback runs on the worker thread, not the UI thread.
     */
    public interface ClientSocketListener {
        void onHandshakeOk(Client client, long freeSpace, int sdk);

        void onSocketDisconnected(boolean error);

        void onHandshakeNo();

        void onHandshakeSent(Client client);

        void onFileSendingComplete(String filename);

        void onFileProgressChanged(double progress);

        void onFileStartSending(String fileName);
    }

    public static final String TAG = "Client";
    public static Context ctx;
    private ClientThread mClientThread;
    private ClientSocketListener mListener;

    public void setClientSocketListener(ClientSocketListener listener){
        mListener = listener;
    }

    /**
     * The previous worker is stopped first, so only one thread stays referenced.
     */
    public void startClientThread(NsdServiceInfo serviceInfo){
        stopClientThread();
        mClientThread = new ClientThread(serviceInfo);
        mClientThread.start();
    }

    public void stopClientThread(){
        if(mClientThread != null){
            mClientThread.interrupt();
            mClientThread = null;
        }
    }

    /**
     * Same as starting again; when called from the worker's timeout handler, the worker interrupts
     * itself and is replaced.
     */
    public void restartClientThread(NsdServiceInfo serviceInfo){
        startClientThread(serviceInfo);
    }

    /**
     * Has no effect when no worker exists. Otherwise it blocks until the worker reaches its idle
     * wait.
     */
    public void beginFileTransfer(String filename){
        Log.d(TAG, "beginFileTransfer: " + filename);
        if (mClientThread != null){
            mClientThread.setFileName(filename);
            mClientThread.setAction(BackupUtility.Action.SEND_FILE);
        }
    }

    /**
     * Unlike stopClientThread, this closes the socket first, so a worker blocked on a read fails
     * at once instead of waiting.
     */
    public void interrupt(){
        if(mClientThread != null){
            mClientThread.closeSocket();
            mClientThread.interrupt();
            mClientThread = null;
        }
    }
}
