/*
 * Renders a poll as a self-contained widget: setPoll binds a Poll and rebuilds either checkboxes
 * for voting or result rows with progress bars, and sets the Vote, View results and Back buttons
 * to match. Checking boxes updates selectedIds. In single-select mode that list is kept to one id
 * by unchecking the other boxes. The Vote button sends the poll and that list to the
 * PollViewListener. View results and Back flip isShowResults and rebind the same poll through
 * setPoll, so those buttons change nothing until setPoll has been given a non-null poll.
 */
package com.ixvetec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.Poll;
import com.ixvetec.model.beans.PollOption;
import com.ixvetec.util.ServicesManager;

import java.util.ArrayList;
import java.util.List;

public class PollView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LayoutInflater inflater;

    private Poll poll;
    private boolean isMultipleSelect = false;
    /**
     * Ids of the checked options, stored as strings built from each option's id. This same list
     * object is handed to the listener on vote, and it is cleared when a poll with another id is
     * bound.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    /**
     * When true, results are shown even for an active poll the user has not voted on, and Back
     * replaces Vote and View results. It is changed only through setShowResults.
     */
    private boolean isShowResults;
    /**
     * Set while onCheckedChanged itself changes other checkboxes, so the callbacks those changes
     * fire are skipped instead of rewriting selectedIds mid-loop.
     */
    private boolean isUpdatingCheckboxes;

    private PollViewListener pollViewListener;

    // UI
    private TextView textQuestion;
    private Button buttonVote;
    private Button buttonViewResults;
    private Button buttonBack;
    private LinearLayout pollOptions;
    private LinearLayout pollResults;

    public PollView(Context context) {
        this(context, null);
    }

    public PollView(Context context, AttributeSet attrs) {
        this(context, attrs, 1);
    }

    public PollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load the layout
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this FrameLayout makes the layout's widgets children of this view, which is
        // why findViewById below finds them.
        inflater.inflate(R.layout.poll_view, this, true);

        // Get references to the elements
        textQuestion = findViewById(R.id.text_question);
        buttonVote = findViewById(R.id.vote_button);
        buttonViewResults = findViewById(R.id.view_results_button);
        buttonBack = findViewById(R.id.back_button);
        pollOptions = findViewById(R.id.poll_options);
        pollResults = findViewById(R.id.poll_results);

        // All three buttons share this view as listener; onClick tells them apart by id.
        buttonVote.setOnClickListener(this);
        buttonViewResults.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
    }

    /**
     * Set the listener that's called when the user votes on this poll.
     * 
     * @param pollViewListener
     */
    public void setPollViewListener(PollViewListener pollViewListener) {
        this.pollViewListener = pollViewListener;
    }

    public Poll getPoll() {
        return poll;
    }

    public void setPoll(Poll poll) {
        // A null poll is ignored, leaving the current poll and widgets as they are.
        if (poll != null) {
            // Rebinding a poll with the same id keeps the option checkboxes and selectedIds, so
            // the user's picks survive a refresh.
            if (this.poll == null || this.poll.getId() != poll.getId()) {
                // another poll: its options are built afresh, with nothing selected
                pollOptions.removeAllViews();
                selectedIds.clear();
            }
            this.poll = poll;
            isMultipleSelect = poll.isMultipleSelect();
            
            // question
            if (!TextUtils.isEmpty(poll.getQuestion())) {
                textQuestion.setText(poll.getQuestion());
                textQuestion.setVisibility(VISIBLE);
            } else {
                textQuestion.setVisibility(GONE);
            }

            // Once the user has voted, the buttons are hidden outright, whatever isShowResults is.
            if (poll.isHasVoted()) {
                // hide the action buttons
                findViewById(R.id.container_poll_actions).setVisibility(GONE);
            } else {
                findViewById(R.id.container_poll_actions).setVisibility(VISIBLE);
                if (isShowResults) {
                    buttonViewResults.setVisibility(GONE);
                    buttonVote.setVisibility(GONE);
                    buttonBack.setVisibility(VISIBLE);
                } else {
                    buttonViewResults.setVisibility(VISIBLE);
                    buttonVote.setVisibility(VISIBLE);
                    buttonBack.setVisibility(GONE);
                    
                    // Re-checks login state on every bind; the button stays disabled until an
                    // option is picked.
                    enableVoteButton(!selectedIds.isEmpty());
                }
            }
            // Runs on every bind, after the buttons are set, so the content always follows the
            // latest isShowResults and poll flags.
            createPollOptionsView();
        }
    }

    private void createPollOptionsView() {
        // show the vote options only while the poll is active, the user hasn't voted
        // and hasn't asked for the results; otherwise show the results
        if (!isShowResults && !poll.isHasVoted() && poll.isActive()) {
            pollResults.setVisibility(GONE);
            createPollVoteOptionsView();
        } else {
            pollResults.setVisibility(VISIBLE);
            createPollOptionsResultsView();
        }
    }

    /**
     * Options are rebuilt only when the child count differs from the option count, so a rebind of
     * the same poll keeps the existing checkboxes and their checked state (setPoll clears them for
     * another poll). Both the comparison and the rows use getPollOptions().
     */
    private void createPollVoteOptionsView() {
        // options
        if (pollOptions.getChildCount() != poll.getPollOptions().size()) {
            pollOptions.removeAllViews();
            for (PollOption option : poll.getPollOptions()) {
                // Each checkbox carries its PollOption as tag, which onCheckedChanged reads back
                // to learn the option id.
                View viewPollOption = inflater.inflate(R.layout.listitem_poll_option, null, false);
                CheckBox checkBox = viewPollOption.findViewById(android.R.id.checkbox);
                checkBox.setText(option.getQuestion());
                checkBox.setTag(option);
                checkBox.setOnCheckedChangeListener(this);
                pollOptions.addView(viewPollOption);
            }
        }
    }

    private void createPollOptionsResultsView() {
        List<PollOption> options = poll.getPollOptions();
        int totalVotes = poll.getNumberVotes();

        // Result rows are always rebuilt from scratch, unlike the vote checkboxes.
        if (pollResults.getChildCount() != 0) {
            pollResults.removeAllViews();
        }

        for (int i = 0; i < options.size(); i++) {
            PollOption option = options.get(i);
            View viewPollOption = inflater.inflate(R.layout.listitem_poll_result, null, false);
            TextView label = viewPollOption.findViewById(R.id.text_value);
            TextView count = viewPollOption.findViewById(R.id.text_count);
            TextView percentage = viewPollOption.findViewById(R.id.text_percentage);
            ProgressBar progress = viewPollOption.findViewById(android.R.id.progress);

            // The bar is scaled to the poll's total votes: with 40 votes in all and 10 for this
            // option, the bar is a quarter full.
            progress.setMax(totalVotes);
            progress.setProgress(option.getVotesCount());
            label.setText(option.getQuestion());
            // The percentage comes ready-made from the option; a null or empty value shows nothing
            // rather than a bare "%".
            if (!TextUtils.isEmpty(option.getVotesPercentage())) {
                percentage.setText(option.getVotesPercentage() + "%");
            } else {
                percentage.setText("");
            }
            count.setText(getContext().getString(R.string.number_of_votes, String.valueOf(option.getVotesCount())));

            pollResults.addView(viewPollOption);
        }
    }

    /**
     * Rebinding through setPoll recomputes the buttons and content for the new mode with the same
     * poll.
     */
    private void setShowResults(boolean isShowResults) {
        this.isShowResults = isShowResults;
        setPoll(poll);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Callbacks fired by the single-select loop below arrive while the flag is set and do
        // nothing.
        if (!isUpdatingCheckboxes) {
            PollOption option = (PollOption) buttonView.getTag();
            String id = option.getId() + "";
            CheckBox checkBox;
            if (isMultipleSelect) {
                // In multi-select the id is removed first and re-added below only if checked, so
                // it is never listed twice.
                selectedIds.remove(id);
            } else {
                // if it is not a multiple select, uncheck all the other
                // checkboxes and remove the selected position
                selectedIds.clear();
                isUpdatingCheckboxes = true;
                PollOption tempTag;
                // Example with A checked and B now checked: selectedIds is cleared, A is unchecked
                // without its callback acting, B keeps its new state, and B's id is added below,
                // giving [B].
                for (int i = 0; i < pollOptions.getChildCount(); i++) {
                    checkBox = (CheckBox) pollOptions.getChildAt(i).findViewById(android.R.id.checkbox);
                    if (checkBox != null) {
                        tempTag = (PollOption) checkBox.getTag();
                        if (tempTag.getId() == option.getId()) {
                            checkBox.setChecked(isChecked);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                }
                isUpdatingCheckboxes = false;
            }

            if (isChecked) {
                selectedIds.add(id);
            }

            // Unchecking the last selected option disables Vote again.
            enableVoteButton(!selectedIds.isEmpty());
        }
    }
    
    /**
     * Enable the vote button only if the user is logged in and the given flag is set.
     */
    public void enableVoteButton(boolean pollOptionsSelected) {
    	// Login state is read at call time, so a later login or logout shows only the next time
    	// this runs, on a bind or a checkbox change.
    	IAuthenticator authenticator = ServicesManager.getAuthenticator();
    	boolean isUserLogged = authenticator.isUserLogged();
        buttonVote.setEnabled(isUserLogged && pollOptionsSelected);
    }

    @Override
    public void onClick(View view) {
        Animation slide;
        switch (view.getId()) {
            case R.id.vote_button:
                if (pollViewListener != null) {
                    // The listener receives selectedIds itself rather than a copy, so later
                    // checkbox changes are visible through it.
                    pollViewListener.onVote(this, poll, selectedIds);
                }
                break;

            case R.id.view_results_button:
                slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right);
                // The animation is attached before setShowResults rebinds, so the results
                // container animates as its contents and visibility change.
                pollResults.setAnimation(slide);
                setShowResults(true);
                break;

            case R.id.back_button:
                slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_right);
                pollResults.setAnimation(slide);
                setShowResults(false);
                break;
        }
    }

    /**
     * Callback for the Vote button; selectedOptionsIds holds the option ids as strings.
     */
    public interface PollViewListener {
        public void onVote(PollView pollView, Poll poll, List<String> selectedOptionsIds);
    }
}
