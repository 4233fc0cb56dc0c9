/* Stand-in for the RxHttp library, which no registry serves: a GET or form POST run on OkHttp,
   its JSON answer parsed with Gson, delivered as an RxJava 3 Observable. Written from the app's calls. */
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class RxHttp {

    private static OkHttpClient client = new OkHttpClient();
    private static String baseUrl = "";
    private static final Gson GSON = new Gson();

    private final String url;

    protected RxHttp(String url) {
        this.url = url;
    }

    /** Sets the client that runs every request and the base that relative urls are appended to. */
    public static void init(OkHttpClient okHttpClient, String baseUrlEndingWithSlash) {
        client = okHttpClient;
        baseUrl = baseUrlEndingWithSlash;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    public static RxHttp get(String url) {
        return new RxHttp(url);
    }

    protected Request.Builder newRequest() {
        String full = url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + url;
        return new Request.Builder().url(full);
    }

    /**
     * Runs the request on the io scheduler and emits the answer parsed into the given type on the
     * main thread; a failed call, a non-2xx status or unparsable JSON goes to onError.
     */
    public <T> Observable<T> asClass(final Class<T> type) {
        final Request request = newRequest().build();
        Observable<T> call = Observable.create(emitter -> {
            Call httpCall = client.newCall(request);
            emitter.setCancellable(httpCall::cancel);
            try (Response response = httpCall.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + request.url());
                }
                T value = GSON.fromJson(response.body().string(), type);
                emitter.onNext(value);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
        // RxHttp leaves the observing thread to the caller, but this stub always delivers on the
        // main thread.
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
