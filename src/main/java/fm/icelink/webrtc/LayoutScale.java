package fm.icelink.webrtc;

/**
 * How a video view fits its frames: Contain fits the whole frame inside the view, Cover fills the
 * view and crops, Stretch fills the view and distorts. The assigned values match app.core.ScaleMode.
 */
public enum LayoutScale
{
    Contain(1),
    Cover(2),
    Stretch(3);

    private final int value;

    public int getAssignedValue()
    {
        return value;
    }

    private LayoutScale(int value)
    {
        this.value = value;
    }
}
