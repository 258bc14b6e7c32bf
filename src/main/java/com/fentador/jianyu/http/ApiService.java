/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and each call returns an RxJava
 * Observable that emits the response body mapped into an entity class. Relative paths resolve
 * against the base URL of the Retrofit instance that builds this interface. Form posts pair
 * @FormUrlEncoded with @Field names, and uploads send a type part plus a file part as multipart.
 * downloadFile instead takes a full URL and is marked @Streaming, so the body arrives as a stream
 * for DownloadUtils to copy to disk.
 */
package com.fentador.jianyu.http;

import com.fentador.jianyu.http.entity.BaseEntity;
import com.fentador.jianyu.http.entity.BoardEntity;
import com.fentador.jianyu.http.entity.FaceVerifyEntity;
import com.fentador.jianyu.http.entity.PolicyEntity;
import com.fentador.jianyu.http.entity.SPicEntity;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {


    /**
     * Posts image and modify_date as form fields; modify_date is a long, matching the field of the
     * same name in the returned SPicEntity data.
     */
    @POST("publicapply/free/getStartAd")
    @FormUrlEncoded
    Observable<SPicEntity> getSplashPic(@Field("image") String image, @Field("modify_date") long modify_date);

    /**
     * 上传图片
     */
    @Multipart
    @POST("filemanage/upload")
    Observable<BaseEntity> uploadImg(@Part("type") RequestBody type, @Part MultipartBody.Part file);

    /**
     * 上传图片
     */
    @Multipart
    @POST("jyapp/filemanage/upload")
    Observable<BaseEntity> uploadImg1(@Part("type") RequestBody type, @Part MultipartBody.Part file);


    /**
     * Fetches the policy text as a PolicyEntity.
     */
    @GET("jyapp/free/policy")
    Observable<PolicyEntity> netAgreement();

    @GET("jymessageCenter/isOpen")
    Observable<BaseEntity> getMsgNum();

    //获取腾讯人脸上传需要的 userid 和 orderNum
    @POST("jyapp/tencentcloud/face")
    @FormUrlEncoded
    Observable<FaceVerifyEntity> faceVerify(@Field("token") String token, @Field("orderNo") String orderNo, @Field("nonce") String nonce);

    // 下载
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Posts the copied text as copyTxt and gets back the share board content.
     */
    @POST("distribution/share/getWordInfo")
    @FormUrlEncoded
    Observable<BoardEntity> getShareInfo(@Field("copyTxt") String copyTxt);

    /**
     * Sends an error report as one JSON string in the jsonData form field.
     */
    @POST("jyapp/errLogs/Receive")
    @FormUrlEncoded
    Observable<BaseEntity> uploadErr(@Field("jsonData") String jsonData);

    /**
     * Returns a BaseEntity, the type that carries the pushGrpcServer and pushGrpcHeartBeat fields.
     */
    @GET("jyapp/free/config")
    Observable<BaseEntity> getGrpcAds();
}
