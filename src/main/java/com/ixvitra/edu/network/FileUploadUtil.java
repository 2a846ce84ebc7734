/*
 * Uploads a local image as a multipart request to a separate file host through its own static
 * Retrofit instance. The returned file URI, or a failure code, goes to a ViaxCallback. The client
 * attaches TokenInterceptor, so uploads carry the same token header as API calls, but not
 * DefaultParamsInterceptor, which would leave a multipart body unchanged anyway. Results arrive
 * asynchronously through enqueue.
 */
package com.ixvitra.edu.network;

import android.text.TextUtils;
import android.util.Log;

import com.ixvitra.library.common.ViaxCallback;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class FileUploadUtil {
    /***
     * 超时时间
     */
    private static final long DEFAULT_TIMEOUT = 30;

    /**
     * The ixvitra.file.host system property can override this; Retrofit's baseUrl must end with a
     * slash for the relative paths below to resolve.
     */
    private static final String Host = System.getProperty("ixvitra.file.host", "https://fs.eduapp.example/");

    /**
     * Built once in the static initializer when the class is first used, and shared by every
     * upload.
     */
    static Retrofit retrofit;

    static {
        // Only the connect timeout is set to 30 seconds; read and write timeouts keep OkHttp's
        // defaults.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                //设置出现错误进行重新连接。
                .retryOnConnectionFailure(true);
        builder.addInterceptor(new TokenInterceptor());
        builder.addInterceptor(new HttpLoggingInterceptor());
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(Host)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }


    /**
     * Both methods post to the same path; uploadImg calls uploadFile2, which parses the reply into
     * UploadResult instead of HttpResult.
     */
    public interface FileApi {
        @Multipart
        @POST("imgUpload?path=app")
        Call<HttpResult<String>> uploadFile(@Part MultipartBody.Part file);

        @Multipart
        @POST("imgUpload?path=app")
        Call<UploadResult> uploadFile2(@Part MultipartBody.Part file);
    }

    /**
     * Gson fills these fields by name from the upload reply; data stays null when the reply has no
     * data object.
     */
    public static class UploadResult{
        public long code;
        public boolean success;
        public UploadData data;
    }
    public static class UploadData{
       String fileUri;
    }

    /**
     * An empty or null path returns at once without calling callback. Otherwise the file is sent
     * as image/jpeg, whatever its real type, under the part name file, with its own name as
     * filename.
     */
    public static void uploadImg(String filePath, final ViaxCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        String fileName = file.getName();
        Log.d("upload","uploadImg fileName: "+fileName);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);

        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, requestBody);
        retrofit.create(FileApi.class).uploadFile2(body).enqueue(new Callback<UploadResult>() {
            @Override
            public void onResponse(Call<UploadResult> call, Response<UploadResult> response) {
                // On success fileUri is passed on and may be null when data is absent. If success
                // is false, the server code is reported, any other HTTP status reports that status,
                // and a transport failure reports "-1".
                if(response.code()==200){
                    UploadResult result = response.body();
                    String fileUri = result.data != null ? result.data.fileUri : null;
                    Log.d("fbb", "onResponse: "+fileUri);
                    if(result.success){
                        callback.onSuccess(fileUri);
                    }else{
                        callback.onFail(""+result.code,"上传头像失败");
                    }
                }else{
                    callback.onFail(""+response.code(),"上传头像失败");
                }
            }

            @Override
            public void onFailure(Call<UploadResult> call, Throwable t) {
                callback.onFail("-1","上传头像失败");
            }
        });
    }
}
