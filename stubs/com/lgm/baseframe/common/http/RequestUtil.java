// Stand-in for the com.lgm.baseframe library's RequestUtil: builds a JSON POST, sends it with OkHttp
// and hands the answer {"code": int, "msg": string, "data": any} to the HttpCallbackListener and the
// injected IBaseView on the main thread. Calls are kept by tag so that cancel(tag) silences them.
package com.lgm.baseframe.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.ui.IBaseView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestUtil {
    private static final String TAG = "RequestUtil";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final RequestUtil INSTANCE = new RequestUtil();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<Builder>> callsByTag = new HashMap<>();

    private RequestUtil() {
    }

    public static RequestUtil getInstance() {
        return INSTANCE;
    }

    public static Builder url(String url) {
        return new Builder(url);
    }

    /**
     * 取消该tag的全部请求，之后不再回调
     */
    public void cancel(String tag) {
        List<Builder> requests;
        synchronized (callsByTag) {
            requests = callsByTag.remove(tag);
        }
        if (requests == null) {
            return;
        }
        for (final Builder request : requests) {
            request.cancelled = true;
            if (request.call != null) {
                request.call.cancel();
            }
            // the progress dialog shown for the call is closed with it
            if (request.showProgress && request.view != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        request.view.hideLoading();
                    }
                });
            }
        }
    }

    private void track(Builder request) {
        if (request.tag == null) {
            return;
        }
        synchronized (callsByTag) {
            List<Builder> list = callsByTag.get(request.tag);
            if (list == null) {
                list = new ArrayList<>();
                callsByTag.put(request.tag, list);
            }
            list.add(request);
        }
    }

    private void untrack(Builder request) {
        if (request.tag == null) {
            return;
        }
        synchronized (callsByTag) {
            List<Builder> list = callsByTag.get(request.tag);
            if (list != null) {
                list.remove(request);
                if (list.isEmpty()) {
                    callsByTag.remove(request.tag);
                }
            }
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static class Builder {
        private final String url;
        private Map<String, ?> params;
        private HttpUtil.RequestBodyType requestType = HttpUtil.RequestBodyType.JSON;
        private IBaseView view;
        private boolean showErrorToast;
        private boolean showProgress;
        private String tag;
        private HttpCallbackListener listener;
        private volatile Call call;
        private volatile boolean cancelled;

        private Builder(String url) {
            this.url = url;
        }

        /**
         * 请求体，原样作为JSON发送（调用方自己包好 {"params": {...}}）
         */
        public Builder params(Map<String, ?> params) {
            this.params = params;
            return this;
        }

        public Builder requestType(HttpUtil.RequestBodyType requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder injectView(IBaseView view) {
            this.view = view;
            return this;
        }

        public Builder showErrorToast() {
            this.showErrorToast = true;
            return this;
        }

        public Builder showProgressDialog() {
            this.showProgress = true;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder callback(HttpCallbackListener listener) {
            this.listener = listener;
            return this;
        }

        public void post() {
            final RequestUtil util = RequestUtil.getInstance();
            String body = JSON.toJSONString(params == null ? new HashMap<String, Object>() : params);
            LogUtil.i(TAG, "post " + url + " " + body);
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON_TYPE, body))
                    .build();
            call = HttpClientManager.getInstance().getClient(contextOf(view)).newCall(request);
            util.track(this);
            if (showProgress && view != null) {
                util.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        view.showLoading();
                    }
                });
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, final IOException e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onConnectionFailed(e);
                            }
                            if (view != null) {
                                view.onConnectionFailed(e);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call c, Response response) throws IOException {
                    final int status = response.code();
                    final String text;
                    try {
                        text = response.body() == null ? "" : response.body().string();
                    } catch (final IOException e) {
                        onFailure(c, e);
                        return;
                    } finally {
                        response.close();
                    }
                    LogUtil.i(TAG, "answer " + status + " " + url + " " + text);
                    if (status != 200) {
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onHttpStateError(text, status);
                                }
                                if (view != null) {
                                    view.onHttpStateError(text, status);
                                }
                            }
                        });
                        return;
                    }
                    final JSONObject answer;
                    final int code;
                    try {
                        answer = JSON.parseObject(text, Feature.OrderedField);
                        code = answer.getInteger("code");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "parse error " + e);
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.onResultParseError();
                                }
                            }
                        });
                        return;
                    }
                    final String msg = answer.getString("msg");
                    Object data = answer.get("data");
                    final String dataText = data == null ? null
                            : data instanceof String ? (String) data : JSON.toJSONString(data);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                if (listener != null) {
                                    listener.onRequestSuccess(dataText, answer);
                                }
                                return;
                            }
                            boolean handled = listener != null && listener.onRequestFailed(code, msg);
                            if (!handled && view != null) {
                                view.onError(code, msg);
                                if (showErrorToast && !TextUtils.isEmpty(msg)) {
                                    view.showToastMsg(msg);
                                }
                            }
                        }
                    });
                }
            });
        }

        /**
         * Runs the result on the main thread after hideLoading, unless the call was cancelled.
         */
        private void deliver(final Runnable result) {
            final RequestUtil util = RequestUtil.getInstance();
            util.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled || call.isCanceled()) {
                        return;
                    }
                    util.untrack(Builder.this);
                    if (showProgress && view != null) {
                        view.hideLoading();
                    }
                    result.run();
                }
            });
        }

        private static Context contextOf(IBaseView view) {
            if (view instanceof Context) {
                return (Context) view;
            }
            if (view instanceof android.support.v4.app.Fragment) {
                return ((android.support.v4.app.Fragment) view).getActivity();
            }
            return null;
        }
    }
}
