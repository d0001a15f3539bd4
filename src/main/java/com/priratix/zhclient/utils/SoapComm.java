/*
 * Sends a JSON string as the single "input" property of a SOAP 1.2 call and hands the parsed JSON
 * reply to a caller's action on the Android main thread. Each soapQuest overload builds the
 * request on a new thread and resolves the endpoint through wsdlUri. On any failure the overload
 * skips the action and, depending on the variant, sends a local "soap_quest_action" broadcast
 * carrying the exception message. The endpoint settings are static and shared by every instance,
 * so useYiXinJieWebservice changes all later requests. toInputData builds a datatype/op/data JSON
 * that the JSONObject overloads can send.
 */
package com.priratix.zhclient.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.priratix.zhclient.MyApplication;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Webservice异步请求
 */
public class SoapComm {

    private static final String TAG = SoapComm.class.getSimpleName();
    public static final String JIUJIU_HOST = "api.taxi.example";
    public static final String JIUJIU_HOST_FOR_SOCKET = "socket.taxi.example";
    /**
     * Base https address built from JIUJIU_HOST; it becomes the prefix of the endpoint once
     * useYiXinJieWebservice runs.
     */
    public static final String JIUJIU_SERVER = String.format("https://%s", JIUJIU_HOST);
    /**
     * Selects the endpoint mode: false reads host and port from preferences on every call, while
     * true uses the fixed WSDL_URI and .NET encoding.
     */
    private static boolean yxjFlag = false;
    /**
     * In the default mode this is a template with a %s host and a %d port; useYiXinJieWebservice
     * replaces it with a finished address that needs no formatting.
     */
    private static String WSDL_URI = "http://%s:%d/ZhongHuiTaxiWebservice.asmx?wsdl";
    private static String namespace = "http://webservice/";
    private static String methodName = "communicate";
    /**
     * These instance fields are written on the worker thread of each request and read through the
     * getters, so they reflect only the most recent call made through this instance.
     */
    private boolean inSending = false;
    private boolean error = false;
    private JSONObject outputJason;
    private String outputStr;

    public String getOutputStr() {
        return outputStr;
    }

    public boolean getInSending() {
        return inSending;
    }

    public boolean getError() {
        return error;
    }

    public JSONObject getOutputJason() {
        return outputJason;
    }

    /**
     * 服务器地址取自设置 MainSeverAddress, 端口取自 MainServerSoapPort (默认8806)
     */
    private static String wsdlUri() {
        // In the alternate mode the template already holds the full address, so it is returned
        // unformatted.
        if (yxjFlag) {
            return WSDL_URI;
        }
        SpUtils.SpDecorator sp = SpUtils.getSp();
        // The port key is a literal rather than an SpKey constant, and SpUtils.init never seeds
        // it, so the port is 8806 unless something else stores it. For example, a saved address
        // with no saved port fills the template with that address and 8806.
        return String.format(WSDL_URI, sp.read(SpUtils.SpKey.MainSeverAddress, ""), sp.read("MainServerSoapPort", 8806));
    }

    /**
     * Switches every instance in the process to the alternate endpoint, namespace and method name.
     * The change is one-way and affects only requests whose worker thread builds its request after
     * this call.
     */
    public static void useYiXinJieWebservice() {
        yxjFlag = true;
        WSDL_URI = String.format("%s/communicate.asmx?wsdl", JIUJIU_SERVER);
        namespace = "http://tempuri.org/";
        methodName = "Webservice";
    }

    /**
     * This variant always broadcasts failures; it has neither a tips flag nor a request code.
     */
    public void soapQuest(final String inputStr, Action1<JSONObject> action1) {
        Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                try {
                    // The request body is one SOAP object named by the current static namespace
                    // and method name, with the caller's text as its only "input" property.
                    SoapObject rpc = new SoapObject(namespace, methodName);
                    rpc.addProperty("input", inputStr);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = rpc;

                    if (yxjFlag) {
                        // The alternate service is called with .NET-style encoding; the default
                        // service is called without it.
                        envelope.dotNet = true;
                    }

                    // The endpoint is resolved on every call, so preference changes take effect on
                    // the next request. The 10000 ms value is the transport timeout.
                    HttpTransportSE ht = new HttpTransportSE(wsdlUri(), 10000);
                    inSending = true;
                    // This is a blocking network call with no SOAPAction header. inSending is true
                    // only while it runs.
                    ht.call(null, envelope);
                    inSending = false;
                    SoapObject object = (SoapObject) envelope.bodyIn;
                    // The reply's first property holds the JSON text. If that text is not valid
                    // JSON, the JSONObject constructor throws and the catch block runs instead of
                    // the action.
                    outputStr = object.getProperty(0).toString();

                    LogUtils.i(TAG, "call: " + outputStr);
                    outputJason = new JSONObject(outputStr);
                    // observeOn delivers onNext on the main thread, so the action may touch views.
                    subscriber.onNext(outputJason);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Failures never reach onError, so the action is simply not called. The
                    // broadcast is how the rest of the app learns of the exception.
                    inSending = false;
                    Intent intent = new Intent("soap_quest_action");
                    intent.putExtra("exception", e.getMessage());
                    LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
                    LogUtils.e(TAG, "IOException: " + e.getMessage());
                    LogUtils.writeLog("异常:\n" + e.getMessage() + "\n----------\n");
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1);
    }

    public void soapQuest(final String inputStr, Action1<JSONObject> action1, final boolean isTips) {
        Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                try {
                    SoapObject rpc = new SoapObject(namespace, methodName);
                    rpc.addProperty("input", inputStr);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = rpc;

                    if (yxjFlag) {
                        envelope.dotNet = true;
                    }

                    HttpTransportSE ht = new HttpTransportSE(wsdlUri(), 10000);
                    inSending = true;
                    ht.call(null, envelope);
                    inSending = false;
                    SoapObject object = (SoapObject) envelope.bodyIn;
                    outputStr = object.getProperty(0).toString();

                    LogUtils.i(TAG, "call: " + outputStr);
                    outputJason = new JSONObject(outputStr);
                    subscriber.onNext(outputJason);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    inSending = false;
                    LogUtils.e(TAG, "IOException: " + e.getMessage());
                    LogUtils.writeLog("异常:\n" + e.getMessage() + "\n----------\n");
                    // When isTips is false, the failure is only logged and nothing outside this
                    // class learns of it.
                    if (isTips) {
                        Intent intent = new Intent("soap_quest_action");
                        intent.putExtra("exception", e.getMessage());
                        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(action1);
    }

    public void soapQuest(final String inputStr, Action1<JSONObject> action1, final int requestCode) {
        Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                try {
                    SoapObject rpc = new SoapObject(namespace, methodName);
                    rpc.addProperty("input", inputStr);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = rpc;

                    if (yxjFlag) {
                        envelope.dotNet = true;
                    }

                    HttpTransportSE ht = new HttpTransportSE(wsdlUri(), 10000);
                    inSending = true;
                    ht.call(null, envelope);
                    inSending = false;
                    SoapObject object = (SoapObject) envelope.bodyIn;
                    outputStr = object.getProperty(0).toString();

                    LogUtils.i(TAG, "call: " + outputStr);
                    outputJason = new JSONObject(outputStr);
                    subscriber.onNext(outputJason);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    inSending = false;
                    LogUtils.e(TAG, "IOException: " + e.getMessage());
                    LogUtils.writeLog("异常:\n" + e.getMessage() + "\n----------\n");

                    Intent intent = new Intent("soap_quest_action");
                    // The request code lets a receiver of the shared action tell which request
                    // failed.
                    intent.putExtra("requestCode", requestCode);
                    intent.putExtra("exception", e.getMessage());
                    LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(action1);
    }

    /**
     * Each JSONObject overload serializes the object and delegates to the matching String form.
     */
    public void soapQuest(JSONObject inputJson, Action1<JSONObject> action1, int requestCode) {
        soapQuest(inputJson.toString(), action1, requestCode);
    }

    public void soapQuest(JSONObject inputJson, Action1<JSONObject> action1, boolean isTips) {
        soapQuest(inputJson.toString(), action1, isTips);
    }

    public void soapQuest(JSONObject inputData, Action1<JSONObject> action1) {
        soapQuest(inputData.toString(), action1);
    }

    /**
     * 将输入数据组装为统一格式的请求JSON
     * @param datatype 数据类型
     * @param op 操作
     * @param data 数据，所有键值放入data数组的第一个对象中
     * @return 请求JSON
     */
    public JSONObject toInputData(String datatype, String op, Map<String, Object> data) {
        // The result has the shape {"datatype":d,"op":o,"data":[{...map entries...}]}. For
        // example, ("order","add",{id:5}) gives data [{"id":5}], and an empty map gives data [{}].
        JSONObject input = new JSONObject();
        Iterator<String> ikeys;
        String ikey;
        Object ivalue;
        JSONArray jdata;

        try {
            input.put("datatype", datatype);
            input.put("op", op);

            jdata = new JSONArray();
            // A null map throws here; the catch keeps the partly built object, which is returned
            // with only datatype and op and no data key.
            ikeys = data.keySet().iterator();

            JSONObject jd = new JSONObject();
            while (ikeys.hasNext()) {
                ikey = ikeys.next();
                ivalue = data.get(ikey);
                // JSONObject.put with a null value removes the key, so map entries with null
                // values are left out of the first data object.
                jd.put(ikey, ivalue);
            }
            jdata.put(0, jd);
            input.put("data", jdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "toInputData: " + input.toString());

        return input;
    }


}
