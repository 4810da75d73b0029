/*
 * Exercises photos for question 101 of schedule 4, the first question of the first facility, after
 * it is answered "no". It covers camera capture after a permission request, a capture that
 * outlives recreation of the screen, and a gallery pick that is either copied in or refused. It
 * also covers ImageCompressTask's sizing and EXIF turning, and the preview dialog that deletes
 * photos one at a time. Stored photos land in files/4/101, which the checks list directly.
 */
package com.dorreno.lookinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorreno.lookinggood.util.ImageCompressTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A tall screen, so that every question of a facility shows at once. */
@Config(qualifiers = "w411dp-h1600dp")
public class PhotosTest extends AppTestCase {

    /**
     * These are granted together and in this order, to match the three-slot grant results below.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Writes a solid-colour JPEG at quality 90 and closes the stream, which also suits a
     * content-resolver stream.
     */
    private static void writeJpeg(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        writeJpeg(new FileOutputStream(file), width, height);
        return file;
    }

    /**
     * Reads only the dimensions, without decoding pixels.
     */
    private static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Once the screen reports the upload, question 101 of schedule 4 holds one photo of this size. */
    private void assertOneCompressedPhoto(int width, int height) throws Exception {
        // The success dialog is the signal; after it, exactly one file of the given size must be
        // in the folder.
        waitFor("compression", () -> "Image is successfully uploaded".equals(dialogMessage()));
        File[] photos = new File(app.getFilesDir(), "4/101").listFiles();
        assertEquals(1, photos.length);
        assertEquals(width, size(photos[0])[0]);
        assertEquals(height, size(photos[0])[1]);
    }

    /**
     * Opens facility 0 of the first site and answers question row 1 "no" before any photo button
     * is used.
     */
    private QuestionnairesActivity questionOneAnsweredNo() throws Exception {
        QuestionnairesActivity questions = openFacility(openFirstSite().get(), 0);
        QuestionnairesActivityTest.answer(questions, 1, R.id.btn_question_no);
        return questions;
    }

    @Test
    public void takesAPhotoAfterAskingForPermissionsAndCompressesIt() throws Exception {
        QuestionnairesActivity questions = questionOneAnsweredNo();
        QuestionnairesActivityTest.row(questions, 1).findViewById(R.id.btn_add_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(questions).getLastRequestedPermission();
        // The screen asks for permissions with request code 1001 before it opens the camera.
        assertEquals(1001, asked.requestCode);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // new int[3] holds zeros, which is PERMISSION_GRANTED for all three.
        questions.onRequestPermissionsResult(1001, PERMISSIONS, new int[3]);
        Intent camera = shadowOf(questions).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera by writing into the URI that the screen passed as EXTRA_OUTPUT. 1600
        // by 1200 scales by 640/1600 = 0.4 to 640 by 480.
        writeJpeg(app.getContentResolver().openOutputStream(output), 1600, 1200);
        // receiveResult routes the result to onActivityResult with the request code of that start.
        shadowOf(questions).receiveResult(camera, Activity.RESULT_OK, null);

        assertOneCompressedPhoto(640, 480);
    }

    @Test
    public void keepsTheCameraPhotoWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        // Granting first skips the permission request, so the click starts the camera directly.
        shadowOf(app).grantPermissions(PERMISSIONS);
        FacilitiesActivity facilities = openFirstSite().get();
        tap((RecyclerView) facilities.findViewById(R.id.rv_facilities), 0);
        ActivityController<QuestionnairesActivity> controller = Robolectric.buildActivity(QuestionnairesActivity.class,
                shadowOf(facilities).getNextStartedActivity()).setup();
        QuestionnairesActivityTest.answer(controller.get(), 1, R.id.btn_question_no);
        QuestionnairesActivityTest.row(controller.get(), 1).findViewById(R.id.btn_add_photo).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // The new activity instance gets the result, with request code 1, so it must still know
        // where the camera wrote.
        controller.recreate();
        writeJpeg(app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 1600, 1200);
        controller.get().onActivityResult(1, Activity.RESULT_OK, null);
        assertOneCompressedPhoto(640, 480);
    }

    /** Picks this file in the gallery for question 1, answered "no". */
    private void pick(File picked) throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        QuestionnairesActivity questions = questionOneAnsweredNo();
        QuestionnairesActivityTest.row(questions, 1).findViewById(R.id.btn_select_photo).performClick();
        Intent chooser = shadowOf(questions).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The gallery result carries a file URI as its data.
        shadowOf(questions).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void copiesAPickedImageAndCompressesIt() throws Exception {
        // The longer side, 1200, scales to 640, a factor of 0.533, so 900 becomes 480.
        pick(jpeg(new File(app.getCacheDir(), "gallery.jpg"), 900, 1200));
        assertOneCompressedPhoto(480, 640);
    }

    @Test
    public void dropsAPickedFileThatIsNoImage() throws Exception {
        // A text file fails to decode, so the screen refuses it and stores nothing.
        pick(DataSubmissionServiceTest.photo(this, "notes.txt"));
        waitFor("refusal", () -> "Couldn't get the picture.".equals(dialogMessage()));
        assertEquals(0, new File(app.getFilesDir(), "4/101").listFiles().length);
    }

    @Test
    public void compressionBoundsTheLongerSideTo640AndTurnsByExif() throws Exception {
        // compressImage is called directly, with null as the second constructor argument.
        ImageCompressTask task = new ImageCompressTask(app, null);
        File wide = jpeg(new File(app.getCacheDir(), "wide.jpg"), 1280, 960);
        File tall = jpeg(new File(app.getCacheDir(), "tall.jpg"), 600, 800);
        File small = jpeg(new File(app.getCacheDir(), "small.jpg"), 300, 200);
        File turned = jpeg(new File(app.getCacheDir(), "turned.jpg"), 1280, 960);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        // The sizes below are read from the input files, so each must hold its compressed result
        // afterwards. 1280x960 halves to 640x480, and 600x800 scales by 0.8 to 480x640. 300x200
        // stays as it is, with both sides under 640. The turned copy ends at 480x640, as its
        // orientation tag swaps the sides.
        for (File file : new File[]{wide, tall, small, turned}) assertNotNull(task.compressImage(Uri.fromFile(file)));
        assertEquals(640, size(wide)[0]);
        assertEquals(480, size(wide)[1]);
        assertEquals(480, size(tall)[0]);
        assertEquals(640, size(tall)[1]);
        assertEquals(300, size(small)[0]);
        assertEquals(200, size(small)[1]);
        assertEquals(480, size(turned)[0]);
        assertEquals(640, size(turned)[1]);

        // An output that cannot be opened gives null, not a path.
        File compressed = new File(task.createOutputPath()).getParentFile();
        // Empties and deletes the output folder, then puts a plain file at its path, so no output
        // can be opened there.
        for (File file : compressed.listFiles()) assertTrue(file.delete());
        assertTrue(compressed.delete() && compressed.createNewFile());
        assertNull(task.compressImage(Uri.fromFile(wide)));
    }

    @Test
    public void viewsPhotosAndDeletesThemOneByOne() throws Exception {
        QuestionnairesActivity questions = questionOneAnsweredNo();
        File first = jpeg(new File(app.getFilesDir(), "4/101/a.jpg"), 64, 48);
        File second = jpeg(new File(app.getFilesDir(), "4/101/b.jpg"), 64, 48);

        // Opens ImagePreviewDialog under the tag "dialog" for the two files written just before.
        QuestionnairesActivityTest.row(questions, 1).findViewById(R.id.btn_view_photo).performClick();
        settle();
        ImagePreviewDialog preview = (ImagePreviewDialog) questions.getFragmentManager().findFragmentByTag("dialog");
        final View root = preview.getView();
        RecyclerView grid = root.findViewById(R.id.rv_images);
        assertEquals(2, grid.getAdapter().getItemCount());
        waitFor("preview", () -> ((ImageView) root.findViewById(R.id.comment_image)).getDrawable() != null);
        // On the first image only next shows; after next, only previous shows.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_prev).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_next).getVisibility());

        root.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_prev).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_next).getVisibility());
        // Deleting asks first. YES removes the shown second image from disk and from the grid and
        // leaves the first, so previous hides again.
        root.findViewById(R.id.btn_delete_image).performClick();
        assertEquals("Would you like to delete this image?", dialogMessage());
        clickDialog(YES);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, new File(app.getFilesDir(), "4/101").listFiles().length);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_prev).getVisibility());

        // Deleting the last image removes both files and closes the dialog.
        root.findViewById(R.id.btn_delete_image).performClick();
        clickDialog(YES);
        assertFalse(first.exists() || second.exists());
        assertFalse(preview.isAdded());

        // Question row 2 has no photos, so viewing gives a message instead of the dialog.
        QuestionnairesActivityTest.answer(questions, 2, R.id.btn_question_no);
        QuestionnairesActivityTest.row(questions, 2).findViewById(R.id.btn_view_photo).performClick();
        assertEquals("Sorry no images exists. Please add an image to view.", dialogMessage());
    }
}
