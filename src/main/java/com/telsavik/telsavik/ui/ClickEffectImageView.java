/*
 * An ImageView that tints its drawable while pressed and fires performClick on release only if the
 * touch never left the view's bounds. bounds and moved carry state across the events of one
 * gesture, so ACTION_DOWN must come first to set them.
 */
package com.telsavik.telsavik.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickEffectImageView extends ImageView{

	public ClickEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}
	
	private Rect bounds;
	boolean moved = false;
	
    @Override
    public boolean onTouchEvent(MotionEvent currentEvent) {
    	
    	// With no drawable, the touch is not consumed and passes to other handlers.
    	if(getDrawable() == null)
    		return false;

        switch (currentEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// 0x30000000 is black at alpha 48 of 255, about 19%, and SRC_ATOP applies it only
            	// over the drawable's opaque pixels.
            	getDrawable().setColorFilter(0x30000000, PorterDuff.Mode.SRC_ATOP);
                invalidate();
                // bounds holds parent coordinates while getX and getY are view-local. That is why
                // the move check adds getLeft and getTop, so a view at left 100 touched at x 30 is
                // tested at 130.
                bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
            	// Once the finger has left, later moves are no longer consumed.
            	if(moved)
            		return false;
            	if(!bounds.contains(getLeft()+(int)currentEvent.getX(), getTop()+(int)currentEvent.getY())){
            		 getDrawable().clearColorFilter();
                     invalidate();
                     moved = true;
            	}   
                return true;
            case MotionEvent.ACTION_UP:
            	 getDrawable().clearColorFilter();
                invalidate();
                // A touch that strayed outside and came back still gets no click, because moved
                // stays true until the next ACTION_DOWN.
                if(!moved)
                	performClick();
                return true;
            // A cancelled gesture removes the tint without clicking.
            case MotionEvent.ACTION_CANCEL:
            	 getDrawable().clearColorFilter();
                invalidate();
                return true;
                
                
            default:
                return false;
    	}

        
    }
}
