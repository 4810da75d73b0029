/*
 * Lists one facility's sub-facilities and their questions from the shared current assessment in an
 * expandable list, saves the answers as a draft, and attaches photos to a question.
 * checkPermissions takes request code 1001 (camera) or 1002 (gallery) and a question id; once
 * permissions are granted, takePhoto or pickImage starts an activity for result with code 1 or 2.
 * Both results end as a file under <filesDir>/<surveyId>/<questionId>, reached through the
 * FileProvider Uri in imageUri, which ImageCompressTask processes before reporting back through
 * onCompressed. imageUri and questionId are kept in the saved instance state so a result that
 * arrives in a recreated instance still finds them. showImages opens ImagePreviewDialog on that
 * same folder.
 */
package com.dorreno.lookinggood;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorreno.lookinggood.adapter.QuestionListAdapter;
import com.dorreno.lookinggood.base.AppInstance;
import com.dorreno.lookinggood.base.DialogUtils;
import com.dorreno.lookinggood.model.Assessment;
import com.dorreno.lookinggood.model.Facility;
import com.dorreno.lookinggood.model.SubFacility;
import com.dorreno.lookinggood.storage.DatabaseException;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.dorreno.lookinggood.util.ImageCompressTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class QuestionnairesActivity extends BaseActivity implements View.OnClickListener, ImageCompressTask.CompressCallback {

    private TextView businessUnitView, siteNumberView, facilityNameView;
    private ExpandableListView questionList;
    private QuestionListAdapter adapter;
    private List<SubFacility> subFacilities;
    private int surveyId;
    private Facility facility;
    private Activity activity = this;
    /**
     * -1 means no question has been chosen, and takePhoto does nothing until checkPermissions sets
     * a real id.
     */
    private int questionId = -1;
    /**
     * Content Uri of the photo file being filled; it is shared by the camera result, the gallery
     * copy, the compression and the cleanup on failure.
     */
    private Uri imageUri;

    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Creates an empty target file first and passes its Uri as EXTRA_OUTPUT, so the camera writes
     * the full image there and the request code 1 branch in onActivityResult finds it through
     * imageUri.
     */
    private void takePhoto() {
        if (questionId != -1) {
            createImageUri();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            captureIntent.putExtra("return-data", true);
            try {
                startActivityForResult(captureIntent, 1);
            } catch (ActivityNotFoundException anfe) {
                // no camera app available
            }
        }
    }

    /**
     * The authority is <package>.provider, which must match the FileProvider authority declared
     * for the app, or getUriForFile throws.
     */
    private void createImageUri() {
        File photoFile = createImageFile();
        if (photoFile != null) {

            imageUri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", photoFile);
        }
    }

    /**
     * Builds <filesDir>/<surveyId>/<questionId>/tmp_image_<millis>.jpg and creates each folder
     * level in turn, because mkdir makes only one level. The millisecond timestamp keeps the names
     * of separate shots apart. When file creation throws IOException a toast is shown, and the
     * File object built just before is still returned.
     */
    private File createImageFile() {
        File imageFile = null;
        try {
            File lookingGoodDir = new File(activity.getFilesDir(), String.valueOf(surveyId));

            if (!lookingGoodDir.exists()) {
                lookingGoodDir.mkdir();
            }
            File dir = new File(lookingGoodDir, String.valueOf(questionId));
            if (!dir.exists()) {
                dir.mkdir();
            }
            imageFile = new File(dir, "/tmp_image_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
        } catch (IOException e) {
            DialogUtils.showToast(activity, "Unable to create directory");
        }
        return imageFile;
    }

    /**
     * Shows a progress dialog, which onCompressed later dismisses, and runs ImageCompressTask on
     * imageUri; the stream opened first serves only to log its available byte count. From
     * Honeycomb up, the thread-pool executor is used so the task does not queue behind other
     * AsyncTasks on the default serial executor.
     */
    private void compressAndUpload() {
        DialogUtils.showProgress(activity, "Please Wait");
        try {
            InputStream is = getContentResolver().openInputStream(imageUri);
            Log.i("$$$$$$", "compressImage: " + is.available());
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageCompressTask compressTask = new ImageCompressTask(activity, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            compressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUri);
        else
            compressTask.execute(imageUri);
    }

    /**
     * Stores questionId first, so the later takePhoto or pickImage, whether it runs at once or
     * after the permission result, knows which folder to use. Permissions are requested only when
     * both checks fail; if either one is granted, the action runs straight away.
     */
    public void checkPermissions(int requestCode, int questionId) {
        this.questionId = questionId;
        if (
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission_group.STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCode);
        } else {
            // 1001 selects the camera and 1002 the gallery; the same codes come back in
            // onRequestPermissionsResult.
            if (requestCode == 1001)
                takePhoto();
            if (requestCode == 1002)
                pickImage();
        }
    }

    /**
     * Opens the preview only for a folder that exists and holds files. A folder that exists but is
     * empty is deleted, and either way the user is told that there are no images.
     */
    public void showImages(final Integer qId) {
        File parentDir = new File(activity.getFilesDir(), surveyId + "/" + qId);
        if (parentDir.exists() && parentDir.listFiles().length != 0) {
            FragmentManager fm = getFragmentManager();
            ImagePreviewDialog imagesDialog = new ImagePreviewDialog();
            Bundle bundle = new Bundle();
            // These keys match the ones ImagePreviewDialog reads in onCreate.
            bundle.putInt("sid", surveyId);
            bundle.putInt("q", qId);
            imagesDialog.setArguments(bundle);
            imagesDialog.show(fm, "dialog");
        } else {
            if (parentDir.exists() && parentDir.listFiles().length == 0)
                parentDir.delete();
            DialogUtils.showErrorDialog(activity, "Sorry no images exists. Please add an image to view.");
        }
    }

    /**
     * Called by ImageCompressTask when it finishes; any non-null path counts as success.
     */
    @Override
    public void onCompressed(String path) {
        DialogUtils.dismissProgress();
        // No path: the image could not be read or written, so it is dropped as a cancelled one is.
        if (path == null) {
            getContentResolver().delete(imageUri, null, null);
            DialogUtils.showErrorDialog(this, "Couldn't get the picture.");
            return;
        }
        DialogUtils.showOkDialog(this, "Image is successfully uploaded");
        try {
            InputStream is = getContentResolver().openInputStream(imageUri);
            Log.i("$$$$$$", "compressImage: " + is.available());
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Hides the keyboard and clears focus when a touch lands outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Uses the same test as LoginActivity, mapping the raw touch into the parent's
        // coordinates; here the field also loses focus.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                hideKeyboard(QuestionnairesActivity.this);
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Accepts any image type through the system chooser; the result comes back under request code
     * 2 with the picked content Uri in data.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), 2);
    }

    /**
     * Writes the shared current assessment to the local repository only while its status is in
     * progress; with any other status there is nothing to save and it returns true. It returns
     * false only when the database write fails, and onClick relies on that to keep the screen
     * open.
     */
    public boolean saveDraft() {
        if (AppInstance.currentAssessment.getUpdateStatus() == Assessment.STATUS_ASSESS_IN_PROGRESS) {
            try {
                LocalRepository.saveDetail(activity, AppInstance.currentAssessment);
                return true;
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Camera: on RESULT_OK the file behind imageUri holds the photo; on a cancel the empty
            // placeholder made by takePhoto is deleted through its content Uri.
            case 1:
                if (resultCode == RESULT_OK) {
                    compressAndUpload();
                } else {
                    getContentResolver().delete(imageUri, null, null);
                    DialogUtils.showErrorDialog(this, "Couldn't get the picture.");
                }
                break;
            // Gallery: the picked content is copied in 1024-byte chunks into a new file in the
            // question's folder, so compression always works on a file the app owns at imageUri.
            // Any failure shows a toast, and a cancelled pick does nothing.
            case 2:
                if (resultCode == RESULT_OK) {
                    try {
                        InputStream is = getContentResolver().openInputStream(data.getData());
                        createImageUri();
                        OutputStream outputStream = getContentResolver().openOutputStream(imageUri);

                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0)
                            outputStream.write(buffer, 0, length);
                        outputStream.close();
                        is.close();
                        compressAndUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showToast(activity, "Failed to select image. Please try again");
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Moves focus off any answer field before the draft is saved and the screen closes.
        businessUnitView.requestFocus();
        saveDraft();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Confirms and closes only when the draft was saved; when the database write fails, the
        // click does nothing.
        if (saveDraft()) {
            DialogUtils.showConfirmDialog(activity, "Your answers are stored as draft", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaires);
        // The camera or picker may outlive this instance; its result needs the photo's Uri and question.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            questionId = savedInstanceState.getInt("questionId", -1);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.apptoolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle bundle = getIntent().getExtras();
        surveyId = bundle.getInt("sid");
        int facilityIndex = bundle.getInt("facility");
        // The facility is looked up by index in AppInstance.currentAssessment, so that assessment
        // must be set before this screen opens.
        facility = AppInstance.currentAssessment.getQuestionFacilityModel().get(facilityIndex);
        businessUnitView = (TextView) findViewById(R.id.tv_business_unit);
        businessUnitView.setText(bundle.getString("bu"));
        siteNumberView = (TextView) findViewById(R.id.tv_site_number);
        siteNumberView.setText(bundle.getString("sn"));
        facilityNameView = (TextView) findViewById(R.id.tv_facility_name);
        facilityNameView.setText(facility.getFacilityMasterName());
        findViewById(R.id.btn_save).setOnClickListener(this);

        subFacilities = facility.getSubFacility();
        questionList = (ExpandableListView) findViewById(R.id.expandable);
        adapter = new QuestionListAdapter(this, subFacilities, surveyId);
        questionList.setAdapter(adapter);
        questionList.setGroupIndicator(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
        outState.putInt("questionId", questionId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_questionnaire, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        businessUnitView.requestFocus();

        // Logout saves the draft, then starts the login screen in a fresh task with
        // FLAG_ACTIVITY_CLEAR_TASK, so this activity and all the earlier ones leave the back
        // stack. The No button does nothing.
        if (item.getItemId() == R.id.action_logout) {
            DialogUtils.showYesNoDialog(activity, "Do you really want to logout?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveDraft();
                    startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    activity.finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        // Home saves the draft here and again inside onBackPressed before the screen closes.
        if (item.getItemId() == android.R.id.home) {
            businessUnitView.requestFocus();
            saveDraft();
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1001 || requestCode == 1002) {
            // All three permissions must be granted, and an interrupted request returns empty
            // arrays, so a partial grant or a cancelled request shows the toast instead of going
            // on.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 1001)
                    takePhoto();
                if (requestCode == 1002)
                    pickImage();
            } else {
                Toast.makeText(activity, "Please Grant Permission for Camera and Storage", Toast.LENGTH_LONG).show();
            }
        } else {
            // Delegate rest of the work to the core library
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
