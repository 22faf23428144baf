/*
 * Holds one animation keyframe: a fraction, a typed value, an optional interpolator and a flag
 * recording whether a value has been supplied. Static factories pick one of three nested
 * subclasses for int, float or arbitrary object values, and each subclass stores its own value
 * field and fixes valueType at construction. copy and clone both route to each subclass's
 * duplicate, which builds a fresh keyframe with the same fraction, value and interpolator
 * instance.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class Keyframe implements Cloneable {
    float fraction;
    Class valueType;
    private Interpolator interpolator = null;
    /**
     * False for keyframes created without a value, and subclasses raise it when they store one;
     * until then the int and float kinds return their field default of 0 from getValue.
     */
    boolean valueSet = false;

    @Override
    public Object clone() {
        return this.copy();
    }

    public static Keyframe ofInt(float fraction, int value) {
        return new Keyframe.IntKeyframe(fraction, value);
    }

    public static Keyframe ofInt(float fraction) {
        return new Keyframe.IntKeyframe(fraction);
    }
    public static Keyframe ofFloat(float fraction, float value) {
        return new Keyframe.FloatKeyframe(fraction, value);
    }

    public static Keyframe ofFloat(float fraction) {
        return new Keyframe.FloatKeyframe(fraction);
    }

    public static Keyframe ofObject(float fraction, Object value) {
        return new Keyframe.ObjectKeyframe(fraction, value);
    }

    /**
     * A value-less object keyframe ends up with valueSet false and valueType Object.class.
     */
    public static Keyframe ofObject(float fraction) {
        return new Keyframe.ObjectKeyframe(fraction, (Object)null);
    }

    public boolean isValueSet() {
        return this.valueSet;
    }

    public float getFraction() {
        return this.fraction;
    }

    public Interpolator getInterpolator() {
        return this.interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public Class getValueType() {
        return this.valueType;
    }

    public abstract Keyframe copy();
    public abstract void setValue(Object value);
    public abstract Object getValue();

    static class FloatKeyframe extends Keyframe {
        float floatValue;

        @Override
        public Object clone() {
            return this.duplicate();
        }

        @Override
        public Keyframe copy() {
            return this.duplicate();
        }

        FloatKeyframe(float fraction, float value) {
            this.fraction = fraction;
            this.floatValue = value;
            this.valueType = Float.TYPE;
            super.valueSet = true;
        }

        FloatKeyframe(float fraction) {
            this.fraction = fraction;
            this.valueType = Float.TYPE;
        }

        public float getFloatValue() {
            return this.floatValue;
        }

        @Override
        public Object getValue() {
            // Autoboxes to a Float, so callers always get an object, holding 0.0 if no value was
            // ever set.
            return this.floatValue;
        }

        @Override
        public void setValue(Object value) {
            // Only an exact Float is accepted; null, an Integer or any other type is silently
            // ignored and leaves both the value and valueSet unchanged.
            if(value != null && value.getClass() == Float.class) {
                this.floatValue = ((Float)value).floatValue();
                super.valueSet = true;
            }

        }

        public Keyframe.FloatKeyframe duplicate() {
            // The two-argument constructor marks the copy as set, so valueSet is restored from the
            // source below; copying an unset keyframe therefore yields an unset copy holding 0.0.
            Keyframe.FloatKeyframe kf = new Keyframe.FloatKeyframe(this.getFraction(), this.floatValue);
            // The same interpolator instance is shared by the original and the copy.
            kf.setInterpolator(this.getInterpolator());
            kf.valueSet = this.valueSet;
            return kf;
        }
    }

    static class IntKeyframe extends Keyframe {
        int intValue;

        @Override
        public Object clone() {
            return this.duplicate();
        }

        @Override
        public Keyframe copy() {
            return this.duplicate();
        }

        IntKeyframe(float fraction, int value) {
            this.fraction = fraction;
            this.intValue = value;
            this.valueType = Integer.TYPE;
            super.valueSet = true;
        }

        IntKeyframe(float fraction) {
            this.fraction = fraction;
            this.valueType = Integer.TYPE;
        }

        public int getIntValue() {
            return this.intValue;
        }

        @Override
        public Object getValue() {
            return this.intValue;
        }

        @Override
        public void setValue(Object value) {
            // Same exact-type rule as the float kind: a Long or Short is ignored rather than
            // narrowed to int.
            if(value != null && value.getClass() == Integer.class) {
                this.intValue = ((Integer)value).intValue();
                super.valueSet = true;
            }

        }

        public Keyframe.IntKeyframe duplicate() {
            Keyframe.IntKeyframe kf = new Keyframe.IntKeyframe(this.getFraction(), this.intValue);
            kf.setInterpolator(this.getInterpolator());
            kf.valueSet = this.valueSet;
            return kf;
        }
    }

    static class ObjectKeyframe extends Keyframe {
        Object value;

        @Override
        public Object clone() {
            return this.duplicate();
        }

        @Override
        public Keyframe copy() {
            return this.duplicate();
        }

        ObjectKeyframe(float fraction, Object value) {
            this.fraction = fraction;
            this.value = value;
            // A null value counts as unset: ofObject(0.5f) gives valueSet false and valueType
            // Object.class, while a String value gives valueSet true and String.class.
            super.valueSet = value != null;
            this.valueType = super.valueSet?value.getClass():Object.class;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public void setValue(Object value) {
            // Accepts any type, unlike the int and float kinds, and a null clears valueSet;
            // valueType keeps whatever the constructor chose.
            this.value = value;
            super.valueSet = value != null;
        }

        public Keyframe.ObjectKeyframe duplicate() {
            // No flag copy is needed because the constructor recomputes valueSet from the value
            // itself.
            Keyframe.ObjectKeyframe kf = new Keyframe.ObjectKeyframe(this.getFraction(), this.value);
            kf.setInterpolator(this.getInterpolator());
            return kf;
        }
    }
}
