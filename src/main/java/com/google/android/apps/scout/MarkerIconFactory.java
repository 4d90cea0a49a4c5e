package com.google.android.apps.scout;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.common.collect.Maps;
import com.nianticproject.scout.R;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * A helper class for producing custom map marker images.
 */
public final class MarkerIconFactory {
    private Resources resources;
    /**
     * Never evicted. Each key is a 6-byte buffer that must not change after it is stored.
     */
    private Map<ByteBuffer, BitmapDescriptor> markerIcons = Maps.newHashMap();

    public MarkerIconFactory(Resources resources) {
        this.resources = resources;
    }

    /**
     * Draws a marker image from a background drawable and a mask drawable
     * tinted with the given color.
     * 
     * @param backgroundId The background drawable resource.
     * @param backgroundMaskId The mask drawable resource.
     * @param color The marker color, ARGB.
     * @return The {@link Bitmap} to use as the map marker icon.
     */
    private Bitmap createMarkerBitmap(int backgroundId, int backgroundMaskId, int color) {
        Drawable iconMaskDrawable = resources.getDrawable(backgroundMaskId);

        Bitmap iconMask = Bitmap.createBitmap(iconMaskDrawable.getIntrinsicWidth(),
                iconMaskDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(iconMask);
        iconMaskDrawable.setBounds(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight());
        // With SRC_OUT the tint color is kept only where the mask drawable is transparent, and
        // cleared where it is opaque.
        iconMaskDrawable.setColorFilter(color, PorterDuff.Mode.SRC_OUT);
        iconMaskDrawable.draw(maskCanvas);

        Drawable iconBgDrawable = resources.getDrawable(backgroundId);

        Bitmap iconBg = Bitmap.createBitmap(iconBgDrawable.getIntrinsicWidth(),
                iconBgDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(iconBg);
        iconBgDrawable.setBounds(0, 0, bgCanvas.getWidth(), bgCanvas.getHeight());
        iconBgDrawable.draw(bgCanvas);

        Paint maskPaint = new Paint();

        // Darken the mask.
        maskPaint.setShader(new BitmapShader(iconBg, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // Both rectangles use the background's size, while the bitmap has the mask's size.
        maskCanvas.drawRect(0, 0, iconBg.getWidth(), iconBg.getHeight(), maskPaint);

        // Draw the background's alpha channel.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // The final alpha equals the background's alpha. Where the tinted mask has no coverage,
        // the background's own color shows.
        maskCanvas.drawRect(0, 0, iconBg.getWidth(), iconBg.getHeight(), maskPaint);

        return iconMask;
    }

    /**
     * Returns the cached marker icon for a given marker color, saved status
     * and selection status, creating it on first use.
     */
    public BitmapDescriptor getMarkerIcon(int color, boolean saved, boolean selected) {
        // The key is 4 color bytes, big-endian, then the saved flag and the selected flag. For
        // example, 0xFF336699, saved and unselected, gives FF 33 66 99 01 00.
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.putInt(color).put((byte) (saved ? 1 : 0)).put((byte) (selected ? 1 : 0));
        // ByteBuffer equality and hashing use only the bytes from position to limit. Without the
        // rewind every key would be empty and all keys would match.
        buffer.rewind();

        BitmapDescriptor descriptor = markerIcons.get(buffer);
        if (descriptor != null) {
            return descriptor;
        }

        // Each of the four saved and selected combinations has its own background and mask
        // drawables.
        if (selected) {
            if (saved) {
                descriptor = BitmapDescriptorFactory
                        .fromBitmap(createMarkerBitmap(R.drawable.marker_saved_selected_background,
                                R.drawable.marker_saved_selected_mask, color));
            } else {
                descriptor = BitmapDescriptorFactory
                        .fromBitmap(createMarkerBitmap(R.drawable.marker_selected_background,
                                R.drawable.marker_selected_mask, color));
            }
        } else {
            if (saved) {
                descriptor = BitmapDescriptorFactory
                        .fromBitmap(createMarkerBitmap(R.drawable.marker_saved_background,
                                R.drawable.marker_saved_mask, color));
            } else {
                descriptor = BitmapDescriptorFactory
                        .fromBitmap(createMarkerBitmap(R.drawable.marker_background,
                                R.drawable.marker_mask, color));
            }
        }
        markerIcons.put(buffer, descriptor);
        return descriptor;
    }
}
