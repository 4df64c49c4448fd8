package com.dratetia.module.feedback.api;

import b.b.l;
import b.b.o;
import b.b.q;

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

    @l
    @o(a = "upload3.php")
    b.b_2<UploadResponse> uploadImage(
            @q(a = "type") int type,
            @q(a = "temp\"; filename=\"temp.jpg") RequestBody image
    );
}
