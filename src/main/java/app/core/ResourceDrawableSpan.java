/*
 * Inline text span that draws a drawable resource at a fixed height, keeping its aspect ratio and
 * centring it vertically in the line. getDrawable loads and sizes the drawable once and stores the
 * vertical offset; draw reads the drawable through a weak-reference cache before it reads that
 * offset, so the offset is set by then.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

/**
 * Span that draws a drawable resource scaled to a fixed height
 */
class ResourceDrawableSpan extends DynamicDrawableSpan
{
    public ResourceDrawableSpan(Context context, int resourceId, int height, int lineHeight)
    {
        super(DynamicDrawableSpan.ALIGN_BASELINE);

        this.drawableResId = resourceId;
        this.context = context;
        this.height = height;
        // Width starts equal to height, a square size, until the drawable's real aspect ratio is
        // known.
        this.scaledHeight = height;
        this.scaledWidth = height;
        this.lineHeight = lineHeight;
    }

    private final int drawableResId;
    private final Context context;
    private final int height;
    private int scaledHeight;
    private int scaledWidth;
    private final int lineHeight;
    private Drawable drawable;
    private WeakReference<Drawable> cachedDrawable;

    @Override
    public Drawable getDrawable()
    {
        if (this.drawable == null)
        {
            try
            {
                this.drawable = this.context.getResources().getDrawable(this.drawableResId);

                this.scaledHeight = this.height;
                // Example: height 40 and a 64x32 drawable give width 40*64/32 = 80; a line height
                // of 60 gives offset (60-40)/2 = 10 and bounds from 0,10 to 80,50.
                this.scaledWidth = this.scaledHeight * this.drawable.getIntrinsicWidth() / this.drawable.getIntrinsicHeight();

                this.verticalOffset = (this.lineHeight - this.scaledHeight) / 2;

                this.drawable.setBounds(0, verticalOffset, this.scaledWidth, this.verticalOffset + this.scaledHeight);
            }
            catch (Exception ignore)
            {
            }
        }

        return this.drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
        Drawable b = getCachedDrawable();
        canvas.save();

        int bottomOfContainer = bottom - b.getBounds().bottom;

        // With the baseline alignment set in the constructor, the drawable is centred between top
        // and bottom, less the offset already in its bounds: top 0 and bottom 60 give 0+30-20-10 =
        // 0, so it draws on rows 10 to 50.
        if (mVerticalAlignment == ALIGN_BASELINE)
            bottomOfContainer = top + (bottom - top) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2 - this.verticalOffset;

        canvas.translate(x, bottomOfContainer);

        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable()
    {
        // Once the weak reference is cleared, getDrawable returns the instance already held
        // strongly instead of loading it again.
        if (this.cachedDrawable == null || this.cachedDrawable.get() == null)
            this.cachedDrawable = new WeakReference<Drawable>(getDrawable());

        return this.cachedDrawable.get();
    }

    private int verticalOffset;
}
