// Stand-in for Google Play services' Google+ share (not served): builds the share Intent from its setters.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Here getIntent hands back the Intent unchecked, while the real builder first checks its rules,
 * such as the content url a call-to-action needs.
 */
public final class PlusShare {
    public static final String ACTION_SHARE = "com.google.android.apps.plus.SHARE";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_CALL_TO_ACTION = "call_to_action";

    public static class Builder {
        private final Intent mIntent = new Intent(ACTION_SHARE);

        public Builder(Activity activity) {
            mIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, activity.getPackageName());
        }

        public Builder setType(String mimeType) {
            mIntent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            Bundle action = new Bundle();
            action.putString("label", label);
            action.putParcelable("url", uri);
            action.putString("deepLinkId", deepLinkId);
            mIntent.putExtra(EXTRA_CALL_TO_ACTION, action);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mIntent.putExtra(EXTRA_CONTENT_URL, uri);
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
