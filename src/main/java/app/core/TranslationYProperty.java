/*
 * Float animation property for a view's vertical translation. Reads and writes go through the
 * NineOldAndroids AnimatorProxy wrapper rather than the view's own setter, and get boxes the value
 * into a Float.
 */
package app.core;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

public final class TranslationYProperty extends FloatProperty {
    public TranslationYProperty(String paramString) {
        super(paramString);
    }

    @Override
    public Object get(Object object) {
        return getTranslationY2((View) object);
    }

    @Override
    public void setValue(Object object, float value) {
        setTranslationY2((View) object, value);
    }

    public void setTranslationY2(View paramView, float paramFloat) {
        // AnimatorProxy.wrap returns the proxy associated with the view, and the translation is
        // applied through it.
        AnimatorProxy.wrap(paramView).setTranslationY(paramFloat);
    }

    public Float getTranslationY2(View paramView) {
        return AnimatorProxy.wrap(paramView).getTranslationY();
    }
}
