// Stand-in for the colour picker library's view: swatches around a circle, hue by angle and saturation by
// ring, with as many steps each way as the density. A tap selects the swatch under it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * Only CIRCLE exists in this stub, while the library's enum also has FLOWER.
     */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int density;
    private int selectedColor;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        this.density = density;
        selectedColor = initialColor;
        setMinimumHeight((int) (240 * getResources().getDisplayMetrics().density));
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Colour of the swatch at ring (0 innermost) and step around the circle. */
    private int swatch(int ring, int step) {
        return Color.HSVToColor(new float[]{360f * step / density, (ring + 1f) / density, 1f});
    }

    private float ringWidth() {
        return Math.min(getWidth(), getHeight()) / 2f / density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, ring = ringWidth();
        for (int r = 0; r < density; r++) {
            float radius = ring * (r + 0.5f);
            for (int s = 0; s < density; s++) {
                double angle = 2 * Math.PI * s / density;
                int color = swatch(r, s);
                paint.setColor(color);
                float x = cx + (float) (radius * Math.cos(angle)), y = cy + (float) (radius * Math.sin(angle));
                canvas.drawCircle(x, y, ring * (color == selectedColor ? 0.45f : 0.3f), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            int r = Math.min(density - 1, (int) (Math.hypot(dx, dy) / ringWidth()));
            double angle = (Math.atan2(dy, dx) + 2 * Math.PI) % (2 * Math.PI);
            selectedColor = swatch(r, (int) Math.round(angle * density / (2 * Math.PI)) % density);
            invalidate();
        }
        return true;
    }
}
