/*
 * Popup window listing action rows, each with an icon and a title. setItems must be called before
 * initLayout, which inflates the container, fills it from the items and sizes the window. A tap on
 * a row looks its position up in the same items list and passes that item to the
 * OnPopupActionClick listener. A touch on the container itself closes the popup.
 */
package com.dorlaria.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlaria.R;

import java.util.List;

public class ActionPopupWnd extends PopupWindow implements View.OnClickListener {

    private OnPopupActionClick onActionClick;
    private List<PopupActionItem> items;
    private View firstItem;
    private ViewGroup root;

    /**
     * Inflates one row per entry into parent, in list order. A null list adds nothing.
     */
    public void initItems(Activity ctx, List<PopupActionItem> childs, ViewGroup parent) {
        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                View lyt = View.inflate(ctx, R.layout.list_item_popup_action, null);

                View v = lyt.findViewById(R.id.view_popop_action_split);
                // Each row's divider line is hidden on the first row only, so no divider appears
                // before it.
                v.setVisibility(i == 0 ? View.GONE : View.VISIBLE);

                ImageView img = (ImageView) lyt.findViewById(R.id.txt_popop_action_img);
                img.setImageResource(childs.get(i).iconRes);

                TextView txt = (TextView) lyt.findViewById(R.id.txt_popop_action_name);
                txt.setText(childs.get(i).actionTitle);
                parent.addView(lyt);

                // The tag holds the row's index into the list, which onClick uses to find the item
                // again.
                lyt.setTag(i);
                lyt.setOnClickListener(this);

                if (i == 0) {
                    firstItem = lyt;
                }
            }
        }
    }

    public void setPopupBackground(int resId) {
        root.setBackgroundResource(resId);
    }

    public void setPopupBackgroudColor(int color) {
        root.setBackgroundColor(color);
    }

    public void initLayout(final Activity ctx) {

        root = (ViewGroup) View.inflate(ctx, R.layout.wnd_popup_action_layout, null);
        setContentView(root);
        initItems(ctx, items, root);

        int h = ctx.getWindowManager().getDefaultDisplay().getHeight();
        int w = ctx.getWindowManager().getDefaultDisplay().getWidth();
        // Width is half the screen width minus 20 pixels; for example, a screen 1080 wide gives
        // 540 - 20 = 520.
        this.setWidth(w / 2 - 20);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mystyle);
        ColorDrawable dw = new ColorDrawable(0);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // Touches that reach the container are consumed and close the popup.
        root.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    public OnPopupActionClick getOnActionClick() {
        return onActionClick;
    }

    public void setOnActionClick(OnPopupActionClick onActionClick) {
        this.onActionClick = onActionClick;
    }

    @Override
    public void onClick(View v) {
        // The index comes from the tag set in initItems. It matches the right item only while the
        // items list keeps the order it had when the rows were built.
        int idx = (Integer) v.getTag();
        if (onActionClick != null) {
            onActionClick.onActionClick(items.get(idx));
        }
    }

    public List<PopupActionItem> getItems() {
        return items;
    }

    public void setItems(List<PopupActionItem> items) {
        this.items = items;

    }

    public interface OnPopupActionClick {
        public void onActionClick(PopupActionItem action);
    }

}
