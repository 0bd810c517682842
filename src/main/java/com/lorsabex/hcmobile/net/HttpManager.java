package com.lorsabex.hcmobile.net;

import com.google.gson.Gson;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP calls: GET requests answered as text or as Gson-read objects, and file downloads
 * with their progress. Answers of a status other than 2xx are errors.
 */
public class HttpManager {
    /**
     * One shared client for all calls: 15 s to connect, and 30 s for each read.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * GET url with the query parameters; the body as text (type String) or read by Gson. Answers on
     * the main thread.
     */
    public static <T> Single<T> get(String url, Map<String, String> query, Class<T> type) {
        return getHb(url, null, query, type);
    }

    /**
     * GET url with the headers (e.g. token) and the query parameters; the body as text (type String)
     * or read by Gson. Answers on the main thread.
     */
    public static <T> Single<T> getHb(final String url, final Map<String, String> headers, final Map<String, String> query, final Class<T> type) {
        // Nothing is sent until the Single is subscribed to; each subscription makes the call
        // again.
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                HttpUrl parsed = HttpUrl.parse(url);
                // parse gives null for anything that is not an http or https url; the Single then
                // fails.
                if (parsed == null) {
                    throw new IOException("bad url: " + url);
                }
                HttpUrl.Builder urlBuilder = parsed.newBuilder();
                if (query != null) {
                    for (Map.Entry<String, String> entry : query.entrySet()) {
                        // The parameters are encoded and added to any query the url already has.
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                Request.Builder request = new Request.Builder().url(urlBuilder.build());
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        // A later header of the same name replaces the earlier one. A null value
                        // is sent as empty text.
                        request.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                // The response is closed, freeing its connection, on every path.
                try (Response response = sClient.newCall(request.build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    String body = response.body() == null ? "" : response.body().string();
                    if (type == String.class) {
                        return type.cast(body);
                    }
                    // An empty body reads as null, and a Single cannot emit null, so it becomes an
                    // error.
                    T value = new Gson().fromJson(body, type);
                    if (value == null) {
                        throw new IOException("empty answer " + url);
                    }
                    return value;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Downloads url into a cache file of its own (named by the url); one downloaded within the last
     * maxCacheAge milliseconds is reused (0: always downloads).
     */
    public static Observable<DownInfo> fileDownLoad(String url, long maxCacheAge) {
        // Element [1] is the extension. The file is named by the url's hash, so the same url
        // always maps to the same file.
        String ext = FileUtil.getFileNameFromUrl(url)[1];
        File target = FileUtil.getRandomFilePath(HcmobileApp.getApplication(), Util.hashKey(url), ext, false);
        // The cache is reused only when maxCacheAge is above 0, the file is not empty, and it was
        // written within maxCacheAge ms. With 60000, a file written 30 s ago is reused. A missing
        // file has length 0.
        if (maxCacheAge > 0 && target.length() > 0 && System.currentTimeMillis() - target.lastModified() < maxCacheAge) {
            // A cached file gets FINISH straight away, with no START, and progress 1 of 1.
            return Observable.just(new DownInfo(url, target, NetState.FINISH, Observable.just(new Progress(1, 1))));
        }
        return fileDownLoad(url, target);
    }

    public static Observable<DownInfo> fileDownLoad(String url, File target) {
        return fileDownLoad(Collections.singletonMap(url, target));
    }

    /**
     * Downloads each url into its file, one after the other, on a background thread. For each file
     * it emits START (with its progress stream), then FINISH or ERROR; a failed file is removed.
     */
    public static Observable<DownInfo> fileDownLoad(final Map<String, File> urlToFile) {
        // No observeOn: observers get these states on an io thread.
        return Observable.create(new ObservableOnSubscribe<DownInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DownInfo> emitter) {
                // The index of the file, used for the progress over all files.
                int index = 0;
                for (Map.Entry<String, File> entry : urlToFile.entrySet()) {
                    // Checked between files only: a file in flight finishes first, and no
                    // completion follows a dispose.
                    if (emitter.isDisposed()) {
                        return;
                    }
                    // download has already emitted START through the emitter; this emits the final
                    // state.
                    emitter.onNext(download(entry.getKey(), entry.getValue(), index++, urlToFile.size(), emitter));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads each url into its file (a File or a path) on the calling thread; the final state of
     * each, in order.
     */
    public static List<DownInfo> fileDownLoadAsy(Map<String, ?> urlToFile) {
        List<DownInfo> list = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, ?> entry : urlToFile.entrySet()) {
            Object value = entry.getValue();
            File target = value instanceof File ? (File) value : new File(String.valueOf(value));
            // No emitter, so no START is sent, and progress cannot be watched while a file runs.
            list.add(download(entry.getKey(), target, index++, urlToFile.size(), null));
        }
        return list;
    }

    private static DownInfo download(String url, File target, int index, int count, ObservableEmitter<DownInfo> emitter) {
        // A subscriber that comes in after START still gets the latest progress.
        BehaviorSubject<Progress> progress = BehaviorSubject.create();
        if (emitter != null) {
            emitter.onNext(new DownInfo(url, target, NetState.START, progress));
        }
        // Stays ERROR unless the whole copy completes.
        NetState state = NetState.ERROR;
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            FileUtil.ensureFileExist(target, false);
            // -1 when the server gives no length. Then there is no progress for each chunk, only
            // the final 1.
            long total = body.contentLength();
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        float part = done * 1f / total;
                        // For example, the second of 4 files half done: part 0.5, overall (1 +
                        // 0.5) / 4 = 0.375.
                        progress.onNext(new Progress(part, (index + part) / count));
                    }
                }
            }
            // Sent even when the length was unknown.
            progress.onNext(new Progress(1, (index + 1f) / count));
            state = NetState.FINISH;
        } catch (Exception e) {
            // Any failure, a bad status included, removes the partial file.
            target.delete();
        }
        // Completes on both paths, so watchers of the progress always end.
        progress.onComplete();
        return new DownInfo(url, target, state, progress);
    }
}
