package com.telvolio.webapp.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

/**
 * The bottom sheet of the share picker. ShareManager gives it its content (bottom_sheet_dialog)
 * and expands it when shown.
 */
public class ShareDialog extends BottomSheetDialog {

    public ShareDialog(Context context) {
        super(context);
    }
}
