package com.dalrora.apiservice;

import com.dalrora.responsemodel.FileUploadResponse;
import com.dalrora.responsemodel.PromoCodeResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit endpoints; the paths are relative to the base URL of the Retrofit instance that creates
 * this service.
 */
public interface FileUploadDownloadService {
    /**
     * Uploads an estimation PDF to the server.
     *
     * @return the upload response
     */
    @Multipart // annotation used for uploading files.
    @POST("estimation-subscription/upload-estimation-pdf")
    Call<FileUploadResponse> upload(@Part MultipartBody.Part file);

    // downloads an estimation file by name
    @GET("estimation-subscription/download-estimation-pdf")
    Call<ResponseBody> downloadEstimationFile(@Query("file_name") String fileName);


    /**
     * The promo code is sent as a query parameter, and the subscription detail comes back as a
     * PromoCodeResponse.
     */
    @GET("estimation-subscription/subscription-detail")
    Call<PromoCodeResponse> applyPromoCode(@Query("promo_code") String promoCode);
}
