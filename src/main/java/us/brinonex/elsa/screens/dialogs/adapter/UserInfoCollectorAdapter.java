package us.brinonex.elsa.screens.dialogs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.firebase.model.InfoCollectorAnswerType;
import us.brinonex.elsa.firebase.model.UserAnswer;

public class UserInfoCollectorAdapter extends RecyclerView.Adapter<UserInfoCollectorAdapter.AnswerViewHolder> {

    /**
     * This list is the source for every row. selectedAnswers is shared with the caller and changed
     * in place by clicks.
     */
    private final List<UserAnswer> answers;
    private final List<UserAnswer> selectedAnswers;
    private final InfoCollectorAnswerType answerType;

    /**
     * Row of the current single-select choice; -1 means nothing has been chosen yet. It is only
     * used for SINGLE_SELECT.
     */
    private int selectedPosition = -1;

    public UserInfoCollectorAdapter(List<UserAnswer> answers, List<UserAnswer> selectedAnswers, InfoCollectorAnswerType answerType) {
        this.answers = answers;
        this.selectedAnswers = selectedAnswers;
        this.answerType = answerType;
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final AnswerViewHolder holder, int position) {
        final UserAnswer answer = answers.get(position);
        holder.answerView.setText(answer.getAnswer());
        // Single-select ticks are redrawn from selectedPosition on every bind. Multi-select ticks
        // are only set on click, so this bind leaves them untouched.
        if (answerType == InfoCollectorAnswerType.SINGLE_SELECT)  {
            int tickIconResId = R.drawable.msurvey_unselect;
            if (selectedPosition != -1 && holder.getAdapterPosition() == selectedPosition) {
                tickIconResId = R.drawable.msurvey_select;
            }
            holder.tickIcon.setImageResource(tickIconResId);
        }
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean alreadySelected = selectedAnswers.contains(answer);
                if (answerType == InfoCollectorAnswerType.MULTI_SELECT) {
                    if (alreadySelected) {
                        selectedAnswers.remove(answer);
                    } else {
                        selectedAnswers.add(answer);
                    }
                    // alreadySelected holds the state before this click, so a row that was
                    // selected now shows as unselected, and the other way round.
                    holder.tickIcon.setImageResource(alreadySelected ? R.drawable.msurvey_unselect : R.drawable.msurvey_select);
                } else if (answerType == InfoCollectorAnswerType.SINGLE_SELECT) {
                    // Clicking the row that is already chosen does nothing, so single select can
                    // never end with no choice once one is made.
                    if (!alreadySelected) {
                        selectedAnswers.add(answer);
                        // The old choice is removed by position after the new one is added. If
                        // both are the same object, the add is undone.
                        if (selectedPosition > -1 && selectedPosition < answers.size()) {
                            selectedAnswers.remove(answers.get(selectedPosition));
                        }
                        selectedPosition = holder.getAdapterPosition();
                        // Full refresh so the old row's tick gets cleared.
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.multi_answer_item_entry, parent, false);
        return new AnswerViewHolder(view);
    }

    /**
     * Each position gets its own view type, so holders are never reused between rows. This keeps
     * the multi-select ticks set on click from appearing on other rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    static final class AnswerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        ImageView tickIcon;
        TextView answerView;

        AnswerViewHolder(View v) {
            super(v);
            contentLayout = v.findViewById(R.id.content_layout);
            tickIcon = v.findViewById(R.id.tick_icon);
            answerView = v.findViewById(R.id.answer_view);
        }
    }
}
