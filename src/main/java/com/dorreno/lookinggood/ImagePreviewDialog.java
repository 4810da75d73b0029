/*
 * Shows a full-screen dialog that previews the image files saved for one survey question, with a
 * large preview above a four-column thumbnail grid. The survey and question ids arrive as the
 * "sid" and "q" arguments in onCreate, and onCreateView lists the matching folder into imageFiles,
 * which the grid adapter also holds. currentIndex and currentFile always change together: a
 * thumbnail tap, the prev/next arrows and a confirmed delete each set both and then call
 * showCurrentImage, which updates the arrows and loads the file. A delete removes the image from
 * disk, from the list and from the adapter, and the dialog closes once no images are left.
 */
package com.dorreno.lookinggood;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorreno.lookinggood.adapter.ImageListAdapter;
import com.dorreno.lookinggood.base.DialogUtils;
import com.dorreno.lookinggood.base.GlideApp;
import com.dorreno.lookinggood.touch.RecyclerItemTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePreviewDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Position in imageFiles of the image on show; starting at 0 makes the first listed file open
     * first.
     */
    private int currentIndex = 0;
    private File currentFile;
    /**
     * Files of the question's folder in the order listFiles returned them; the adapter is given
     * this same list, so every removal here is mirrored by imageAdapter.removeItem.
     */
    private List<File> imageFiles;
    private int surveyId;
    private int questionId;
    private RecyclerView imageList;
    private ImageView previewImage;
    private ImageListAdapter imageAdapter;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * The grid position indexes straight into imageFiles because the adapter was built from that
     * same list.
     */
    RecyclerItemTouchListener itemClickListener = new RecyclerItemTouchListener(getActivity(), imageList, new RecyclerItemTouchListener.OnItemClickListener() {
        @Override
        public void onItemClick(final View v, final int position) {
            currentFile = imageFiles.get(position);
            currentIndex = position;
            showCurrentImage();
        }
    }) ;

    /**
     * Shows the prev arrow only when an earlier image exists and the next arrow only when a later
     * one exists. Example with 3 files: index 0 hides prev, index 2 hides next, and index 1 shows
     * both. With one file the first branch wins, so next stays visible, but pressing it does
     * nothing because onClick checks the bounds.
     */
    private void showCurrentImage() {
        if (currentIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentIndex == imageFiles.size() - 1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        GlideApp.with(getActivity().getApplicationContext())
                .load(Uri.fromFile(currentFile))
                .into(previewImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss:
                dismiss();
                break;
            case R.id.btn_prev:
                // At index 0 the press is ignored, so the index never goes below zero.
                if (currentIndex > 0) {
                    currentIndex--;
                    currentFile = imageFiles.get(currentIndex);
                    showCurrentImage();
                }
                break;
            case R.id.btn_delete_image:
                // Nothing changes until the user confirms, and the list stays as it is when the
                // file is already gone or delete() returns false.
                DialogUtils.showConfirmDialog(getActivity(), "Would you like to delete this image?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentFile.exists() && currentFile.delete()) {

                            // currentIndex is an int, so this calls List.remove(int) and removes
                            // by position rather than by object.
                            imageFiles.remove(currentIndex);

                            imageAdapter.removeItem(currentIndex);

                            // After the removal the same index already points at the next image,
                            // so it steps back only when the last entry was deleted. Example: with
                            // 3 files, deleting index 2 leaves size 2, so the index becomes 1.
                            // Deleting the only file takes the index from 0 to -1, which closes
                            // the dialog.
                            if (currentIndex >= imageFiles.size())
                                currentIndex--;

                            if (currentIndex == -1)
                                dismiss();
                            else {
                                currentFile = imageFiles.get(currentIndex);
                                showCurrentImage();
                            }
                        }
                    }
                });
                break;
            case R.id.btn_next:
                if (currentIndex < imageFiles.size() - 1) {
                    currentIndex++;
                    currentFile = imageFiles.get(currentIndex);
                    showCurrentImage();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together these ids name the folder <filesDir>/<sid>/<q>; a missing key reads as 0.
        surveyId = getArguments().getInt("sid");
        questionId = getArguments().getInt("q");
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Sizes the window to fill the screen only when a dialog already exists at this point; the
        // fullscreen theme set above also applies.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_images, container, false);
        previewImage = (ImageView) rootView.findViewById(R.id.comment_image);
        imageList = (RecyclerView) rootView.findViewById(R.id.rv_images);
        rootView.findViewById(R.id.btn_delete_image).setOnClickListener(this);
        rootView.findViewById(R.id.btn_dismiss).setOnClickListener(this);
        prevButton = (ImageButton) rootView.findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        nextButton = (ImageButton) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        RecyclerView.LayoutManager manager = new GridLayoutManager(getActivity(), 4);

        imageList.setHasFixedSize(true);

        imageList.setLayoutManager(manager);
        // <filesDir>/<surveyId>/<questionId> is the folder QuestionnairesActivity writes each
        // photo for that question into.
        File parentFolder = new File(getActivity().getFilesDir(), String.valueOf(surveyId) + "/" + String.valueOf(questionId));
        // showImages opens this dialog only when the folder exists and holds at least one file,
        // which the get(0) below relies on. When the folder is missing, the grid stays empty.
        if (parentFolder.exists()) {

            // The result is copied into an ArrayList because Arrays.asList returns a fixed-size
            // list, and deleting must remove entries.
            imageFiles = new ArrayList<>(Arrays.asList(parentFolder.listFiles()));
            currentFile = imageFiles.get(currentIndex);
            showCurrentImage();
            imageAdapter = new ImageListAdapter(imageFiles, getActivity());
            imageList.setAdapter(imageAdapter);
            imageList.addOnItemTouchListener(itemClickListener);
        }

        return rootView;
    }
}
