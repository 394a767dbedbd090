/*
 * Runs a payment-choice screen for the game. onCreate reads a user token and pay id from the
 * launching intent, wires two payment rows to prepayXE, and asks the server through showChoosePay
 * which rows to show. prepayXE posts the token and pay id, stores the returned order id, and
 * either runs the Alipay SDK on a worker thread (type 1) or passes the returned fields to
 * payAtInfo (type 2). The Alipay result reaches mHandler, which reports to JS and calls
 * vertifyIfSuccess, and that method then closes the screen. Static fields carry state between
 * these callbacks.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.my.sevenRun.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChosePayController  extends Activity {
    /**
     * Set in onCreate so the callbacks below can use this instance as a Context for Toasts and
     * PayTask. Nothing shown here clears it.
     */
    public static ChosePayController activity;
    /**
     * Copied from the intent in onCreate so that vertifyIfSuccess, which takes no arguments, can
     * send it.
     */
    public static String userTokenG;
    /**
     * Filled from ret.order_id by prepayXE before any payment starts. It stays null until a prepay
     * succeeds.
     */
    public static String orderidG;
    /**
     * Reset to 0 on every onCreate and set to 1 only when the handler sees a successful Alipay
     * result. While it is 0, the back button reports failure to JS.
     */
    public static Integer ifHavePay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutlogin);
        ifHavePay = 0;
        activity = this;
        Button backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                // finish only schedules the close, so the JS failure call still runs here. It is
                // skipped once a payment has succeeded.
                if(ifHavePay==0)ConchJNI.RunJS("framework.sdk.IOSGamePlatform.payCallback(false)");
            }
        });
        Bundle bundle = getIntent().getExtras();
        // The launcher must pass at least two strings. Missing extras or a shorter list makes the
        // get calls below throw during onCreate.
        ArrayList<String> my = bundle.getStringArrayList("myTextlist");
        Log.d("获取信息","onCreate: "+my);
        final String userToken = my.get(0);
        userTokenG = userToken;
        final String payId = my.get(1);
        LinearLayout wechatLine = findViewById(R.id.lineweichat);
        wechatLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("点击wechat","onClick: ");
                try {
                    // Type 2 selects the unifiedOrderNew endpoint and, on success, the payAtInfo
                    // path.
                    prepayXE(2,userToken,payId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        LinearLayout alipayLine = findViewById(R.id.linealipay);
        alipayLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("点击ali","onClick: ");
                    try {
                        // Type 1 selects the alipayPrePay endpoint and, on success, the Alipay SDK
                        // flow.
                        prepayXE(1,userToken,payId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }
        });

        try {
            // The request is asynchronous, so the rows keep their layout visibility until the
            // show-type answer arrives.
            showChoosePay();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public static void payAtInfo(String s, String s1, String s2, String s3, String s4, String s5, String s6)
    {
        // Reached for pay type 2 with the seven ret fields. It reports a failed payment to JS and
        // opens MainActivity's alertPopup with two empty strings.
        ConchJNI.RunJS("framework.sdk.IOSGamePlatform.payCallback(false)");
        MainActivity.activity.alertPopup("","");
    }
    public void prepay(Integer payType,String userToken,String payId) throws IOException, JSONException {

        URL url = new URL("https://api.game.example/?c=apk1hlw&a=alipayPrePay");
        // Any payType other than 2 keeps the alipayPrePay URL. The comparisons unbox the Integer,
        // so a null payType throws.
        if(payType==1) url = new URL("https://api.game.example/?c=apk1hlw&a=alipayPrePay");
        else if(payType==2) url = new URL("https://api.game.example/?c=apk1hlw&a=unifiedOrderNew");

        // Network work runs on the calling thread and blocks it until the whole response has been
        // read.
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("accept", "application/json");

        OutputStream mOutput = conn.getOutputStream();
        // The body is built as form pairs, for example "userToken=abc&pay_id=5".
        String str = "userToken=" + userToken + "&pay_id=" + payId;
        mOutput.write(str.getBytes("utf-8"));
        mOutput.flush();

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder json = new StringBuilder();
        String line = "";
        // Lines are appended without separators, so line breaks in the response are dropped.
        while ((line = br.readLine()) != null) {
            json.append(line);
        }
        Log.d("打印响应","prepay: "+json.toString());
    }
    /**
     * Tells mHandler which kind of message arrived: 1 carries an Alipay payV2 result map and 2 is
     * an auth message.
     */
    private static final int SDK_PAY_FLAG =1 ;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Created with no Looper argument while the activity is being built on the main thread. So
     * handleMessage runs on the main thread even though the Alipay result is posted from a worker
     * thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case SDK_PAY_FLAG: {
                    Log.d("请求网络----","handle: 1");
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    // If the map has no resultStatus entry, the comparison on the next line throws
                    // a NullPointerException.
                    String resultStatus = payResult.get("resultStatus");
                    // resultStatus "9000" means the payment succeeded
                    if (resultStatus.equalsIgnoreCase("9000")) {
                        ConchJNI.RunJS("framework.sdk.IOSGamePlatform.payCallback(true)");
                        // The flag is set after the JS call but before verification, so a later
                        // back press will not send a second failure.
                        ifHavePay = 1;
                    } else {
                        ifHavePay = 0;
                        ConchJNI.RunJS("framework.sdk.IOSGamePlatform.payCallback(false)");
                    }
                    try {
                        // Runs for both outcomes, so the server is asked about the order even
                        // after a reported failure. This call's onFinished is what closes the
                        // screen.
                        vertifyIfSuccess();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } break;
                case SDK_AUTH_FLAG: {
                    Log.d("请求网络----","handle  2");
                    // Uses payAndroidCallback, a different JS entry point from the one for payment
                    // results, and always passes false.
                    ConchJNI.RunJS("framework.sdk.IOSGamePlatform.payAndroidCallback(false)");
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Posts the token and pay id as a JSON body through xUtils. What happens next depends on the
     * error field of the reply and on payType.
     */
    public void prepayXE(Integer payType,String userToken,String payId) throws IOException, JSONException {
        URL url = new URL("https://api.game.example/?c=apk1hlw&a=alipayPrePay");
        // Any payType other than 2 keeps the alipayPrePay URL, and a null payType throws on
        // unboxing.
        if(payType==1) url = new URL("https://api.game.example/?c=apk1hlw&a=alipayPrePay");
        else if(payType==2) url = new URL("https://api.game.example/?c=apk1hlw&a=unifiedOrderNew");

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("userToken",userToken);
        jsonParam.put("pay_id",payId);

        RequestParams params = new RequestParams(url.toString());
        params.setAsJsonContent(true);
        // The body is a JSON string such as {"userToken":"abc","pay_id":"5"}.
        params.setBodyContent(jsonParam.toString());
        x.http().post(params, new CommonCallback<String>() {
               @Override
               public void onSuccess(String result) {
                   Log.d("请求网络----","onSuccess: "+result);
                   try {
                       JSONObject jsonObject = new JSONObject(result);
                       Log.d("请求网络----","onSuccess: "+jsonObject);
                       Log.d("请求网络----","onSucce "+jsonObject.getInt("error"));
                       // An error of -1 shows the server's msg and stops there. Any other value,
                       // including 0, goes on to read ret. A missing error key throws
                       // JSONException, which is caught below.
                       if(jsonObject.getInt("error")==-1) Toast.makeText(activity,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                       else {
                           JSONObject jsonObject1 = jsonObject.getJSONObject("ret");
                           // Stored before the branch so that vertifyIfSuccess later sends the
                           // order id for this payment.
                           orderidG = jsonObject1.getString("order_id");
                           if(payType==1){
                               final String orderString = jsonObject1.getString("orderString");

                               // payV2 returns only when the payment ends, so it runs on a new
                               // thread. Its result map then goes to mHandler as an SDK_PAY_FLAG
                               // message.
                               Runnable payRunnable = new Runnable() {
                                   @Override
                                   public void run() {
                                       PayTask alipay = new PayTask(activity);

                                       // The true argument asks the SDK to show its loading
                                       // indicator while paying.
                                       Map<String, String> result = alipay.payV2(orderString, true);

                                       Message msg = new Message();
                                       msg.what = SDK_PAY_FLAG;
                                       msg.obj = result;
                                       mHandler.sendMessage(msg);
                                   }
                               };

                               Thread payThread = new Thread(payRunnable);
                               payThread.start();
                           }
                           else if(payType==2){
                               // Concatenation turns each value into text: a number becomes its
                               // decimal form and a JSON null becomes "null". A missing key throws
                               // JSONException and skips payAtInfo.
                               String appid = jsonObject1.get("appid")+"";
                               String partnerid = jsonObject1.get("partnerid")+"";
                               String prepayid = jsonObject1.get("prepayid")+"";
                               String packageValue = jsonObject1.get("package")+"";
                               String noncestr = jsonObject1.get("noncestr")+"";
                               String timestamp = jsonObject1.get("timestamp")+"";
                               String sign = jsonObject1.get("sign")+"";
                               payAtInfo(appid,partnerid,prepayid,packageValue,noncestr,timestamp,sign);
                               Log.d("请求网络----","onSuccessbo: "+jsonObject.get("ret"));
                           }
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
               @Override
               public void onError(Throwable ex, boolean isOnCallback) {
                   Log.d("请求网络----","onFinished: ");
                   // The screen stays open after an error, so the user can tap a row again.
                   Toast.makeText(activity,ex.getMessage(),Toast.LENGTH_SHORT).show();
               }

               @Override
               public void onCancelled(CancelledException cex) {
                   Log.d("asdasdas","onSuccess: ");
               }

               @Override
               public void onFinished() {
                   Log.d("请求网络----","onFinished: ");
               }


           });
    }

    public void showChoosePay() throws MalformedURLException, JSONException {

        // A GET with no parameters. The reply decides which payment rows and divider lines are
        // visible.
        String s = "https://api.game.example/?c=apk1hlwlogin&a=getPayShowType";
        RequestParams params = new RequestParams(s);


        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("请求网络----","onSuccess: "+jsonObject);
                    // If ret or show_type is missing, this throws JSONException and the rows stay
                    // as they were laid out.
                    Integer show_type = jsonObject.getJSONObject("ret").getInt("show_type");
                    //show_type, 0:不显示下面支付列表，1:显示支付宝、微信支付 2：显示微信支付
                    LinearLayout alipayLine = findViewById(R.id.linealipay);
                    LinearLayout wechatLine = findViewById(R.id.lineweichat);
                    LinearLayout line1Line = findViewById(R.id.line1line);
                    LinearLayout line2Line = findViewById(R.id.line2line);
                    LinearLayout line3Line = findViewById(R.id.line3line);
                    // Each handled show_type sets all five views. Values outside 0 to 3 change
                    // nothing.
                    if(show_type==0){
                        alipayLine.setVisibility(View.GONE);
                        wechatLine.setVisibility(View.GONE);
                        line1Line.setVisibility(View.GONE);
                        line2Line.setVisibility(View.GONE);
                        line3Line.setVisibility(View.GONE);


                    }else if(show_type==1){
                        alipayLine.setVisibility(View.VISIBLE);
                        wechatLine.setVisibility(View.VISIBLE);
                        line1Line.setVisibility(View.VISIBLE);
                        line2Line.setVisibility(View.VISIBLE);
                        line3Line.setVisibility(View.VISIBLE);

                    }else if(show_type==2){
                        alipayLine.setVisibility(View.GONE);
                        wechatLine.setVisibility(View.VISIBLE);
                        line1Line.setVisibility(View.VISIBLE);
                        line2Line.setVisibility(View.GONE);
                        line3Line.setVisibility(View.VISIBLE);
                    }else if(show_type==3){
                        alipayLine.setVisibility(View.VISIBLE);
                        wechatLine.setVisibility(View.GONE);
                        line1Line.setVisibility(View.VISIBLE);
                        line2Line.setVisibility(View.VISIBLE);
                        line3Line.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * Sends the stored token and order id to appPayBack and passes the server's whole JSON reply
     * to the game. With orderidG still null, JSONObject.put drops the order_id key instead of
     * sending a null.
     */
    public void vertifyIfSuccess() throws MalformedURLException, JSONException {
        URL url = new URL("https://api.game.example/?c=apk1hlw&a=appPayBack");
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("userToken",userTokenG);
        jsonParam.put("order_id",orderidG);
        RequestParams params = new RequestParams(url.toString());
        params.setAsJsonContent(true);
        params.setBodyContent(jsonParam.toString());
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("请求网络----","onSuccess: "+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("请求网络----","onSuccess: "+jsonObject);
                    // Reading ret here means a reply without it throws, and then payVerifyCallback
                    // is not called.
                    JSONObject ret = jsonObject.getJSONObject("ret");

                    // U+2028 and U+2029 are legal inside JSON strings but end lines in older
                    // JavaScript. They are escaped before the text is spliced into the script as
                    // an object literal.
                    String payload = jsonObject.toString()
                            .replace("\u2028", "\\u2028")
                            .replace("\u2029", "\\u2029");
                    // Produces a call such as payVerifyCallback(true,{"error":0,"ret":{...}}). The
                    // first argument is true whatever the reply contains.
                    ConchJNI.RunJS("framework.sdk.IOSGamePlatform.payVerifyCallback(true,"+payload+")");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("请求网络----","onFinished: ");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("asdasdas","onSuccess: ");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error and cancel alike, so the screen
                // closes whatever the verification result.
                Log.d("请求网络----","onFinished: ");
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
