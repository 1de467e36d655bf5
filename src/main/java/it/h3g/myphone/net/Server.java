/*
 * Runs a TCP server on a free port and handles each accepted connection on its own thread as a
 * line-based state machine. The connection thread reads text commands (handshake, send-file,
 * heartbeat) and passes them to the listener. After a handshake it parks until the caller replies
 * through handleClientRequest, which stores a message and an action and wakes it. After a
 * send-file command it reads raw bytes into the backup directory, reports progress and completion,
 * and ends the connection.
 */
package it.h3g.myphone.net;

import android.os.Build;
import android.util.Log;

import it.h3g.myphone.Utility;
import it.h3g.myphone.services.BackupService;
import it.h3g.myphone.utils.BackupUtility;
import it.h3g.myphone.valueobjects.StorageInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class Server {

    /**
     * Holds only the most recently accepted connection, since each accept overwrites it.
     * handleClientRequest and interrupt cannot reach an older connection thread, which keeps
     * running.
     */
    private AcceptSocketThread mAcceptSocketThread;
    private ServerThread mServerThread;
    /**
     * Bound to port 0, so the system picks a free port, which startServerSocket returns.
     */
    private ServerSocket mServerSocket;
    private ServerSocketListener mListener;

    public static final String TAG = "Server";

    /**
     * Every callback runs on the connection thread, and each call site skips it when no listener
     * is set.
     */
    public interface ServerSocketListener
    {
        /**
         * username is the received line with every "action_handshake" removed; for example
         * "action_handshakeuser1" gives "user1".
         */
        void onHandshakeReceived(String username, Server server);
        void onSocketDisconnected(boolean forceInterrupt);
        void onFileReceivingComplete(String fileName);
        void onFileStartReceiving(String fileName);
        void onFileProgressChanged(double progress);

        void onBackupStart();
    }

    /**
     * Accept loop that starts one AcceptSocketThread per socket. A timeout is logged and retried;
     * any other IOException ends the loop, including the one accept throws when startServerSocket
     * closes the socket.
     */
    private class ServerThread extends Thread
    {
        @Override
        public void run() {
            try
            {
                while (true)
                {
                    try
                    {
                        Socket socket = mServerSocket.accept();
                        if (socket != null)
                        {
                            mAcceptSocketThread = new AcceptSocketThread(socket);
                            mAcceptSocketThread.start();
                        }
                    }
                    catch (SocketTimeoutException sto)
                    {
                        Log.d(TAG, "run: SocketTimeout, riprovo");
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each pass of run performs the current action and picks the next one. Other threads steer the
     * connection only through setMessage and setAction.
     */
    private class AcceptSocketThread extends Thread
    {
        /**
         * Starting in READ makes the first pass wait for a command line.
         */
        private BackupUtility.Action action = BackupUtility.Action.READ;
        private String message;
        /**
         * run holds this lock for its whole loop and releases it only inside lock.wait() in
         * DO_NOTHING. A setAction from another thread therefore blocks until the connection is
         * parked there, even while a read is blocking.
         */
        private final Object lock = new Object();
        private Socket socket;
        private String mFileName;
        /**
         * The size announced by send-file; receiveFile uses it for the percentage and to decide
         * whether the file arrived whole.
         */
        private long totalBytes;
        /**
         * Set only when a reply starting with action_handshake_ok is sent; until then send-file
         * lines are ignored.
         */
        private boolean handshakeOk;

        public AcceptSocketThread(Socket socket)
        {
            this.socket = socket;
        }

        /**
         * Not guarded by lock; handleClientRequest calls it before setAction, so the text is in
         * place when the thread wakes.
         */
        public void setMessage(String message)
        {
            this.message = message;
        }

        /**
         * From the connection thread itself the lock is re-entered at once, and this only picks
         * the next pass's action.
         */
        public void setAction(BackupUtility.Action action)
        {
            synchronized (lock)
            {
                this.action = action;
                lock.notify();
            }
        }

        /**
         * A read blocked in run or receiveFile then fails with a SocketException, which run
         * reports as a forced disconnect.
         */
        public void closeSocket()
        {
            try
            {
                if(socket != null)
                {
                    socket.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * A line matching no check leaves action at READ, so the next line is read. The handshake
         * check uses contains and is tested first; send-file uses startsWith.
         */
        private void handleInputString(String inputString, PrintStream out)
        {
            if(inputString.contains("action_handshake"))
            {
                if(mListener != null)
                {
                    String username = inputString.replace("action_handshake", "");
                    mListener.onHandshakeReceived(username, Server.this);
                }

                // This runs after the callback returns. A reply given synchronously inside
                // onHandshakeReceived would be overwritten, leaving the thread parked.
                setAction(BackupUtility.Action.DO_NOTHING);
            }

            else if(handshakeOk && inputString.startsWith("action_send_file"))
            {
                if(mListener != null)
                {
                    mListener.onBackupStart();
                }

                //message = action_send_file(fileName):(fileSize)
                String tmp = inputString.replace("action_send_file", "");
                // For "action_send_filebackup/a.zip:2048" this yields ["backup/a.zip", "2048"]. A
                // name containing ':' gives more than two parts, so the command is dropped even
                // though onBackupStart has already fired.
                String[] params = tmp.split(":");

                if(params.length == 2)
                {
                    mFileName = params[0];
                    totalBytes = Long.valueOf(params[1]);

                    // The peer then streams raw bytes, which the next pass reads in receiveFile
                    // straight from the socket's input stream.
                    out.println("action_send_file_ready");
                    out.flush();

                    setAction(BackupUtility.Action.READ_FILE);
                }
            }

            else if (inputString.contains("action_heartbeat"))
            {
                setAction(BackupUtility.Action.HEARTBEATOK);

            }
        }

        /**
         * Reads until the peer ends the stream, then compares the file length with totalBytes. A
         * match sets BREAK. On cancellation or a size mismatch the socket is closed and this
         * thread interrupted, and the interrupt flag then ends run's loop.
         */
        private void receiveFile() throws IOException
        {
            if(mFileName != null)
            {
                File dir = new File(BackupService.BACKUP_PATH);
                if(!dir.exists())
                {
                    boolean mkdir = dir.mkdirs();
                    if(!mkdir)
                    {
                        throw new IOException();
                    }
                }

                // "/sdcard/x/a.zip" becomes "a.zip", and a name without '/' stays whole because
                // lastIndexOf gives -1. The name is appended to BACKUP_PATH with no separator
                // added.
                String name = mFileName.substring(mFileName.lastIndexOf("/") + 1);
                String filePath = BackupService.BACKUP_PATH + name;

                if(mListener != null)
                {
                    mListener.onFileStartReceiving(filePath);
                }

                int bytesRead;
                long current = 0;
                double lastPercent = 0.0;

                byte[] buffer = new byte[2048];
                InputStream is = socket.getInputStream();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));

                //TODO: conviene usare la socket con timeout?!
                while( (bytesRead = is.read(buffer)) > 0)
                {
                    //The backup has been canceled
                    if(!BackupUtility.isPerformingBackup()){
                        // Checked once per read. action stays READ_FILE after this return, so run
                        // exits through the interrupt flag, skips its BREAK branch and leaves
                        // backupCanceled true.
                        is.close();
                        bos.close();
                        socket.close();

                        BackupUtility.backupCanceled = true;

                        interrupt();
                        return;
                    }

                    bos.write(buffer, 0, bytesRead);
                    current += bytesRead;

                    // With totalBytes 1000, after 8 bytes percent is 0.8, which rounds to 1 and
                    // differs from 0. The listener gets the old value 0 and lastPercent becomes 1,
                    // so reports trail by one change.
                    double percent = (current * 100f) / totalBytes;
                    if(Math.round(percent) != lastPercent)
                    {
                        if(mListener != null)
                        {
                            mListener.onFileProgressChanged(lastPercent);
                        }
                        lastPercent = Math.round(percent);
                    }
                }

                bos.flush();

                // Completion is judged by the size on disk after the flush, not by current.
                File tmpFile = new File(filePath);
                long nRecBytes = tmpFile.length();

                if(nRecBytes == totalBytes)
                {
                    bos.close();
                    BackupUtility.backupCanceled = false;

                    if(mListener != null)
                    {
                        mListener.onFileReceivingComplete(filePath);
                    }
                    // run then closes the streams and socket and reports
                    // onSocketDisconnected(false).
                    setAction(BackupUtility.Action.BREAK);
                }
                else
                {
                    // Reached for example when the peer ends the stream early.
                    is.close();
                    bos.close();
                    socket.close();
                    if(mListener != null)
                    {
                        mListener.onSocketDisconnected(true);
                    }
                    interrupt();
                }
            }
        }

        @Override
        public void run() {
            try
            {
                PrintStream out = new PrintStream(socket.getOutputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                boolean needsDisconnect = false;

                synchronized (lock)
                {
                    while(!Thread.currentThread().isInterrupted())
                    {
                        Log.d(TAG, "run: socketIsConnected server: " + socket.isConnected());

                        // isConnected stays true once the socket has connected, even after the
                        // peer closes. A closed peer is in practice noticed by readLine returning
                        // null.
                        if (!socket.isConnected())
                        {
                            Log.d(TAG, "run: socket disconnected server");
                            needsDisconnect = true;
                            break;
                        }

                        Log.d(TAG, "run: action: " + action);
                        switch (action)
                        {
                            case SEND_RESPONSE: {
                                Log.d(TAG, "run: send response: " + message);
                                if(message != null)
                                {
                                    if (message.startsWith("action_handshake_ok"))
                                    {
                                        handshakeOk = true;
                                        StorageInfo storageInfo = Utility.getStorageInfo();
                                        long freeMemory = storageInfo.available;

                                        // The reply becomes "action_handshake_ok|<free bytes>|<SDK
                                        // level>", e.g. "action_handshake_ok|5368709120|28".
                                        message += "|" + freeMemory;

                                        int androidVersion = Build.VERSION.SDK_INT;
                                        message += "|" + androidVersion;
                                    }

                                    out.println(message);
                                    out.flush();
                                }
                                // A refusal equal to CODE_HANDSHAKE_NO ends the connection once
                                // sent; any other reply returns to reading commands.
                                setAction(BackupUtility.CODE_HANDSHAKE_NO.equals(message) ? BackupUtility.Action.BREAK : BackupUtility.Action.READ);
                                break;
                            }

                            case DO_NOTHING:
                            {
                                Log.d(TAG, "run: do nothing");
                                // A wake-up with no new action finds DO_NOTHING and waits again.
                                // An interrupt raises InterruptedException, handled below.
                                lock.wait();
                                break;
                            }

                            case HEARTBEATOK:
                            {
                                message = "action_heartbeat_ok";
                                out.println(message);
                                out.flush();
                                // Set directly because this thread already holds lock and no one
                                // waits for a notify.
                                action = BackupUtility.Action.READ;
                                break;
                            }

                            case READ:
                            {
                                String inputString = in.readLine();

                                Log.d(TAG, "run: read " + inputString);
                                // null means the peer closed its side; this is reported as a real
                                // disconnect.
                                if(inputString == null)
                                {
                                    setAction(BackupUtility.Action.BREAK);
                                    needsDisconnect = true;
                                    break;
                                }

                                handleInputString(inputString, out);

                                break;
                            }
                            case READ_FILE: {
                                Log.d(TAG, "run: begin download file");
                                receiveFile();
                                Log.d(TAG, "run: file received");

                                break;
                            }
                        }

                        if(action == BackupUtility.Action.BREAK)
                        {
                            Log.d(TAG, "run: break");
                            BackupUtility.backupCanceled = false;
                            break;
                        }
                    }

                    out.close();
                    in.close();
                    socket.close();
                    if(mListener != null)
                    {
                        mListener.onSocketDisconnected(needsDisconnect);
                        interrupt();
                    }
                }

            }
            catch(SocketException ex1)
            {
                ex1.printStackTrace();

                try
                {
                    if(socket != null)
                    {
                        socket.close();
                    }
                } catch(IOException e)
                {
                    e.printStackTrace();
                }

                interrupt();


                if(mListener != null)
                {
                    mListener.onSocketDisconnected(true);
                }

            }
            catch(IOException | InterruptedException e1)
            {
                // Also reached on an interrupt during lock.wait and when receiveFile cannot create
                // the backup directory.
                e1.getMessage();
                e1.printStackTrace();
                closeSocket();
                if(mListener != null)
                {
                    mListener.onSocketDisconnected(true);
                }
            }
        }
    }

    public Server()
    {
    }

    public void setServerSocketListener(ServerSocketListener listener)
    {
        mListener = listener;
    }

    /**
     * Returns the port, or -1 if binding fails. A repeat call closes the old server socket first,
     * which ends the old accept loop. Running connection threads are left alone.
     */
    public int startServerSocket()
    {
        int porta = -1;
        try
        {
            if(mServerSocket != null)
            {
                mServerSocket.close();
                mServerSocket = null;
            }

            mServerSocket = new ServerSocket(0);
            if(mServerThread != null)
            {
                // Interrupting does not unblock accept; closing the socket above is what ends the
                // old loop.
                mServerThread.interrupt();
                mServerThread = null;
            }

            mServerThread = new ServerThread();
            mServerThread.start();

            porta = mServerSocket.getLocalPort();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return porta;
    }

    /**
     * Closing the socket first makes a blocked read fail, and the interrupt flag ends a wait in
     * DO_NOTHING. The server socket keeps accepting.
     */
    public void interrupt()
    {
        if(mAcceptSocketThread != null)
        {
            mAcceptSocketThread.closeSocket();
            mAcceptSocketThread.interrupt();
            mAcceptSocketThread = null;
        }
    }

    /**
     * Does nothing before the first accept or after interrupt; from another thread it blocks until
     * the connection is parked in DO_NOTHING.
     */
    public void handleClientRequest(BackupUtility.Action action, String message)
    {
        Log.d(TAG, "handleClientRequest: thread: " + mAcceptSocketThread + ", action: " + action + ", message: " + message);
        if(mAcceptSocketThread != null)
        {
            mAcceptSocketThread.setMessage(message);
            mAcceptSocketThread.setAction(action);
        }
    }
}
