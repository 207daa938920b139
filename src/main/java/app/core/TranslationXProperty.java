/*
 * Float animation property for a view's horizontal translation. Reads and writes go through the
 * NineOldAndroids AnimatorProxy wrapper rather than the view's own setter, and get boxes the value
 * into a Float.
 */
package app.core;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

public final class TranslationXProperty extends FloatProperty {
    public TranslationXProperty(String paramString) {
        super(paramString);
    }

    @Override
    public Object get(Object object) {
        return getTranslationX2((View) object);
    }

    @Override
    public void setValue(Object object, float value) {
        setTranslationX2((View) object, value);
    }

    public void setTranslationX2(View paramView, float paramFloat) {
        // AnimatorProxy.wrap returns the proxy associated with the view, and the translation is
        // applied through it.
        AnimatorProxy.wrap(paramView).setTranslationX(paramFloat);
    }

    public Float getTranslationX2(View paramView) {
        return AnimatorProxy.wrap(paramView).getTranslationX();
    }
}
