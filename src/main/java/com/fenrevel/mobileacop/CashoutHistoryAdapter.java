/*
 * Fills each row of the cash out history list from a Cashout, reusing the survey history row
 * layout with a fixed star icon.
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

public class CashoutHistoryAdapter extends ArrayAdapter {
    private Context mContext;
    private List<Cashout> cashoutList;
    private String cashoutType;
    private String cashoutDate;
    private String cashoutStatus;

    public CashoutHistoryAdapter(Context mContext, ArrayList<Cashout>cashoutList) {
        super(mContext, 0, cashoutList);
        this.mContext = mContext;
        this.cashoutList =  cashoutList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;

        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.survey_history_list_item,parent,false);

        // The survey row's name, points and status views take the type, date and status, so a
        // change to those ids in that layout changes this list too.
        TextView cashout_type = listItem.findViewById(R.id.survey_name);
        TextView cashout_date = listItem.findViewById(R.id.survey_points);
        TextView cashout_status = listItem.findViewById(R.id.survey_status);
        ImageView icon = listItem.findViewById(R.id.imageView);

        // The icon is set on every call, so recycled rows always show the same image.
        icon.setImageResource(R.drawable.new_star);

        Cashout currentCashout = cashoutList.get(position);

        // These fields hold only the values of the row drawn last; each getView call overwrites
        // them before use.
        cashoutType = currentCashout.getCashoutType();
        cashoutStatus = currentCashout.getCashoutStatus();
        cashoutDate = currentCashout.getCashoutDate();

        cashout_type.setText(cashoutType);
        cashout_date.setText(cashoutDate);
        cashout_status.setText(cashoutStatus);

        return listItem;
    }


}
