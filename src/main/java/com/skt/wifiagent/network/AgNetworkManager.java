package com.skt.wifiagent.network;

import com.skt.wifiagent.Utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/* <1> Server와의 소켓 연결과 관련된 method  public int setupSocket()
 *    - connect to server and create output stream
 */

public class AgNetworkManager 
{
    public static final String TAG = "AgNetworkManager";

    private Socket          aSocket;
    private String          mServerIp   = "0.0.0.0";
    private int             mServerPort = 5001;
    private DataInputStream mInstream;
    private DataOutputStream mOutstream;
    
    public AgNetworkManager()
    {
    }

    public AgNetworkManager(String serverAddress, int serverPort)
    {
        mServerIp = serverAddress;
        mServerPort = serverPort;
    }
    
    /**
     * Returns 0 on success and 1 on any failure. An unresolved host is one such failure:
     * getAddress() is null for it, and the resulting exception is caught like a connect error.
     */
    public int setupSocket()
    {
        int ret = 0;
        
        try
        {
            ///////////////////Server와 Socket connection//////////////////
            aSocket = new Socket();
            SocketAddress remoteAddr = new InetSocketAddress(mServerIp, mServerPort);
            
            byte[] bytes;
            bytes = ((InetSocketAddress)remoteAddr).getAddress().getAddress();
            Utility.getHex(bytes);
            
            // Waits at most 15000 ms; a timeout throws and is reported as 1.
            aSocket.connect(remoteAddr, 15000);
            ret = 0;
           
            // Reached only after a successful connect; on failure mOutstream keeps whatever an
            // earlier call left in it.
            mOutstream = new DataOutputStream(aSocket.getOutputStream());
        }
        catch (Exception e)
        {
            // The socket that failed to connect is closed.
            try { aSocket.close(); } catch (Exception ce) {}
            ret = 1;
        }

        return ret;   
    }
    
    public boolean isConnected() 
    {
        // Socket.isConnected stays true after a connected socket is closed, so this still reports
        // true after NetworkDrop.
        return aSocket.isConnected();
    }
    
    public void NetworkDrop()
    {
        try
        {
          // All three closes share one try, so if an earlier close throws, the later ones are
          // skipped.
          if (mInstream != null)
          {
            mInstream.close();
          }

          if (mOutstream != null)
          {
            mOutstream.close();
          }

          if (aSocket != null)
          {
            aSocket.close();
          }
        }
        catch (IOException ie)
        {
            
        }
    }
    
    /**
     * Makes a new input stream on every call. On failure it returns null.
     */
    public DataInputStream getInStream()
    {
        if (aSocket == null)
        {
            return null;
        }
        
        // Cleared first, so a failed wrap returns null rather than a stream from an earlier call.
        mInstream = null;
        try 
        {
            mInstream = new DataInputStream(aSocket.getInputStream());
        } 
        catch (StreamCorruptedException se) 
        {
        } 
        catch (IOException ie) 
        {
            if (ie.getCause() instanceof SocketException) 
            {
            }
        } 
        catch (Exception e) 
        {
            
        }
        
        return mInstream;
    }
    
    public DataOutputStream getOutStream()
    {
        return mOutstream;
    }
     
    public void setSoTimeout(int timeout)
    {
        try
        {
            // The timeout is in milliseconds, and 0 blocks without limit. Errors are ignored,
            // leaving the previous timeout in place.
            aSocket.setSoTimeout(timeout);
        }
        catch (SocketException e)
        {
            
        }
    }

}
