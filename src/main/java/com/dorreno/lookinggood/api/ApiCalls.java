/*
 * Wraps the ApiService endpoints in two styles: clearImages, saveAnswers and uploadImage run the
 * call on the caller's thread and return or throw, while the other public methods enqueue the call
 * and report through a ResultCallback, turning failed statuses and network failures into onError
 * messages. Assessment sync is a two-step chain. syncAssessments searches the current month,
 * stores each accepted assessment and queues its schedule id in the shared static queue.
 * syncNextAssessment then drains that queue one question fetch at a time, so a second sync started
 * meanwhile can clear and refill the same queue.
 */
package com.dorreno.lookinggood.api;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dorreno.lookinggood.base.AppException;
import com.dorreno.lookinggood.base.DialogUtils;
import com.dorreno.lookinggood.model.Assessment;
import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.model.AssessmentSearchRequest;
import com.dorreno.lookinggood.model.AssessmentWrap;
import com.dorreno.lookinggood.model.ImageUploadResponse;
import com.dorreno.lookinggood.model.LoginResponse;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.dorreno.lookinggood.util.CommonUtils;
import com.dorreno.lookinggood.util.SimpleQueue;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class ApiCalls {

    //queue to keep the assessments to sync
    private static SimpleQueue<Integer> pendingScheduleIds = new SimpleQueue<>();

    /**
     * The text the server sent with a non-2xx status.
     */
    private static String errorText(Response<?> response) {
        // string() reads and consumes the error body, so the text can be taken only once per
        // response; a read failure returns the IOException message instead, which keeps callers on
        // their onError path.
        try {
            return response.errorBody().string();
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    /**
     * Blocking, so it must run off the main thread. There is no status check, so a non-2xx reply
     * returns null, because Retrofit leaves body() empty then, rather than throwing; only failures
     * inside execute() throw.
     */
    public static String clearImages(Context context, int scheduleId) throws Exception{
        ApiService service = ApiFactory.getService(context);
        Call<String> result = service.clearImages(scheduleId);
        return result.execute().body();
    }

    /**
     * Blocking call; throws when the server refuses the answers, so nothing is deleted for them.
     */
    public static String saveAnswers(Context context, AssessmentDetail assessmentDetail) throws Exception{
        ApiService service = ApiFactory.getService(context);
        Call<String> result = service.saveAnswers(assessmentDetail);
        // execute() throws for network failures before the status is checked; a reply such as 500
        // becomes an AppException with the message "Answers not saved: HTTP 500" and code 500.
        Response<String> response = result.execute();
        if (!response.isSuccessful()) throw new AppException("Answers not saved: HTTP " + response.code(), response.code());
        return response.body();
    }

    public static List<ImageUploadResponse> uploadImage(Context context,int assessmentId, int questionId, File file) throws Exception {
        ApiService service = ApiFactory.getService(context);
        // The media type is set on the file part itself; the Multipart annotation on the endpoint
        // builds the outer form.
        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The server receives the file in the form field "userfile", under the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("userfile", file.getName(), reqFile);
        Call<List<ImageUploadResponse>> result = service.uploadImage(assessmentId, questionId, body);
        // Blocking like clearImages; a non-2xx reply yields null instead of a list.
        return result.execute().body();
    }


    public static void fetchMobileToken(Context context, final ResultCallback<String> callback){
        final ApiService service = ApiFactory.getService(context);


        service.getMobileToken().enqueue(new Callback<String>() {
            /**
             * Invoked for a received HTTP response.
             *
             * <p>Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
             * Call {@link Response#isSuccessful()} to check for HTTP success.
             *
             * @param call     the call
             * @param response response
             */
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A 2xx reply with a null or empty body counts as failure and gets the fixed
                // message below, not the server text.
                if(response.isSuccessful() && !CommonUtils.isNullOrEmpty(response.body())){
                    callback.onSuccess(response.body());
                }
                else{
                    callback.onError("Unable to fetch Mobile Token");
                }

            }

            /**
             * Invoked when a network exception occurred talking to the server or when an unexpected exception
             * occurred creating the request or processing the response.
             *
             * @param call the call
             * @param t    throwable error
             */
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // t.getMessage() can be null, so callers may receive a null message here and in
                // the other onFailure handlers.
                callback.onError(t.getMessage());
                t.printStackTrace();
            }
        });

    }

    public static void verifyCaptcha(Context context, String captchaString , final ResultCallback<Boolean> callback){
        final ApiService service = ApiFactory.getService(context);


        service.checkCaptcha(captchaString).enqueue(new Callback<Boolean>() {
            /**
             * Invoked for a received HTTP response.
             *
             * <p>Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
             * Call {@link Response#isSuccessful()} to check for HTTP success.
             *
             * @param call     the call
             * @param response response
             */
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                // Any 2xx passes the body through as it is, so the Boolean value, not this branch,
                // tells the caller whether the captcha matched.
                if(response.isSuccessful() ){
                    callback.onSuccess(response.body());
                }
                else{
                    callback.onError(errorText(response));
                }

            }

            /**
             * Invoked when a network exception occurred talking to the server or when an unexpected exception
             * occurred creating the request or processing the response.
             *
             * @param call the call
             * @param t    throwable error
             */
            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                callback.onError(t.getMessage());
                t.printStackTrace();
            }
        });

    }
    public static void login(Context context, String username, String password, final ResultCallback<LoginResponse> callback ){
       final ApiService service = ApiFactory.getService(context);

        // The password is passed through CommonUtils.encodePassword before it is sent, and it goes
        // with grant type "password" as form fields.
        Call<LoginResponse> result = service.requestToken("password",
               username, CommonUtils.encodePassword(password));
        result.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Three outcomes are checked in order: a non-empty access token means success,
                // otherwise an error field in a parsed body is passed on, otherwise the raw error
                // body text is used. On a non-2xx reply body() is null, so a 400, for example,
                // skips the second check and reaches errorText.
                if(response.isSuccessful() && !CommonUtils.isNullOrEmpty(response.body().getAccessToken())){
                    callback.onSuccess(response.body());
                }
                else if (response.body() != null && !CommonUtils.isNullOrEmpty(response.body().getError())){
                    callback.onError(response.body().getError());
                }
                else{
                    callback.onError(errorText(response));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onError(t.getMessage());
                t.printStackTrace();
            }
        });

    }

    public static void fetchCaptcha(Context context, final ResultCallback<String> callback ){
        final ApiService service = ApiFactory.getService(context);

        service.generateCaptcha().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    callback.onSuccess(response.body());
                }
                else{
                    callback.onError(errorText(response));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage());
                t.printStackTrace();
            }
        });
    }

    public static void syncAssessments(final Context context, final ResultCallback<String> callback ){
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so the +1 gives the calendar month number: March is 2
        // here and is sent as 3.
        AssessmentSearchRequest request = new AssessmentSearchRequest(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1);

        final ApiService service = ApiFactory.getService(context);

        Call<AssessmentWrap> result = service.searchAssessments(request);

        result.enqueue(new Callback<AssessmentWrap>() {
            @Override
            public void onResponse(Call<AssessmentWrap> call, Response<AssessmentWrap> response) {
                if(response.isSuccessful()){
                    try {
                        // Update flags are reset before the list is read, so even a reply with no
                        // assessments leaves them reset.
                        LocalRepository.resetUpdateStatus(context);
                        List<Assessment> assessmentList = response.body().getAsList();
                        // A null or empty list ends the sync at once with "No updates", and the
                        // queue is not touched.
                        if(assessmentList != null && assessmentList.size() > 0) {

                            // The queue is cleared only here, so ids left from a broken earlier
                            // chain are dropped before new ones are added.
                            pendingScheduleIds.clear();

                            for(Assessment item: assessmentList){

                                //process if the app has synced the schedule id earlier
                                if(!LocalRepository.isSynced(context,item)){
                                    // Only assessments for which LocalRepository.isSynced returns
                                    // true go on to be stored and queued; the rest are skipped.
                                    continue;
                                }

                                //store the assessment info
                                LocalRepository.insertAssessment(context, item);

                                //add the schedule ids to queue
                                pendingScheduleIds.enqueue(item.getAssessmentScheduleId());
                            }

                            // If every item was skipped, the queue is empty and the result is "No
                            // new updates". Otherwise the chain starts and its callbacks report
                            // the end: three items with one accepted give one question fetch, then
                            // "Refreshed Assessments!".
                            if(!pendingScheduleIds.isEmpty()){
                                syncNextAssessment(context, callback);
                            }
                            else{
                                callback.onSuccess("No new updates");
                            }

                        }
                        else{
                            callback.onSuccess("No updates");
                        }

                    } catch (Exception e) {
                        // A failure while storing shows a toast and reports the message; ids
                        // queued before it stay in the queue and no fetch starts.
                        DialogUtils.showToast(context, e.getMessage());
                        callback.onError(e.getMessage());
                    }

                }
                else {
                    callback.onError(errorText(response));
                }
            }

            @Override
            public void onFailure(Call<AssessmentWrap> call, Throwable t) {
                callback.onError(t.getMessage());
                t.printStackTrace();
            }
        });


    }

    /**
     * Fetches the questions of the queued assessments one after another,
     * moving on to the next one after each stored result.
     */
    private static void syncNextAssessment(final Context context, final ResultCallback<String> callback){

        // Recursion goes through the callbacks, because each stored result calls this method
        // again, so fetches run strictly one after another. For example, a queue [5, 9] fetches 5,
        // stores it, fetches 9, stores it, then finds the queue empty and reports success.
        if(!pendingScheduleIds.isEmpty()) {
            // The id is removed before the request, so a failed fetch is not retried, and the ids
            // behind it stay queued.
            final int scheduleId = pendingScheduleIds.dequeue();
            final ApiService service = ApiFactory.getService(context);
            Call<String> result = service.getQuestions(scheduleId);
            result.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response != null && response.isSuccessful()) {

                        String jsonDetail = response.body();

                        try {
                            // The raw JSON text is stored as received; a String return type is
                            // read by the scalars converter, not Gson.
                            LocalRepository.updateDetailsJson(context, scheduleId, jsonDetail);
                            syncNextAssessment(context, callback);

                        } catch (Exception e) {

                            DialogUtils.showToast(context,
                                    e.getMessage() + " : Schedule Id - " + scheduleId);
                            // The chain stops here, and later ids are not fetched.
                            callback.onError(e.getMessage());
                        }

                    } else {
                        callback.onError(errorText(response));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Stops the chain as a storing error does, but without a toast.
                    String errMsg = t == null ? "Error while fetching assessment details!" : t.getMessage();
                    callback.onError(errMsg);
                }
            });
        }
        else{
            // Reached once the last queued fetch has been stored, or straight away if the queue
            // was already empty.
            callback.onSuccess("Refreshed Assessments!");
        }
    }
}
