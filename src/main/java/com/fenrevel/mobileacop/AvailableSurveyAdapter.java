/*
 * Binds AvailableSurvey objects to ListView rows, one row per list element. getView reuses a
 * recycled row when the ListView offers one, otherwise inflates survey_history_list_item. It then
 * writes the survey's name and incentive into that row and sets a fixed star icon.
 */
package com.fenrevel.mobileacop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the surveys offered to the panelist, reusing the survey history item layout: the name goes
 * into survey_name and the incentive into survey_points.
 */
public class AvailableSurveyAdapter extends ArrayAdapter<AvailableSurvey> {
    private Context mContext;
    /**
     * getView reads rows from this list by position, so it must hold every position the ListView
     * asks for.
     */
    private List<AvailableSurvey> surveyList;

    public AvailableSurveyAdapter(Context mContext, ArrayList<AvailableSurvey> surveyList) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row creation.
        super(mContext, 0, surveyList);
        this.mContext = mContext;
        this.surveyList = surveyList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;

        // Inflation happens only when there is no row to reuse; attachToRoot is false because the
        // ListView adds the row itself.
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.survey_history_list_item,parent,false);

        TextView survey_name = listItem.findViewById(R.id.survey_name);
        TextView survey_points = listItem.findViewById(R.id.survey_points);
        ImageView icon = listItem.findViewById(R.id.imageView);

        // Set on every bind, because a recycled row keeps whatever icon it showed before.
        icon.setImageResource(R.drawable.new_star);

        AvailableSurvey currentSurvey = surveyList.get(position);

        survey_name.setText(currentSurvey.getSurveyName());
        survey_points.setText(currentSurvey.getSurveyIncentive());

        return listItem;
    }
}
