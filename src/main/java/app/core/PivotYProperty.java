package app.core;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Exposes a view's pivot Y as an animatable float through AnimatorProxy. Targets must be Views.
 */
public final class PivotYProperty extends FloatProperty {

	public PivotYProperty(String name) {
		super(name);
	}

	public Object get(Object object) {
		 return readPivotY((View) object);
	}

	@Override
	public void setValue(Object object, float value) {
		applyPivotY((View) object, value);
	}

	public void applyPivotY(View object, float value) {
		AnimatorProxy.wrap(object).setPivotY(value);
	}

	public Float readPivotY(View object) {
		return AnimatorProxy.wrap(object).getPivotY();
	}
}
