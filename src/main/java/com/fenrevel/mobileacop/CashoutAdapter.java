/*
 * Draws each cash out option as a radio button with an info line and keeps a single choice across
 * the list. A tap stores the tapped option's name under "cashoutName" in the "myPrefs"
 * preferences, moves selectedPosition and redraws, so getView checks only the row whose position
 * matches. CashOutActivity reads that preference when the cash out button is pressed.
 */
package com.fenrevel.mobileacop;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CashoutAdapter extends ArrayAdapter {
    private Context mContext;
    private List<CashoutOption> cashoutOptionList;
    /**
     * This starts at 0, so the first row shows as checked before any tap. CashOutActivity saves
     * that first option when it loads the list, and a tap saves the tapped one.
     */
    int selectedPosition = 0;

    public CashoutAdapter(Context mContext, ArrayList<CashoutOption>cashoutOptionList) {
        super(mContext, 0, cashoutOptionList);
        this.mContext = mContext;
        this.cashoutOptionList =  cashoutOptionList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;

        // Rows that scroll off come back as convertView, so a row is inflated only when there is
        // none to reuse.
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.cashout_options_list,parent,false);

        TextView option_text = listItem.findViewById(R.id.option_text);
        RadioButton option_button = listItem.findViewById(R.id.option_button);

        CashoutOption currentOption = cashoutOptionList.get(position);

        final String cashoutName = currentOption.getCashoutName();
        String cashoutInfo = currentOption.getCashoutInfo();

        option_button.setText(currentOption.getCashoutText());
        option_text.setText(cashoutInfo);
        // The check state is reset on every call, because a recycled row could still show the
        // check from the position it held before.
        option_button.setChecked((position == selectedPosition));
        // The tag carries this row's position, and the listener is replaced on each call, so a tap
        // on a recycled row acts on its current position.
        option_button.setTag(position);
        option_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save somewhere the option
                SharedPreferences sp = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                editor.putString("cashoutName", cashoutName);
                editor.apply();

                selectedPosition = Integer.parseInt(v.getTag().toString());
                notifyDataSetChanged();
            }
        });

        return listItem;
    }


}
