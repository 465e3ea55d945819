package unnamed;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts to the KYC server. Each call runs on a background thread and delivers its response, of any
 * HTTP status, to onNext on the main thread; a failed connection goes to onError there.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType VIDEO = MediaType.parse("video/mp4");

    private final OkHttpClient client = new OkHttpClient();

    public Observable<Response> post(String url, String json) {
        return send(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    /** A multipart form with the proof id and the recorded video file. */
    public Observable<Response> postLiveness(String url, String proofRequestId, String videoPath) {
        File video = new File(videoPath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("ProofRequestId", proofRequestId)
                .addFormDataPart("Video", video.getName(), RequestBody.create(VIDEO, video))
                .build();
        return send(new Request.Builder().url(url).post(body).build());
    }

    private Observable<Response> send(Request request) {
        return Observable.fromCallable(() -> {
                    Response response = client.newCall(request).execute();
                    response.close();
                    return response;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
