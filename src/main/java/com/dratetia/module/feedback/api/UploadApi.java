/*
 * Declares a single multipart upload of one JPEG image, plus an integer type part, to the photo
 * upload host.
 */
package com.dratetia.module.feedback.api;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import com.dratetia.module.feedback.model.UploadResponse;
import com.dratetia.support.api.Host;

import okhttp3.RequestBody;

@Host(
        productionHost = "http://upload.photos.example/",
        testHost = "http://upload.photos.example/",
        devHost = "http://upload.photos.example/",
        hostSuffix = "photo_upload"
)
public interface UploadApi {

    /**
     * The part name embeds quotes so that the Content-Disposition header Retrofit writes reads
     * name="temp"; filename="temp.jpg", which gives the image a file name.
     */
    @Multipart
    @POST("upload3.php")
    Call<UploadResponse> uploadImage(
            @Part("type") int type,
            @Part("temp\"; filename=\"temp.jpg") RequestBody image
    );
}
