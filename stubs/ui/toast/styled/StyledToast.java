// Stands in for the styled-toast library: a Toast holding the message on a background
// tinted by its kind (error red, success green, info blue).
package ui.toast.styled;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public final class StyledToast {
    private StyledToast() {}

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, 0xFFD32F2F);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, 0xFF388E3C);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration, 0xFF1976D2);
    }

    private static Toast make(Context context, CharSequence message, int duration, int colour) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * pad, pad, 2 * pad, pad);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        toast.setView(view);
        return toast;
    }
}
