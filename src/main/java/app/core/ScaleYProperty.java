/*
 * Animation property that reads and writes a View's vertical scale through the nineoldandroids
 * AnimatorProxy wrapper, so animators can drive it by name. Both get and setValue cast the target
 * to View, so any other target throws ClassCastException.
 */
package app.core;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

public final class ScaleYProperty extends FloatProperty {
    public ScaleYProperty(String name)
    {
        super(name);
    }

    @Override
    public Object get(Object object) {
        return readScaleY((View) object);
    }

    @Override
    public void setValue(Object object, float value) {
        applyScaleY((View) object, value);
    }

    public void applyScaleY(View view, float scaleY) {
        AnimatorProxy proxy = AnimatorProxy.wrap(view);
        proxy.setScaleY(scaleY);
    }
    public Float readScaleY(View view) {
        AnimatorProxy proxy = AnimatorProxy.wrap(view);
        return proxy.getScaleY();
    }
}
