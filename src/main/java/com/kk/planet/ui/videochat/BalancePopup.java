/*
 * Shows a popup with two numbers, bonus and earning, each written as plain decimal text into its
 * own TextView.
 */
package com.kk.planet.ui.videochat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kkplanet.chat.R;

public class BalancePopup extends PopupWindow {

    public BalancePopup(Context context, int bonus, int earning) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_balance_pop, null);
        ((TextView)contentView.findViewById(R.id.tv_balance)).setText(String.valueOf(bonus));
        ((TextView)contentView.findViewById(R.id.tv_total)).setText(String.valueOf(earning));
        setContentView(contentView);
        setOutsideTouchable(true);
        // Setting a background drawable, together with outside touches being enabled, lets a tap
        // outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable());
    }

}
