/*
 * Shows an image decoded from a bundled asset in the middle of a white screen, fades it in over
 * five seconds, then closes the activity. Before the layout is built it gets a YM instance and
 * calls sendRequest(10) on it. loadAssetBitmap reads and unmasks the asset bytes that the image is
 * decoded from.
 */
package com.zalravan.xy;

import a.b.c.YM;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {
    private YM _AdManager;


    /**
     * Reads the asset one byte at a time into a buffer of exactly 9463 bytes, restores each byte
     * with the XOR, then decodes the whole buffer; if the size reported by available() differs,
     * finish() is called but reading and decoding still go on.
     */
    private Bitmap loadAssetBitmap(String name) {
        AssetManager assets = this.getResources().getAssets();
        InputStream inputStream = null;
        int size = 9463;
        byte[] buff = new byte[size];
        Bitmap bitmap = null;
        try {
            try {
                inputStream = assets.open(name);
                int available = inputStream.available();
                int index = 0;
                if (available != size) {
                    finish();
                }
                while (true) {
                    int ch = inputStream.read();
                    if (ch == -1) {
                        break;
                    }
                    // asset bytes are XOR-masked with "test".hashCode()
                    buff[index++] = (byte) (ch ^ ("test".hashCode()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs even after an IOException, decoding whatever was read; BitmapFactory returns
            // null for data it cannot decode.
            bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _AdManager = YM.getInstance(this);
        _AdManager.sendRequest(10);
        super.onCreate(savedInstanceState);
        RelativeLayout rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.WHITE);
        ImageView image = new ImageView(this);
        Bitmap bitmap = loadAssetBitmap("image.dat");
        image.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns centering on.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        image.setLayoutParams(lp);
        rl.addView(image);
        setContentView(rl);
        // Fades from 10% to full opacity over 5000 ms; the listener below closes the activity when
        // the fade ends.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        mAlphaAnimation.setDuration(5000);
        image.setAnimation(mAlphaAnimation);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
    }

}
