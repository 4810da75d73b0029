/*
 * Shows inspection questions grouped by sub-facility in an ExpandableListView, and each question
 * is answered yes, no or N/A. Answers live on each question's ControlType list: index 0 is yes, 1
 * is no and 2 is N/A, and setAnswer keeps only the chosen one set. getChildView reads that state
 * to check a radio button and to show the comment section, which only "no" uses. Its listeners
 * write back through setAnswer. Choosing yes or N/A first goes through confirmAndClearPhotos,
 * which may ask the user and delete the question's photo directory before the comment is cleared.
 * After that, notifyDataSetChanged rebinds the rows. Answer and comment changes mark
 * AppInstance.currentAssessment as in progress, and the photo buttons pass the question id to the
 * QuestionnairesActivity that is the context.
 */
package com.dorreno.lookinggood.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorreno.lookinggood.QuestionnairesActivity;
import com.dorreno.lookinggood.R;
import com.dorreno.lookinggood.base.AppInstance;
import com.dorreno.lookinggood.base.DialogUtils;
import com.dorreno.lookinggood.model.Assessment;
import com.dorreno.lookinggood.model.ControlType;
import com.dorreno.lookinggood.model.Question;
import com.dorreno.lookinggood.model.SubFacility;
import com.dorreno.lookinggood.touch.ValueCallback;
import com.dorreno.lookinggood.util.CommonUtils;

import java.io.File;
import java.util.List;

public class QuestionListAdapter extends BaseExpandableListAdapter
{
    static class QuestionViewHolder
    {
        RadioGroup optionGroup;
        RadioButton yesButton;
        RadioButton noButton;
        RadioButton naButton;
        EditText commentInput;
        TextView questionNumber;
        TextView questionText;
        View commentSection;

        public QuestionViewHolder(View v)
        {
            optionGroup = v.findViewById(R.id.options);
            yesButton = v.findViewById(R.id.btn_question_yes);
            noButton = v.findViewById(R.id.btn_question_no);
            naButton = v.findViewById(R.id.btn_question_na);
            commentInput = v.findViewById(R.id.et_comment);
            commentSection = v.findViewById(R.id.comment_section);
            questionNumber = v.findViewById(R.id.tv_question_no);
            questionText = v.findViewById(R.id.tv_question_text);
        }
    }

    TextWatcher textWatcher;
    /**
     * Groups in display order, each holding its questions; a null list shows no groups.
     */
    private List<SubFacility> subFacilities;
    String logTag = "====Adapter";
    /**
     * Must be a QuestionnairesActivity, since the photo buttons cast it; it also gives filesDir,
     * the dialogs and the inflater.
     */
    private Context context;
    /**
     * First folder of each question's photo path under filesDir.
     */
    private int surveyId;

    public QuestionListAdapter(Context context, List<SubFacility> subFacilities, int surveyId)
    {
        this.context = context;
        this.subFacilities = subFacilities;
        this.surveyId = surveyId;
    }

    // None selected=-1,yes=0,no=1,na=2
    private int getAnsweredIndex(List<ControlType> controls)
    {
        // Returns the first control whose answer value is non-empty by CommonUtils.isEmpty, e.g.
        // values [null, "N", null] give 1 and all empty gives -1.
        int i;
        for (i = 0; i < controls.size(); i++) {
            if (!CommonUtils.isEmpty(controls.get(i).getAnswerValue())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Photos live under filesDir/surveyId/questionId. With no photo directory and no
     * confirmation requested, the callback gets true without a dialog. Otherwise "yes" deletes the
     * directory and passes true, and "no" passes false.
     */
    private void confirmAndClearPhotos(int surveyId, int questionId, boolean confirmDeletion, final ValueCallback<Boolean> callback)
    {
        // For survey 7 and question 42 this is filesDir/7/42.
        final File photoDir = new File(context.getFilesDir(), surveyId + "/" + questionId);
        // The dialog is skipped only when there are no photos and no confirmation was asked;
        // callers ask for it when the question has a comment, so a comment alone still prompts.
        if(!photoDir.exists() && !confirmDeletion)
        {
            callback.accept(true);
            return;
        }

        DialogUtils.showYesNoDialog(context, "Do you want to delete the photos and comments that has been added?", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog can appear for a comment with no photo directory, so the directory
                // may not exist here.
                if (photoDir.exists())
                    deleteRecursively(photoDir);
                callback.accept(true);
            }
        }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                callback.accept(false);
            }
        });
    }

    /**
     * Expects at least three controls in yes, no, N/A order and answer 0 to 2; it writes "Y", "N"
     * or "NA" and nulls the other two, so getAnsweredIndex finds only this one.
     */
    private void setAnswer(Question question, int answer)
    {
        ControlType chosenOption = question.getControlTypes().get(answer);
        switch (answer)
        {
            case 0:
                chosenOption.setAnswerValue("Y");
                question.getControlTypes().get(1).setAnswerValue(null);
                question.getControlTypes().get(2).setAnswerValue(null);
                break;
            case 1:
                chosenOption.setAnswerValue("N");
                question.getControlTypes().get(0).setAnswerValue(null);
                question.getControlTypes().get(2).setAnswerValue(null);
                break;
            case 2:
                chosenOption.setAnswerValue("NA");
                question.getControlTypes().get(0).setAnswerValue(null);
                question.getControlTypes().get(1).setAnswerValue(null);
                break;
        }
    }

    /**
     * Depth first: children go before their directory, because File.delete removes a directory
     * only when it is empty.
     */
    public void deleteRecursively(File file) {
        if (file.isDirectory())
        {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }

        file.delete();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return subFacilities.get(groupPosition).getQuestions().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent)
    {
        // Rows are recycled: a new row is inflated only when convertView is null, and its holder
        // is kept as the view's tag for later reuse.
        Log.d(logTag, "getChildView: enter ");
        // This row's own holder, which the listeners and callbacks below capture.
        final QuestionViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.question_row, parent, false);
            holder = new QuestionViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        // The question is looked up again on each bind, so every listener set below refers to this
        // row's current question.
        final Question question = subFacilities.get(groupPosition).getQuestions().get(childPosition);
        holder.questionNumber.setText(String.valueOf(question.getQuestionNo()));
        holder.questionText.setText(question.getQuestion());

        // Turn off to avoid conflict
        holder.optionGroup.setOnCheckedChangeListener(null);
        holder.commentInput.removeTextChangedListener(textWatcher);

        // With the listeners off, the setChecked and clearCheck calls here cannot fire the
        // previous question's handler; e.g. values [null, null, "NA"] check N/A and hide the
        // comment, and only "no" shows it with the stored comment.
        switch (getAnsweredIndex(question.getControlTypes()))
        {
            case -1:
                holder.optionGroup.clearCheck();
                holder.commentInput.setText(null);
                holder.commentSection.setVisibility(View.GONE);
                Log.d(logTag, "getChildView: question"+question.getQuestionNo()+",selected:null");
                break;
            case 0:
                holder.yesButton.setChecked(true);
                holder.commentInput.setText(null);
                holder.commentSection.setVisibility(View.GONE);
                Log.d(logTag, "getChildView: question"+question.getQuestionNo()+",selected:yes");
                break;
            case 1:
                holder.noButton.setChecked(true);
                holder.commentSection.setVisibility(View.VISIBLE);
                holder.commentInput.setText(question.getAssessorComment());
                Log.d(logTag, "getChildView: question"+question.getQuestionNo()+",selected:no");
                break;
            case 2:
                holder.naButton.setChecked(true);
                holder.commentInput.setText(null);
                holder.commentSection.setVisibility(View.GONE);
                Log.d(logTag, "getChildView: question"+question.getQuestionNo()+",selected:na");
                break;
        }

        // Turn on the listeners
        holder.optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId)
            {
                // Set on any change of option, before a confirm dialog is answered.
                AppInstance.currentAssessment.setUpdateStatus(Assessment.STATUS_ASSESS_IN_PROGRESS);
                switch (checkedId)
                {
                    case R.id.btn_question_yes:
                        // Asks for confirmation when a comment exists, since choosing yes drops
                        // both the photos and the comment.
                        confirmAndClearPhotos(surveyId, question.getQuestionMasterId(), !CommonUtils.isEmpty(question.getAssessorComment()), new ValueCallback<Boolean>()
                        {
                            @Override
                            public void accept(Boolean result)
                            {
                                // On confirm, the answer, comment and field are cleared together,
                                // and then every row is rebound.
                                if(result)
                                {
                                    setAnswer(question, 0);
                                    question.setAssessorComment(null);
                                    holder.commentInput.setText(null);
                                    holder.commentSection.setVisibility(View.GONE);
                                    notifyDataSetChanged();
                                }
                                else
                                {
                                    // The model still holds the previous answer, and the rebind
                                    // checks its option again with the listener off.
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        break;

                    case R.id.btn_question_no:
                        // "No" needs no confirmation and keeps any existing photos and comment.
                        setAnswer(question, 1);
                        holder.commentSection.setVisibility(View.VISIBLE);

                        // Only for the last question of the last group: the comment section it
                        // opens sits at the bottom and may fall below the visible area.
                        if(subFacilities.size()-1==groupPosition)
                            if(subFacilities.get(groupPosition).getQuestions().size()-1==childPosition)
                            {
                                // Posted so the scroll runs after this event and the rebind have
                                // laid out the larger row.
                                new Handler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ExpandableListView list = (ExpandableListView) parent;
                                        // The group and child are packed, then turned into the
                                        // list's flat position, which counts group headers too.
                                        list.smoothScrollToPosition(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)));
                                    }
                                });
                            }
                        // Rebinds every row so the checked option and the comment section match
                        // the model.
                        notifyDataSetChanged();
                        break;

                    case R.id.btn_question_na:
                        confirmAndClearPhotos(surveyId, question.getQuestionMasterId(), !CommonUtils.isEmpty(question.getAssessorComment()), new ValueCallback<Boolean>()
                        {
                            @Override
                            public void accept(Boolean result)
                            {
                                if(result)
                                {
                                    setAnswer(question, 2);
                                    question.setAssessorComment(null);
                                    holder.commentInput.setText(null);
                                    holder.commentSection.setVisibility(View.GONE);
                                    notifyDataSetChanged();
                                }
                                else
                                {
                                    // The model still holds the previous answer, and the rebind
                                    // checks its option again with the listener off.
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        break;
                }
            }
        });

        // Listeners are set again on each bind, so a recycled row sends the id of the question it
        // now shows.
        convertView.findViewById(R.id.btn_add_photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((QuestionnairesActivity)context).checkPermissions(1001, question.getQuestionMasterId());
            }
        });

        convertView.findViewById(R.id.btn_select_photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((QuestionnairesActivity)context).checkPermissions(1002, question.getQuestionMasterId());
            }
        });

        // Opens the photos stored for this question through the activity.
        convertView.findViewById(R.id.btn_view_photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((QuestionnairesActivity)context).showImages(question.getQuestionMasterId());
            }
        });

        // Saves only when focus leaves and the text differs from the stored comment, e.g. typing
        // "Leak" over a null comment stores "Leak" and marks the assessment in progress.
        holder.commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus && !((EditText) v).getText().toString().equals(question.getAssessorComment()))
                {
                    AppInstance.currentAssessment.setUpdateStatus(Assessment.STATUS_ASSESS_IN_PROGRESS);
                    question.setAssessorComment(((EditText) v).getText().toString());
                }
            }
        });

        // Stops the list from taking this field's touch gestures, so dragging inside the comment
        // field reaches it; returning false lets the EditText handle the event as usual.
        holder.commentInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A sub-facility with a null question list shows no children.
        List<Question> questions = subFacilities.get(groupPosition).getQuestions();
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subFacilities.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Null counts as zero groups.
        return subFacilities == null ? 0 : subFacilities.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
    {
        // A bare FrameLayout left by an unnamed group has no header to reuse.
        if (convertView == null || convertView.findViewById(R.id.tv_sub_facility_header) == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sub_header, parent, false);
        }

        SubFacility subFacility = subFacilities.get(groupPosition);
        // An empty name swaps the header for an empty FrameLayout, so the group has no visible
        // title.
        if (!subFacility.getSubFacilityMasterName().equals(""))
        {
            TextView subFacilityHeader = convertView.findViewById(R.id.tv_sub_facility_header);
            subFacilityHeader.setText(subFacility.getSubFacilityMasterName());
        }
        else
        {
            convertView = new FrameLayout(context);
        }

        // Every bind also expands its group, so groups stay open; parent must be the
        // ExpandableListView.
        convertView.setClickable(false);
        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every question row be selected and take focus in the list.
        return true;
    }
}
