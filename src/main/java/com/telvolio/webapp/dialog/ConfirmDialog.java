package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with two buttons. A null left listener makes the left button dismiss the dialog;
 * the right listener is called as given (callers hide the dialog themselves).
 */
public class ConfirmDialog extends Dialog {
    private TextView messageView;
    private TextView leftView;
    private TextView rightView;

    public ConfirmDialog(Context context, String message, String leftText, String rightText,
                         View.OnClickListener left, View.OnClickListener right) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContent(context));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setTexts(message, leftText, rightText);
        if (left == null) {
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            leftView.setOnClickListener(left);
        }
        if (right != null) {
            rightView.setOnClickListener(right);
        }
    }

    /**
     * A dialog whose texts are set later by showMessage; text is shown until then.
     */
    public ConfirmDialog(Context context, String text, View.OnClickListener left, View.OnClickListener right) {
        this(context, text, "取消", "确定", left, right);
    }

    /**
     * Sets the message and the button texts, then shows the dialog.
     */
    public void showMessage(String message, String leftText, String rightText) {
        setTexts(message, leftText, rightText);
        show();
    }

    @Override
    public void show() {
        super.show();
        adjustLayout();
    }

    /**
     * Sizes the dialog to 80 % of the current screen width (again after a rotation).
     */
    public void adjustLayout() {
        Window window = getWindow();
        if (window != null) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            window.setLayout((int) (width * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void setTexts(String message, String leftText, String rightText) {
        messageView.setText(message);
        leftView.setText(leftText);
        rightView.setText(rightText);
    }

    private View createContent(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setMinHeight(dp(context, 80));
        int padding = dp(context, 20);
        messageView.setPadding(padding, padding, padding, padding);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftView = createButton(context, "#666666");
        rightView = createButton(context, "#1E88E5");
        buttons.addView(leftView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        View separator = new View(context);
        separator.setBackgroundColor(Color.parseColor("#E5E5E5"));
        buttons.addView(separator, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(rightView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
        return root;
    }

    private TextView createButton(Context context, String color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor(color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }

    private static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
