package com.weldano.UVService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static entry points that post one usage record per call. The only state kept is the context from
 * the last serviceForApp call.
 */
public class UVServiceFactory {

    private static final String UVPageUrl 			= "http://uvsvc.nate.com:8080/app/log/uvlog";
    private static final int HTTP_TIMEOUT 			= 6*1000; // 6 sec
    private static final String logTag      = "UVService";

    private static Context target = null;

    private static String availableNetwork()
    {
        // serviceForPage before any serviceForApp has no context to ask: no network is known.
        if(target == null)
            return "none";
        ConnectivityManager conManager = (ConnectivityManager)target.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        // A device without a mobile radio has no mobile network info.
        if(mobile != null && mobile.isConnected())
            return "3G";
        else if(wifi != null && wifi.isConnected())
            return "Wi-Fi";
        else
            return "none";
    }

    /**
     * UV 서비스를 위한 API : pagecode는 class name으로 설정되며 실행되는 activity에서 실행해 주면 됨
     * @param target : 실행하는 activity의 object
     * @param apath : client의 App Package Name
     * @param imsi : 사용단말의 phone imsi값 없을시 임의로 생성한 값
     * @param pdfuvid : 단말별로 저장해 놓은 값, 없을시 빈값 설정 "" 하고 위 imsi값 설정
     */
    public static void serviceForApp(Context target, String apath, String imsi, String pdfuvid )
    {
        // The application context: a destroyed activity is not kept.
        UVServiceFactory.target = target.getApplicationContext();

        // The page code is the runtime class name, so a subclass of an activity reports its own
        // name.
        String pagecode = target.getClass().getName();
        String network = availableNetwork();
        // Only a connected mobile or Wi-Fi network leads to a send. With "none" the record is
        // dropped, with no queue or retry.
        if("3G".equals(network) || "Wi-Fi".equals(network) )
        {
            // Values are appended as given, without URL encoding; a null argument becomes the text
            // "null".
            StringBuffer param = new StringBuffer();
            param.append("APATH=").append(apath).append("&");
            param.append("IMSI=").append(imsi ).append("&");
            param.append("PDFUVID=").append( pdfuvid ).append("&");
            param.append("PAGECODE=").append(pagecode).append("&");
            param.append("MANUFACTURER=").append(android.os.Build.MANUFACTURER).append("&");
            param.append("MODEL=").append(android.os.Build.MODEL).append("&");
            param.append("OS=").append(android.os.Build.VERSION.RELEASE).append("&");
            param.append("SDK=").append(android.os.Build.VERSION.SDK).append("&");
            param.append("NETWORK=").append(network).append("&");
            // PLATFORM is the last field, so it has no trailing "&".
            param.append("PLATFORM=").append("A");
            sendInBackground(param.toString());
        }
    }

    /**
     * UV 서비스를 위한 API : pagecode를 등록해서 실행하고자 하는 곳에서 호출하면 됨
     * @param apath : client의 App ID
     * @param imsi : 사용단말의 phone imsi값 없을시 임의로 생성한 값
     * @param pdfuvid : 단말별로 저장해 놓은 값, 없을시 빈값 설정 "" 하고 위 imsi값 설정
     * @param pageCd : page별 code 값
     */
    public static void serviceForPage(String apath, String imsi, String pdfuvid, String pageCd )
    {
        String network = availableNetwork();
        if("3G".equals(network) || "Wi-Fi".equals(network) )
        {
            StringBuffer param = new StringBuffer();
            param.append("APATH=").append(apath).append("&");
            param.append("IMSI=").append(imsi ).append("&");
            param.append("PDFUVID=").append( pdfuvid ).append("&");
            param.append("PAGECODE=").append(pageCd).append("&");
            param.append("MANUFACTURER=").append(android.os.Build.MANUFACTURER).append("&");
            param.append("MODEL=").append(android.os.Build.MODEL).append("&");
            param.append("OS=").append(android.os.Build.VERSION.RELEASE).append("&");
            param.append("SDK=").append(android.os.Build.VERSION.SDK).append("&");
            param.append("NETWORK=").append(network).append("&");
            param.append("PLATFORM=").append("A");
            sendInBackground(param.toString());
        }
    }

    /** The log is sent off the caller's thread, which may be the main thread. */
    private static void sendInBackground(final String param)
    {
        // Each record gets its own new thread; nothing waits on or limits these threads.
        new Thread(new Runnable() {
            public void run() {
                requestHTTP(param);
            }
        }).start();
    }

    private static void requestHTTP(String param)
    {
        HttpURLConnection http = null;

        try {
            // URL 설정하고 접속하기
            URL url = new URL(UVPageUrl);        // URL 설정
            http = (HttpURLConnection) url.openConnection();   // 접속
            // Connecting and each read wait at most HTTP_TIMEOUT, 6000 ms.
            http.setConnectTimeout(HTTP_TIMEOUT);
            http.setReadTimeout(HTTP_TIMEOUT);

            //-----------------------
            // 전송 모드 설정 - 기본적인 설정이다
            //-----------------------
            http.setRequestMethod("POST");
            // Output must be enabled before getOutputStream can supply a POST body.
            http.setDoOutput(true);
            http.setDoInput(true);
            http.setUseCaches(false);
            http.setDefaultUseCaches(false);


            Log.i(logTag, "Response URL : " + http.getURL());

            Log.v(logTag, "send data:" + param);
            // With no charset given, the body is encoded in the platform default charset.
            OutputStreamWriter httpOut = new OutputStreamWriter(http.getOutputStream());
            httpOut.write(param);
            httpOut.flush();

            // 응답 읽기
            int resultCode = http.getResponseCode();

            Log.i(logTag, "Response Code : " + resultCode);
            Log.i(logTag, "Response Message : " + http.getResponseMessage());

            httpOut.close();

        } catch (Exception e) {
            // Any failure, a timeout included, is only printed and the record is lost.
            e.printStackTrace();
        }
        finally {
            http.disconnect();
        }
    }

}
