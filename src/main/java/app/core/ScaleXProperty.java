/*
 * Animation property for a View's horizontal scale. Get and set are routed through the
 * AnimatorProxy wrapper from nineoldandroids, and the untyped get and setValue cast their argument
 * to View.
 */
package app.core;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

public final class ScaleXProperty extends FloatProperty {

    public ScaleXProperty(String name) {
        super(name);
    }

    @Override
    public Object get(Object window) {
        return this.getScaleX2((View) window);
    }

    @Override
    public void setValue(Object obj, float value) {
        this.setScaleX2((View) obj, value);
    }

    public void setScaleX2(View view, float value) {
        AnimatorProxy.wrap(view).setScaleX(value);
    }

    public Float getScaleX2(View view) {
        return AnimatorProxy.wrap(view).getScaleX();
    }
}
