/*
 * Declares the Retrofit endpoints. Relative paths resolve against the api base URL set in
 * ApiFactory, while the absolute portal paths bypass it and are rewritten by ApiFactory's
 * interceptor when a portal property is set. String and Boolean results arrive through the scalars
 * converter.
 */
package com.dorreno.lookinggood.api;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.model.AssessmentSearchRequest;
import com.dorreno.lookinggood.model.AssessmentWrap;
import com.dorreno.lookinggood.model.ImageUploadResponse;
import com.dorreno.lookinggood.model.LoginResponse;

import java.util.List;

public interface ApiService {

    @GET("https://portal.example/HOME/GetMobileToken")
    Call<String> getMobileToken();

    /**
     * A form-encoded token request; ApiCalls.login passes "password" as the grant type and an
     * already encoded password.
     */
    @POST("token")
    @FormUrlEncoded
    Call<LoginResponse> requestToken(@Field("grant_type") String grantType, @Field("username") String userName, @Field("password") String password);

    @GET("https://portal.example/Home/generateCaptcha")
    Call<String> generateCaptcha();

    @GET("https://portal.example/Home/checkcaptch")
    Call<Boolean> checkCaptcha(@Query("captcha") String captcha);

    @POST("api/AssessmentList/Search")
    Call<AssessmentWrap> searchAssessments(@Body AssessmentSearchRequest searchRequest);

    /**
     * Returns the question set as raw JSON text, which ApiCalls stores unparsed.
     */
    @GET("api/AssessmentQuestion/GetAll")
    Call<String> getQuestions(@Query("AssessmentScheduleId") int assessmentScheduleId);

    /**
     * The schedule and question ids travel as query parameters, while the image is the single
     * multipart part.
     */
    @Multipart
    @POST("api/AssessmentQuestion/Upload")
    Call<List<ImageUploadResponse>> uploadImage(@Query("ScheduleId") int assessmentScheduleId,
                                            @Query("QId") int questionId,
                                            @Part MultipartBody.Part image);

    @POST("api/AssessmentQuestion/ClearImages")
    Call<String> clearImages(@Query("ScheduleId") int assessmentScheduleId);

    @POST("api/AssessmentQuestion/AddOrUpdate")
    Call<String> saveAnswers(@Body AssessmentDetail detail);

}
