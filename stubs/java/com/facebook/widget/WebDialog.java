// Stand-in for the Facebook SDK 3 web dialog (sign-in service, not rebuilt): a plain Dialog showing the
// message. complete() hands it the values (or the error) that the server would return; cancelling it
// answers FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private OnCompleteListener mListener;

    WebDialog(Context context, String action, Bundle parameters) {
        super(context);
        setTitle(action);
        // Only the "message" parameter is shown, as plain text, and the session passed to the
        // builder is ignored; the real dialog loads the Facebook request page in a WebView.
        TextView message = new TextView(context);
        message.setText(parameters.getString("message"));
        setContentView(message);
        setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled request"));
            }
        });
    }

    public void complete(Bundle values, FacebookException error) {
        Log.i("WebDialog", "complete " + values + " " + error);
        dismiss();
        if (mListener != null) {
            mListener.onComplete(values, error);
        }
    }

    public static class RequestsDialogBuilder {
        private final Context mContext;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            mContext = context;
            mParameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(mContext, "apprequests", mParameters);
            dialog.mListener = mListener;
            return dialog;
        }
    }
}
