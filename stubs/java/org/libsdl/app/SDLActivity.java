// Stand-in for SDL's SDLActivity (SDL's Java half, not in this project): only what ChamChamActivity uses.
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsoluteLayout;

public class SDLActivity extends Activity {
    protected static AbsoluteLayout mLayout;
    private static SDLActivity mSingleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike SDL's, this loads no native library and adds no surface to the layout.
        Log.i("SDL", "SDLActivity.onCreate");
        mSingleton = this;
        mLayout = new AbsoluteLayout(this);
        setContentView(mLayout);
    }

    public static Context getContext() {
        return mSingleton;
    }
}
