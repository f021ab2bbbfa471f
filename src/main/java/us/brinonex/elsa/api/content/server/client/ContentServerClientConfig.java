package us.brinonex.elsa.api.content.server.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import us.brinonex.elsa.api.CommonServerConfig;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.ServerConnectionConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.utils.StringUtils;

public class ContentServerClientConfig {

    /**
     * A non-empty URL saved under "stag.content.url" replaces the environment URL, but only while
     * URL editing is enabled and preferences are available.
     */
    private static String getContentServerUrl() {
        String contentServerUrl = AppConfig.APP_ENV_MODE.getContentServerUrl();

        //Get new URL if value is entered from stag page
        if (ServerConnectionConfig.isURLEditEnabled) {
            Preference pref = GlobalContext.get(GlobalContext.PREFS);
            if (pref != null) {
                String url = pref.getStagUrl("stag.content.url");
                if (!StringUtils.isNullOrEmpty(url)) {
                    contentServerUrl = url;
                }
            }
        }

        return contentServerUrl;
    }

    /**
     * Each call builds a new Retrofit instance and a new OkHttp client, so callers should keep the
     * result rather than call this for every request.
     */
    public static ContentServerClientInterface getContentServerInterface() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getContentServerUrl())
                .client(CommonServerConfig.getBuilder().build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build();

        return retrofit.create(ContentServerClientInterface.class);
    }

    //Set custom timeout value
    public static ContentServerClientInterface getContentServerInterfaceTimeOut(int timeOutSeconds) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getContentServerUrl())
                .client(CommonServerConfig.getBuilder(timeOutSeconds).build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build();

        return retrofit.create(ContentServerClientInterface.class);
    }

    /**
     * There is no client call here, so Retrofit's default OkHttp client is used instead of the
     * CommonServerConfig settings.
     */
    public static ContentServerClientInterface getGenericInterface() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getContentServerUrl())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build();

        return retrofit.create(ContentServerClientInterface.class);
    }

    //Progress bar for downloading lesson
    public static ContentServerClientInterface getContentServerInterface(ProgressListener progressListener) {
        //Progress bar for download lesson
        OkHttpClient.Builder okHttpClientBuilder = CommonServerConfig.getBuilder();
        // As a network interceptor it wraps the body of every response on this client, so the
        // listener fires for any call, not only for lesson downloads.
        okHttpClientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getContentServerUrl())
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build();

        return retrofit.create(ContentServerClientInterface.class);
    }

    /**
     * contentLength is whatever the response body reports, which can be -1 when the length is
     * unknown.
     */
    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Counts the bytes the consumer pulls through source(); the count moves only while the body is
     * being read.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so every read goes through the same counter.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // The -1 end-of-stream result still calls the listener, with done set to true
                    // and the total left unchanged.
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

}
