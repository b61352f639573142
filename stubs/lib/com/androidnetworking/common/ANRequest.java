// Stand-in for the Fast Android Networking request and its builders (com.androidnetworking.common.ANRequest):
// the request is sent with OkHttp on its own threads and every result reaches the listener on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<Object, List<Call>> RUNNING = new HashMap<>();

    private final Builder builder;
    private DownloadProgressListener progressListener;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final String method;
        private final String url;
        private final Map<String, String> query = new java.util.LinkedHashMap<>();
        private final Map<String, String> headers = new java.util.LinkedHashMap<>();
        private final FormBody.Builder form = new FormBody.Builder();
        private boolean hasForm;
        private String stringBody;
        private String contentType;
        private Object tag;
        private Priority priority = Priority.MEDIUM;
        private String dirPath;
        private String fileName;

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder downloadTo(String dirPath, String fileName) {
            this.dirPath = dirPath;
            this.fileName = fileName;
            return this;
        }

        public Builder addQueryParameter(String key, String value) {
            query.put(key, value);
            return this;
        }

        public Builder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            form.add(key, value);
            hasForm = true;
            return this;
        }

        public Builder addStringBody(String body) {
            stringBody = body;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is only stored here and never read, unlike the library, whose request queue
         * runs requests in priority order.
         */
        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public void getAsString(final StringRequestListener listener) {
        send(new Reply() {
            @Override
            public void onBody(String body) {
                listener.onResponse(body);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Reply() {
            @Override
            public void onBody(String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (Exception e) {
                    listener.onError(new ANError("parseError", e));
                    return;
                }
                listener.onResponse(json);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        Call call = newCall(listener::onError);
        if (call == null) return;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finished(call);
                onMain(() -> listener.onError(new ANError(call.isCanceled() ? "requestCancelledError" : "connectionError", e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        String text = body.string();
                        // A non-2xx reply becomes an ANError whose message holds the status and
                        // body. The library instead reports the detail responseFromServerError,
                        // with the status and body on the error's code and body accessors.
                        onMain(() -> listener.onError(new ANError(response.code(), text)));
                        return;
                    }
                    File dir = new File(builder.dirPath);
                    dir.mkdirs();
                    final long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(new File(dir, builder.fileName))) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            final long sofar = done;
                            if (progressListener != null) onMain(() -> progressListener.onProgress(sofar, total));
                        }
                    }
                    onMain(listener::onDownloadComplete);
                } catch (IOException e) {
                    onMain(() -> listener.onError(new ANError(call.isCanceled() ? "requestCancelledError" : "connectionError", e)));
                } finally {
                    finished(call);
                }
            }
        });
    }

    public static void cancel(Object tag) {
        List<Call> calls;
        synchronized (RUNNING) {
            calls = RUNNING.remove(tag);
        }
        if (calls != null) {
            for (Call call : calls) call.cancel();
        }
    }

    private interface Reply {
        void onBody(String body);

        void onError(ANError error);
    }

    private interface ErrorSink {
        void onError(ANError error);
    }

    private void send(final Reply reply) {
        Call call = newCall(reply::onError);
        if (call == null) return;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finished(call);
                onMain(() -> reply.onError(new ANError(call.isCanceled() ? "requestCancelledError" : "connectionError", e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                finished(call);
                try (ResponseBody body = response.body()) {
                    final String text = body.string();
                    if (response.isSuccessful()) {
                        onMain(() -> reply.onBody(text));
                    } else {
                        // As in startDownload, the server's status and body go into the error
                        // message. The library reports them through the error's code and body with
                        // the detail responseFromServerError.
                        onMain(() -> reply.onError(new ANError(response.code(), text)));
                    }
                } catch (IOException e) {
                    onMain(() -> reply.onError(new ANError("connectionError", e)));
                }
            }
        });
    }

    /** The OkHttp call for this request, or null (after reporting the error) when the URL can't be used. */
    private Call newCall(ErrorSink errors) {
        HttpUrl parsed = builder.url == null ? null : HttpUrl.parse(builder.url);
        if (parsed == null) {
            onMain(() -> errors.onError(new ANError("Invalid URL: " + builder.url, null)));
            return null;
        }
        HttpUrl.Builder url = parsed.newBuilder();
        for (Map.Entry<String, String> e : builder.query.entrySet()) url.addQueryParameter(e.getKey(), e.getValue());
        Request.Builder request = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> e : builder.headers.entrySet()) request.addHeader(e.getKey(), e.getValue());
        if ("POST".equals(builder.method)) request.post(body());
        Call call = CLIENT.newCall(request.build());
        if (builder.tag != null) {
            synchronized (RUNNING) {
                List<Call> calls = RUNNING.get(builder.tag);
                if (calls == null) RUNNING.put(builder.tag, calls = new ArrayList<>());
                calls.add(call);
            }
        }
        return call;
    }

    private RequestBody body() {
        MediaType type = builder.contentType == null ? null : MediaType.parse(builder.contentType);
        if (builder.stringBody != null) {
            return RequestBody.create(builder.stringBody, type != null ? type : MediaType.parse("text/plain; charset=utf-8"));
        }
        FormBody form = builder.form.build();
        if (!builder.hasForm || type == null) return form;
        // Form fields sent under the content type the caller set.
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            if (i > 0) encoded.append('&');
            encoded.append(form.encodedName(i)).append('=').append(form.encodedValue(i));
        }
        return RequestBody.create(encoded.toString(), type);
    }

    private void finished(Call call) {
        if (builder.tag == null) return;
        synchronized (RUNNING) {
            List<Call> calls = RUNNING.get(builder.tag);
            if (calls != null) {
                calls.remove(call);
                if (calls.isEmpty()) RUNNING.remove(builder.tag);
            }
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
