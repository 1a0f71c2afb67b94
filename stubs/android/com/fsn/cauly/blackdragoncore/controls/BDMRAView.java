/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.controls.BDMRAView), which no
 * registry serves. A plain WebView that the in-tree OrmmaBridge drives: its handler runs the
 * scripts sent to it (message 100) and shows (102) or hides (103) the view; dimensions are in
 * pixels.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class BDMRAView extends WebView {
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    injectJavaScript(msg.getData().getString("script"));
                    break;
                case 102:
                    setVisibility(View.VISIBLE);
                    break;
                case 103:
                    setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public BDMRAView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void injectJavaScript(String script) {
        if (script != null) {
            loadUrl("javascript:" + script);
        }
    }

    public void reportAction(BridgeAction action, String param) {
        Log.d("Cauly", "action " + action + ": " + param);
    }

    /**
     * DEFAULT is the view's own place and size; EXPANDED and FULLSCREEN are the whole screen.
     */
    public Dimension getDimension(ViewState state) {
        if (state == ViewState.DEFAULT) {
            Dimension dimension = getViewDimension();
            dimension.x = getLeft();
            dimension.y = getTop();
            return dimension;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        Dimension dimension = new Dimension();
        dimension.width = metrics.widthPixels;
        dimension.height = metrics.heightPixels;
        return dimension;
    }

    public Dimension getViewDimension() {
        Dimension dimension = new Dimension();
        dimension.width = getWidth();
        dimension.height = getHeight();
        return dimension;
    }

    public static class Dimension implements Parcelable {
        public int x;
        public int y;
        public int width;
        public int height;

        public Dimension() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public static final Creator<Dimension> CREATOR = new Creator<Dimension>() {
            @Override
            public Dimension createFromParcel(Parcel in) {
                Dimension dimension = new Dimension();
                dimension.x = in.readInt();
                dimension.y = in.readInt();
                dimension.width = in.readInt();
                dimension.height = in.readInt();
                return dimension;
            }

            @Override
            public Dimension[] newArray(int size) {
                return new Dimension[size];
            }
        };
    }

    public static class ExpandProperties implements Parcelable {
        public ExpandProperties() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<ExpandProperties> CREATOR = new Creator<ExpandProperties>() {
            @Override
            public ExpandProperties createFromParcel(Parcel in) {
                return new ExpandProperties();
            }

            @Override
            public ExpandProperties[] newArray(int size) {
                return new ExpandProperties[size];
            }
        };
    }

    public static class PlayerProperties implements Parcelable {
        public PlayerProperties() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<PlayerProperties> CREATOR = new Creator<PlayerProperties>() {
            @Override
            public PlayerProperties createFromParcel(Parcel in) {
                return new PlayerProperties();
            }

            @Override
            public PlayerProperties[] newArray(int size) {
                return new PlayerProperties[size];
            }
        };
    }
}
