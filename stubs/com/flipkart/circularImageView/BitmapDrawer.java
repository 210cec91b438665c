// Stand-in for the circular image view library's BitmapDrawer: holds an image.
package com.flipkart.circularImageView;

import android.graphics.Bitmap;

public class BitmapDrawer {
    public Bitmap bitmap;
}
