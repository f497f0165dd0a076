/*
 * Sends two OkHttp requests: a JSON post listing image URLs for a user's 3D model, and a multipart
 * log-file upload. Each method builds a local Handler and enqueues the request; the OkHttp
 * callback posts the body string, or null on network failure, to that Handler. The Handler then
 * runs the checks from BaseWebRequestUtil and calls the caller's callback on the thread that
 * started the request. getInstance caches one instance in a static field tied to the Activity
 * passed in, and cancleRequest cancels every call on the shared client.
 */
package io.dcloud.aisuit_camera.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.UploadImageUtil3;
import com.google.gson.reflect.TypeToken;

import io.dcloud.aisuit_camera.bean.DataBean;
import io.dcloud.aisuit_camera.bean.UploadResultBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRequestUtil extends BaseWebRequestUtil {
  /**
   * This is separate from the parent's field, which holds the application context; this one keeps
   * the Activity itself so getInstance can compare it.
   */
  private Context mContext;
  private RequestUtil mConnection;
  private RequestUtil viceConnection;
  private UploadImageUtil3 uploadImageUtil3;
  private static WebRequestUtil webRequestUtil;

  private OkHttpClient mOkHttpClien;

  private Handler handler;

  public WebRequestUtil(Activity context) {
    super(context);
    mContext = context;
    mConnection = new RequestUtil(context);
    viceConnection = new RequestUtil(mContext);
    uploadImageUtil3 = new UploadImageUtil(context);
    // One client is shared by both requests, with a 60-second connect timeout and a 20-second read
    // timeout.
    mOkHttpClien = new OkHttpClient.Builder()
      .connectTimeout(60, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .build();
    handler = new Handler();
  }

  public static WebRequestUtil getInstance(Activity context) {
    // One instance per screen: another Activity gets its own, and no finished one is reused.
    if (webRequestUtil == null || webRequestUtil.mContext != context) {
      webRequestUtil = new WebRequestUtil(context);
    }
    return webRequestUtil;
  }


  /**
   * 创建用户3D模型
   */
  public void create3D(String userCode, List<String> urls, ResultCallback<Boolean> callback) {
    // The Handler is bound to the calling thread's Looper, so create3D must be called from a
    // thread that has one, such as the main thread. A null result means the request failed at the
    // network level; false means the server reported an error.
    Handler handler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
        if (msg.obj == null) {
          callback.getResult(null);
          return;
        }
        String response = (String) msg.obj;
        callback.getResult(getStatus(response, true));
      }
    };
    JSONObject map = new JSONObject();
    try {
      map.put("userid", userCode);
      for (int i = 0; i < urls.size(); i++) {
        // Indices 0 to 8 become url1 to url9, and indices 9 to 11 become urla, urlb and urlc; any
        // URL past the twelfth is dropped. For example, 11 URLs yield url1 to url9, urla and urlb.
        if (i < 9) {
          map.put("url" + (1 + i), urls.get(i));
        } else {
          switch (i) {
            case 9:
              map.put("urla", urls.get(i));
              break;
            case 10:
              map.put("urlb", urls.get(i));
              break;
            case 11:
              map.put("urlc", urls.get(i));
              break;
            default:
          }
        }
      }
    } catch (JSONException e) {
      // If a put fails, the request still goes out with whatever keys were already added.
      e.printStackTrace();
    }
    MediaType mediaType = MediaType.parse("application/json");
    RequestBody body = RequestBody.create(mediaType, map.toString());

    Request request = new Request.Builder()
      .addHeader("Content-Type", "application/json")
      .url("http://203.0.113.10:8090/upload/get/notifyallurl")
      .post(body)
      .build();

    // enqueue runs these callbacks on an OkHttp worker thread, which is why results pass through
    // the Handler instead of calling the callback directly.
    mOkHttpClien.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Message message = Message.obtain();
        message.obj = null;
        handler.sendMessage(message);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Every HTTP status code reaches this path; the body is read once here and getStatus
        // judges its content.
        String result = response.body().string();
        Message message = Message.obtain();
        message.obj = result;
        handler.sendMessage(message);
      }
    });
  }

  /**
   * 上传日志
   */
  public void uploadLogs(File file, UploadResultCallback callback) {
    // Same Handler pattern as create3D; on network failure the callback receives null for both
    // arguments.
    Handler handler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
        if (msg.obj == null) {
          callback.getResult(null, null);
          return;
        }
        String response = (String) msg.obj;
        Type type = new TypeToken<DataBean<UploadResultBean>>() {
        }.getType();
        // The status check and its toast run once inside fromJson and again for the Boolean passed
        // to the callback.
        UploadResultBean bean = fromJson(response, type);
        callback.getResult(bean, getStatus(response, true));
      }
    };
    RequestBody requestBody =
      new MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
        .build();

    Request request = new Request.Builder()
      .addHeader("Content-Type", "application/x-www-form-urlencoded")
      .url("http://203.0.113.10:8090/upload/file/upload/bytxt?uid=10")
      .post(requestBody)
      .build();

    mOkHttpClien.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Message message = Message.obtain();
        message.obj = null;
        handler.sendMessage(message);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        Li.i("上传日志结果：" + result);
        Message message = Message.obtain();
        message.obj = result;
        handler.sendMessage(message);
      }
    });


  }

  /**
   * Cancels every queued and running call on this instance's client. OkHttp then reports those
   * calls through onFailure, so their callbacks receive null results.
   */
  public void cancleRequest() {
    if (mOkHttpClien != null) {
      mOkHttpClien.dispatcher().cancelAll();
    }
  }


  /**
   * getResult receives the parsed upload result and the status flag, and both are null when the
   * request failed at the network level.
   */
  public interface UploadResultCallback {
    void getResult(UploadResultBean bean, Boolean isSuccess);

    void getProgress(int max, boolean isUploadFinish);
  }

}
