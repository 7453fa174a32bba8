/*
 * Holds the views of an order summary row: the summary text, four action buttons, a divider and
 * the bottom bar, which OrderListAdapter.bindSummary fills and shows or hides.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh.welfares.R;

public class OrderSummaryHolder extends RecyclerView.ViewHolder {

    public TextView txt_op1;
    public TextView txt_op2;
    public TextView txt_op3;
    public TextView txt_op4;
    public View v_line;
    public TextView txt_summary;
    public LinearLayout ll_bottom;

    public OrderSummaryHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * Looks each view up once, at construction, so binding reuses them; an id missing from the
     * inflated layout leaves its field null.
     */
    private void initView() {
        txt_op1 = (TextView) itemView.findViewById(R.id.txt_op1);
        txt_op2 = (TextView) itemView.findViewById(R.id.txt_op2);
        txt_op3 = (TextView) itemView.findViewById(R.id.txt_op3);
        txt_op4 = (TextView) itemView.findViewById(R.id.txt_op4);
        v_line  = itemView.findViewById(R.id.v_line);
        ll_bottom = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
        txt_summary = (TextView) itemView.findViewById(R.id.txt_summary);
    }
}
