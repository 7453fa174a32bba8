/*
 * Image view that draws upload progress over itself. While progress is at least zero and not yet
 * at max, it dims the image with a half-transparent overlay and writes the percentage in the
 * centre. Once marked failed, it skips the overlay and writes a fixed failure message in red
 * instead. Text of either kind is drawn only when style is 0.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dorlaria.R;

public class HorizontalProgressImage extends ProgressImage {

    protected boolean isFailed;

    public HorizontalProgressImage(Context context) {
        super(context);
    }

    public HorizontalProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalProgressImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isFailed() {
        return isFailed;
    }

    /**
     * The setter does not redraw the view; the change shows on the next draw.
     */
    public void setFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    @Override
    protected void drawProgress(Canvas canvas) {

        if (getVisibility() == VISIBLE) {
            // don't draw progress when full (progress at max)
            if (getProgress() != max && progress >= 0) {
                // The overlay covers the whole measured area in black at alpha 128 of 255, so the
                // image stays half visible beneath it.
                if (!isFailed) {
                    paint.setColor(getContext().getResources().getColor(R.color.color_shallow_gray_line));
                    RectF rectF = new RectF();
                    rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    paint.setARGB(128, 0, 0, 0);
                    paint.setAntiAlias(true);
                    canvas.drawRect(rectF, paint);
                }
                if (textIsDisplayable) {
                    int w = getWidth() / 2;
                    int h = getHeight() / 2;
                    paint.setStrokeWidth(0);
                    paint.setColor(isFailed ? getContext().getResources().getColor(R.color.red) : getContext().getResources()
                        .getColor(R.color.color_shallow_gray_line));
                    paint.setTextSize(textSize);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    if (!isFailed) {
                        // Float division keeps the fraction before truncation. For example,
                        // progress 30 of max 120 gives 0.25 * 100 = 25, shown as 25%.
                        int percent = (int) (((float) this.progress / (float) this.max) * 100);
                        float textWidth = paint.measureText(percent + "%");
                        // A label of 0% or 100% is never drawn.
                        if (textIsDisplayable && percent > 0 && percent < 100 && style == 0) {
                            // x starts half the text width left of the centre. y puts the baseline
                            // half the text size below the centre, so the text sits roughly
                            // centred.
                            canvas.drawText(percent + "%", w - textWidth / 2, textSize / 2 + h, paint);
                        }
                    } else {
                        float textWidth = paint.measureText("上传失败");
                        if (style == 0) {
                            canvas.drawText("上传失败", w - textWidth / 2, textSize / 2 + h, paint);
                        }
                    }

                }
            }
        }

    }
}
